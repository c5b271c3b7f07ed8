/*
 * Listens for ACL connect and disconnect broadcasts and passes the device from each to the shared
 * BluetoothA2DPSinkInfo. That instance sets its flag when a matching device connects and clears it
 * on disconnect.
 */
package com.samsung.avrcp.iot;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BluetoothA2DPStateReceiver extends BroadcastReceiver {
	private BluetoothA2DPSinkInfo mBluetoothA2DPSinkInfo = null;

	public BluetoothA2DPStateReceiver() {
		log("BluetoothA2DPStateReceiver constructor call()");
		mBluetoothA2DPSinkInfo = BluetoothA2DPSinkInfo.getInstance();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			log("onReceive(): action = " + action);
			if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
				log("ACTION_ACL_CONNECTED");
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Connect passes true, so the flag is set only if this device matches.
				mBluetoothA2DPSinkInfo.setBlackListCarkit(device,
						true);
			} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
				log("ACTION_ACL_DISCONNECTED");
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Passing false clears the flag on any disconnect, whether or not the device
				// matches; a missing device extra also clears it.
				mBluetoothA2DPSinkInfo.setBlackListCarkit(device,
						false);
			}
		}
	}

	private static void log(String msg) {
		Log.d("BluetoothA2DPStateReceiver", msg);
	}
}
