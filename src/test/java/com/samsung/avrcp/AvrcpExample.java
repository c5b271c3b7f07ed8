/*
 * Runs a demo session and prints it to standard output: it switches the adapter on, then plays two
 * tracks. Each track is a metachanged broadcast followed by a playstatechanged broadcast sent
 * through Host. After each track it prints the new events, the element attributes and the play
 * status the native side would read. Finally it switches the adapter off and reports whether a
 * proxy is still started.
 */
package com.samsung.avrcp;

import android.bluetooth.AvrcpProxy;
import android.os.ElementAttributeParcel;
import android.os.PlayStatusParcel;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * The start: Robolectric plays Android, this class plays Android's missing part (service starts
 * and stops) and the native AVRCP side. Run it with: mvn -q test -Dtest=AvrcpExample
 */
@RunWith(PlatformRunner.class)
public class AvrcpExample {

	@Test
	public void run() throws Exception {
		Host host = new Host();
		System.out.println("Bluetooth adapter on");
		host.adapter(true);

		play(host, 101, "Nina Simone", "Pastel Blues", "Sinnerman", 1, 2, 622000);
		play(host, 102, "Miles Davis", "Kind of Blue", "So What", 2, 2, 562000);

		System.out.println("Bluetooth adapter turning off");
		host.adapter(false);
		// The handler tests expect the proxy to be released once the adapter turns off, so this
		// prints false.
		System.out.println("Native AVRCP layer running: " + (host.proxy() != null));
	}

	private static void play(Host host, long id, String artist, String album, String track,
			int listpos, int mediaCount, long trackLength) {
		System.out.println("Music player: " + track + " by " + artist);
		// The proxy keeps every event since it started, so this count marks where this track's
		// events begin in the subList printed below.
		int sent = host.proxy().getEvents().size();
		host.send(Host.music("metachanged", id, artist, album, track, listpos, mediaCount,
				trackLength, true));
		host.send(Host.music("playstatechanged", id, artist, album, track, listpos, mediaCount,
				trackLength, true));

		AvrcpProxy proxy = host.proxy();
		List<String> events = proxy.getEvents();
		System.out.println("  events: " + events.subList(sent, events.size()));
		// Each attribute prints as id, byte length and text, e.g. attribute 7 carries the track
		// length 622000 as six bytes of decimal text.
		for (ElementAttributeParcel element : proxy.getElementAttributes()) {
			System.out.println("  attribute " + element.mAttr + " (" + element.mLen + " bytes): "
					+ element.mValue);
		}
		PlayStatusParcel status = proxy.getPlayStatus();
		System.out.println("  play status: length " + status.mSongLength + " ms, position "
				+ status.mSongPosition + ", status " + status.mPlayStatus);
	}
}
