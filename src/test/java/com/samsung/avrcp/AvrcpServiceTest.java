/*
 * Checks what the service hands the native side for each kind of broadcast. Each test starts with
 * a fresh Host, which clears the static play flags, and switches the adapter on. It then sends
 * music player, A2DP, seek command or setting broadcasts through Host. Finally it compares the
 * proxy's logged events, element attributes, play status or player settings against fixed values.
 */
package com.samsung.avrcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.AvrcpProxy;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.ElementAttributeParcel;
import android.os.PlayStatusParcel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

@RunWith(PlatformRunner.class)
public class AvrcpServiceTest {
	private Host host;

	@Before
	public void startService() throws Exception {
		host = new Host();
		host.adapter(true);
	}

	@Test
	public void trackChangeSendsTheIdAndTheElementAttributes() {
		// Each attribute is id, byte length and text: "Café" has four characters but five UTF-8
		// bytes, and numbers go as decimal text, so listpos 3 has length 1, mediaCount 12 length 2
		// and 215000 length 6.
		host.send(Host.music("metachanged", 42, "Café", "Album", "Title", 3, 12, 215000, true));

		assertEquals(Arrays.asList("trackChangeEvent(42)", "playbackStatusChangeEvent(1)"),
				host.proxy().getEvents());
		assertAttributes(new String[] { "2 5 Café", "1 5 Title", "3 5 Album", "4 1 3", "5 2 12",
				"7 6 215000" });
	}

	@Test
	public void negativeNumbersAreClampedAndZeroOrLessHasNoLength() {
		// Id -7 is sent as 0 and listpos -5 as "0". Values of zero or less, and the null artist,
		// get length 0, while trackLength -1 keeps its text "-1". playing=false gives status 0.
		host.send(Host.music("metachanged", -7, null, "Album", "Title", -5, 0, -1, false));

		assertEquals(Arrays.asList("trackChangeEvent(0)", "playbackStatusChangeEvent(0)"),
				host.proxy().getEvents());
		assertAttributes(new String[] { "2 0 null", "1 5 Title", "3 5 Album", "4 0 0", "5 0 0",
				"7 0 -1" });
	}

	@Test
	public void broadcastWithoutArtistAlbumOrTrackKeepsTheCachedTrack() {
		host.send(Host.music("metachanged", 42, "Artist", "Album", "Title", 3, 12, 215000, true));
		// This broadcast has an id but no artist, album or track, so the cached track 42 stays and
		// no event for 99 is sent.
		host.send(new Intent("com.android.music.metachanged").putExtra("id", 99L));

		assertEquals("trackChangeEvent(42)", last(host.proxy().getEvents()));
		assertEquals("Title", host.proxy().getElementAttributes()[1].mValue);
	}

	@Test
	public void playerBroadcastsMoveThePlayStatus() {
		host.send(Host.music("playstatechanged", 5, "Artist", "Album", "Title", 1, 2, 90000, true));
		PlayStatusParcel status = host.proxy().getPlayStatus();
		assertEquals(90000, status.mSongLength);
		// The service reports no position, so -1 is expected; status 1 is playing, 2 paused, and 0
		// follows playbackcomplete.
		assertEquals(-1, status.mSongPosition);
		assertEquals(1, status.mPlayStatus);

		host.send(Host.music("playstatechanged", 5, "Artist", "Album", "Title", 1, 2, 90000, false));
		assertEquals(2, host.proxy().getPlayStatus().mPlayStatus);
		host.send(new Intent("com.android.music.playbackcomplete"));
		assertEquals(0, host.proxy().getPlayStatus().mPlayStatus);

		assertEquals(Arrays.asList("playbackStatusChangeEvent(1)", "playbackStatusChangeEvent(2)",
				"playbackStatusChangeEvent(0)"), host.proxy().getEvents());
	}

	@Test
	public void a2dpStatesPlayOnlyWithActiveMusicAndPauseWhilePlaying() {
		AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
		// While music is not active, neither A2DP playing change moves the status or sends an
		// event.
		host.send(a2dpPlaying(BluetoothA2dp.STATE_PLAYING));
		host.send(a2dpPlaying(BluetoothA2dp.STATE_NOT_PLAYING));
		assertEquals(0, host.proxy().getPlayStatus().mPlayStatus);

		shadowOf(audio).setIsMusicActive(true);
		host.send(a2dpPlaying(BluetoothA2dp.STATE_PLAYING));
		host.send(a2dpPlaying(BluetoothA2dp.STATE_NOT_PLAYING));
		host.send(a2dpPlaying(BluetoothA2dp.STATE_PLAYING));
		// A connection going from connected to disconnecting while playing sends the pause status
		// 2, which is the fourth event.
		host.send(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
				.putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_CONNECTED)
				.putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTING));

		assertEquals(Arrays.asList("playbackStatusChangeEvent(1)", "playbackStatusChangeEvent(2)",
				"playbackStatusChangeEvent(1)", "playbackStatusChangeEvent(2)"),
				host.proxy().getEvents());
	}

	@Test
	public void seekCommandsHoldTheStatusAndReleaseRestoresTheSavedOne() {
		// Fastforward_down reports 3 and rewind_down 4. A playstatechanged during the seek is
		// still reported as 4. Rewind_up restores the saved status 1, and fastforward_up and even
		// volume_up each resend 1.
		host.send(Host.music("playstatechanged", 5, "Artist", "Album", "Title", 1, 2, 90000, true));
		host.send(info("fastforward_down"));
		host.send(info("rewind_down"));
		host.send(Host.music("playstatechanged", 5, "Artist", "Album", "Title", 1, 2, 90000, true));
		host.send(info("rewind_up"));
		host.send(info("fastforward_up"));
		host.send(info("volume_up"));

		assertEquals(Arrays.asList("playbackStatusChangeEvent(1)", "playbackStatusChangeEvent(3)",
				"playbackStatusChangeEvent(4)", "playbackStatusChangeEvent(4)",
				"playbackStatusChangeEvent(1)", "playbackStatusChangeEvent(1)",
				"playbackStatusChangeEvent(1)"), host.proxy().getEvents());
	}

	@Test
	public void playerSettingsAreSentMapped() {
		// Player values are sent plus one, with shuffle first: shuffle 1, repeat 2 gives (2, 3).
		// Shuffle 7 with no repeat extra gives (1, 1).
		host.send(new Intent("com.android.music.settingchanged").putExtra("shuffle", 1)
				.putExtra("repeat", 2));
		host.send(new Intent("com.android.music.settingchanged").putExtra("shuffle", 2)
				.putExtra("repeat", 1));
		host.send(new Intent("com.android.music.settingchanged").putExtra("shuffle", 7));

		assertEquals(Arrays.asList("applicationSettingsChangeEvent(2, 3)",
				"applicationSettingsChangeEvent(3, 2)", "applicationSettingsChangeEvent(1, 1)"),
				host.proxy().getEvents());
	}

	@Test
	public void remoteListsStagesAndAppliesSettings() {
		AvrcpProxy proxy = host.proxy();
		assertArrayEquals(new byte[] { 2, 3 }, proxy.listPlayerSettingAttrs().mAttrIds);
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, proxy.listPlayerSettingVals((byte) 2).mVals);
		assertArrayEquals(new byte[] { 1, 2, 3 }, proxy.listPlayerSettingVals((byte) 3).mVals);

		proxy.setPlayerSettingVal((byte) 2, (byte) 4);
		proxy.setPlayerSettingVal((byte) 3, (byte) 3);
		assertTrue(proxy.updatePlayerSettingVals());

		// registerReceiver with a null receiver returns the current sticky intent for the filter
		// without registering anything.
		Intent sticky = host.app.registerReceiver(null,
				new IntentFilter("com.android.music.settingchanged"));
		assertEquals(2, sticky.getIntExtra("repeat", -1));
		assertEquals(2, sticky.getIntExtra("shuffle", -1));
		assertArrayEquals(new byte[] { 3, 3 }, proxy.getPlayerSettingVal().mCurVal);
		host.idle();
		assertEquals("applicationSettingsChangeEvent(3, 3)", last(proxy.getEvents()));

		proxy.setPlayerSettingVal((byte) 3, (byte) 4);
		// Shuffle 4 is outside 1 to 3, so applying fails and the current values stay {3, 3}.
		assertFalse(proxy.updatePlayerSettingVals());
		assertArrayEquals(new byte[] { 3, 3 }, proxy.getPlayerSettingVal().mCurVal);
	}

	@Test
	public void stickyRestartReplaysTheStoredRow() {
		// After a restart with a null intent, the new service replays the stored row. Only the
		// replayed track 8 and status 1 appear, so the restarted service's proxy has its own empty
		// log.
		host.send(Host.music("metachanged", 8, "Artist", "Album", "Title", 4, 10, 60000, true));
		host.restart();

		assertEquals(Arrays.asList("trackChangeEvent(8)", "playbackStatusChangeEvent(1)"),
				host.proxy().getEvents());
		assertAttributes(new String[] { "2 6 Artist", "1 5 Title", "3 5 Album", "4 1 4",
				"5 2 10", "7 5 60000" });
	}

	@Test
	public void supportedEventsNameTheEventsSent() {
		assertArrayEquals(new byte[] { 0x01, 0x02, 0x08 },
				host.proxy().getSupportedEvents().mEvents);
	}

	/**
	 * Formats each attribute as "id length text" so the whole array can be compared in one
	 * assertion.
	 */
	private void assertAttributes(String[] expected) {
		ElementAttributeParcel[] elements = host.proxy().getElementAttributes();
		String[] actual = new String[elements.length];
		for (int i = 0; i < elements.length; i++) {
			actual[i] = elements[i].mAttr + " " + elements[i].mLen + " " + elements[i].mValue;
		}
		assertArrayEquals(expected, actual);
	}

	/**
	 * The previous state is set to the opposite of the new one, so each intent reads as a real
	 * transition.
	 */
	private static Intent a2dpPlaying(int state) {
		return new Intent(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)
				.putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE,
						state == BluetoothA2dp.STATE_PLAYING ? BluetoothA2dp.STATE_NOT_PLAYING
								: BluetoothA2dp.STATE_PLAYING)
				.putExtra(BluetoothProfile.EXTRA_STATE, state);
	}

	private static Intent info(String command) {
		return new Intent("com.sec.android.app.music.info").putExtra("command", command);
	}

	/**
	 * Throws IndexOutOfBoundsException if no event was sent.
	 */
	private static String last(List<String> events) {
		return events.get(events.size() - 1);
	}
}
