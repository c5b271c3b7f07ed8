package com.samsung.avrcp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.AvrcpProxy;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.samsung.avrcp.iot.BluetoothA2DPSinkInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

/**
 * Does Android's part that Robolectric leaves out: each service start and stop that the app asks
 * for is handed to AvrcpService (created once, onStartCommand for each start, onDestroy on stop).
 * A new Host is a new process: the static play flags and the car-kit flag start cleared.
 */
class Host {
	final Application app = RuntimeEnvironment.getApplication();
	final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private ServiceController<AvrcpService> mService;
	private int mStartId = 0;

	Host() throws ReflectiveOperationException {
		for (Class<?> owner : new Class<?>[] { BtAvrcpHandler.class, AvrcpService.class }) {
			for (String name : new String[] { "mPlaying", "mPlaystate", "mIsPlaying" }) {
				Field flag = owner.getDeclaredField(name);
				flag.setAccessible(true);
				flag.setBoolean(null, false);
			}
		}
		BluetoothA2DPSinkInfo.getInstance().setBlackListCarkit(null, false);
	}

	/** Switches the adapter on or off and sends its STATE_CHANGED broadcast. */
	void adapter(boolean on) {
		shadowOf(adapter).setEnabled(on);
		send(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
				on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_TURNING_OFF));
	}

	/** Sends a broadcast to the receivers that the manifest registers, then runs what they ask. */
	void send(Intent intent) {
		app.sendBroadcast(intent);
		idle();
	}

	/** Delivers pending broadcasts and hands the service starts and stops they ask for on. */
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowApplication shadow = shadowOf(app);
		for (Intent start; (start = shadow.getNextStartedService()) != null;) {
			if (mService == null) {
				mService = Robolectric.buildService(AvrcpService.class).create();
			}
			mService.withIntent(start).startCommand(0, ++mStartId);
		}
		if (shadow.getNextStoppedService() != null && mService != null) {
			mService.destroy();
			mService = null;
		}
	}

	/** A sticky restart: the service is destroyed, created again and started with no intent. */
	void restart() {
		mService.destroy();
		mService = Robolectric.buildService(AvrcpService.class).create();
		mService.get().onStartCommand(null, 0, 1);
	}

	/** The native side's view: the proxy that the service started. */
	AvrcpProxy proxy() {
		return AvrcpProxy.getStarted();
	}

	/** A music player broadcast for one track. */
	static Intent music(String action, long id, String artist, String album, String track,
			int listpos, int mediaCount, long trackLength, boolean playing) {
		return new Intent("com.android.music." + action).putExtra("id", id)
				.putExtra("artist", artist).putExtra("album", album).putExtra("track", track)
				.putExtra("listpos", listpos).putExtra("mediaCount", mediaCount)
				.putExtra("trackLength", trackLength).putExtra("playing", playing);
	}
}
