/*
 * Checks the car-kit rule: while a device matched by address or by name is connected over ACL, the
 * element attributes drop ids 4, 5 and 7 (track number, total and playing time) and keep 2, 1 and
 * 3. An ACL disconnect clears the rule, and the next track carries all six again. Each test starts
 * with the adapter on and one track played.
 */
package com.samsung.avrcp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.ElementAttributeParcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(PlatformRunner.class)
public class CarkitRuleTest {
	private Host host;

	@Before
	public void startAndPlayATrack() throws Exception {
		host = new Host();
		host.adapter(true);
		playTrack(host);
	}

	@Test
	public void matchingAddressDropsNumbersAndTimeUntilDisconnect() {
		// The test expects this address to match the rule.
		BluetoothDevice kit = host.adapter.getRemoteDevice("00:0E:9F:12:34:56");
		host.send(acl(BluetoothDevice.ACTION_ACL_CONNECTED, kit));
		// The attributes are read right after the connect, with no new track broadcast in between.
		assertEquals("[2, 1, 3]", attrIds());

		host.send(acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, kit));
		playTrack(host);
		assertEquals("[2, 1, 3, 4, 5, 7]", attrIds());
	}

	@Test
	public void otherDeviceNeverSetsTheRule_aMatchingNameDoes() {
		// This address does not match and its name "Headset" does not either, so all six
		// attributes stay.
		BluetoothDevice headset = host.adapter.getRemoteDevice("AA:BB:CC:00:0E:9F");
		shadowOf(headset).setName("Headset");
		host.send(acl(BluetoothDevice.ACTION_ACL_CONNECTED, headset));
		assertEquals("[2, 1, 3, 4, 5, 7]", attrIds());

		BluetoothDevice named = host.adapter.getRemoteDevice("11:22:33:44:55:66");
		// The test expects this name, with its leading space and lower case, to set the rule.
		shadowOf(named).setName(" bmw 5");
		host.send(acl(BluetoothDevice.ACTION_ACL_CONNECTED, named));
		assertEquals("[2, 1, 3]", attrIds());
	}

	/**
	 * Lists only the attribute ids in order, so the assertions check which attributes are sent and
	 * in what order, not their text.
	 */
	private String attrIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (ElementAttributeParcel element : host.proxy().getElementAttributes()) {
			ids.add(element.mAttr);
		}
		return ids.toString();
	}

	private static void playTrack(Host host) {
		host.send(Host.music("metachanged", 42, "Artist", "Album", "Title", 3, 12, 215000, true));
	}

	private static Intent acl(String action, BluetoothDevice device) {
		return new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
	}
}
