/*
 * Checks the broadcast handler. Switching the adapter on starts the service and the native proxy,
 * and switching it off stops both. Each music broadcast replaces the single row in AudioProvider,
 * but reaches the service only while the adapter is enabled. The two play flags, one read from the
 * playing extra and one from playstate, decide whether a stop is kept. Rows are read back through
 * the content resolver.
 */
package com.samsung.avrcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.AvrcpProxy;
import android.content.Intent;
import android.database.Cursor;
import android.os.ElementAttributeParcel;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(PlatformRunner.class)
public class BtAvrcpHandlerTest {

	@Test
	public void adapterOnStartsServiceAndNativeLayer_turningOffStopsBoth() throws Exception {
		Host host = new Host();
		host.adapter(true);

		AvrcpProxy proxy = host.proxy();
		assertNotNull(proxy);
		ElementAttributeParcel[] seed = proxy.getElementAttributes();
		// Before any track arrives, the service seeds six attributes, with empty artist, title and
		// album text.
		assertEquals(6, seed.length);
		assertEquals("", seed[0].mValue);
		assertEquals("", seed[1].mValue);
		assertEquals("", seed[2].mValue);

		host.adapter(false);
		assertNull(host.proxy());
	}

	@Test
	public void musicBroadcastsKeepOneRowAndReachTheServiceWhileEnabled() throws Exception {
		Host host = new Host();
		host.adapter(true);
		host.send(Host.music("metachanged", 1, "A1", "B1", "T1", 1, 9, 1000, true));
		host.send(Host.music("metachanged", 2, "A2", "B2", "T2", 2, 9, 2000, true));

		try (Cursor row = row(host)) {
			// Two broadcasts leave one row, because the handler deletes every row before it
			// inserts the new one.
			assertEquals(1, row.getCount());
			assertEquals("com.android.music.metachanged",
					row.getString(row.getColumnIndex("action")));
			assertEquals(2, row.getLong(row.getColumnIndex("_id")));
			assertEquals("A2", row.getString(row.getColumnIndex("artistName")));
			assertEquals("B2", row.getString(row.getColumnIndex("albumName")));
			assertEquals("T2", row.getString(row.getColumnIndex("title")));
			assertEquals(1, row.getInt(row.getColumnIndex("isPlaying")));
			assertEquals(2, row.getInt(row.getColumnIndex("mediaNumber")));
			assertEquals(2000, row.getLong(row.getColumnIndex("playingTime")));
		}
		assertTrue(host.proxy().getEvents().contains("trackChangeEvent(2)"));

		// Only the shadow adapter is disabled and no state broadcast is sent, so the service stays
		// up. The handler still rewrites the row with id 3, but sends no track event.
		shadowOf(host.adapter).setEnabled(false);
		host.send(Host.music("metachanged", 3, "A3", "B3", "T3", 3, 9, 3000, true));
		assertFalse(host.proxy().getEvents().contains("trackChangeEvent(3)"));
		try (Cursor row = row(host)) {
			assertEquals(3, row.getLong(row.getColumnIndex("_id")));
		}
	}

	@Test
	public void stopIsOverriddenWhileTheOtherFlagPlays_andNeverWritesTheRow() throws Exception {
		Host host = new Host();
		host.adapter(true);
		host.send(new Intent("com.android.music.playstatechanged").putExtra("id", 1L)
				.putExtra("track", "T1").putExtra("playstate", true));
		host.send(Host.music("playstatechanged", 2, "A2", "B2", "T2", 2, 9, 2000, false));
		try (Cursor row = row(host)) {
			assertEquals(1, row.getLong(row.getColumnIndex("_id")));
		}

		// playing=false was overridden by playstate=true, so the next track is still playing
		host.send(new Intent("com.android.music.metachanged").putExtra("id", 3L)
				.putExtra("track", "T3"));
		try (Cursor row = row(host)) {
			assertEquals(3, row.getLong(row.getColumnIndex("_id")));
			assertEquals(1, row.getInt(row.getColumnIndex("isPlaying")));
		}

		// the other flag stopping too is accepted, but a stop never writes the row
		host.send(new Intent("com.android.music.playstatechanged").putExtra("id", 4L)
				.putExtra("track", "T4").putExtra("playstate", false));
		try (Cursor row = row(host)) {
			assertEquals(3, row.getLong(row.getColumnIndex("_id")));
		}
	}

	/**
	 * The cursor is left open for the caller to close, which each test does with
	 * try-with-resources; moveToFirst fails the test if the table is empty.
	 */
	private static Cursor row(Host host) {
		Cursor cursor = host.app.getContentResolver().query(AudioProvider.CONTENT_URI, null,
				null, null, null);
		assertTrue(cursor.moveToFirst());
		return cursor;
	}
}
