/*
 * Holds a single process-wide flag telling whether the most recently connected or disconnected
 * device matches a fixed address prefix or name prefix. Writes and reads are synchronized on the
 * one lazily created instance.
 */
package com.samsung.avrcp.iot;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

public class BluetoothA2DPSinkInfo {

	private static BluetoothA2DPSinkInfo mBluetoothA2DPSinkInfo = null;
	BluetoothDevice mDevice = null;
	private boolean isBMWCarkitConnected = false;

	private boolean isBlackListCarkit = false;

	private BluetoothA2DPSinkInfo() {
	}

	public synchronized static BluetoothA2DPSinkInfo getInstance() {
		if (mBluetoothA2DPSinkInfo == null) {
			mBluetoothA2DPSinkInfo = new BluetoothA2DPSinkInfo();
		}
		return mBluetoothA2DPSinkInfo;
	}

	public synchronized void setBlackListCarkit(BluetoothDevice device,
			boolean state) {
		// Keeps the last device passed in, even when it is null.
		mDevice = device;
		if (mDevice != null) {
			String address = mDevice.getAddress();
			String name = mDevice.getName();

			// Address and name are trimmed and upper-cased before the prefix test, and either
			// match is enough; a device that matches neither always clears the flag.
			if ((address != null && address.trim().toUpperCase().startsWith("00:0E:9F"))
					|| (name != null && name.trim().toUpperCase()
							.startsWith("BMW"))) {
				isBlackListCarkit = state;
			} else {
				isBlackListCarkit = false;
			}
			log("setBlackListCarkit() : isBlackListCarkit " + isBlackListCarkit);
		} else {
			log("setBlackListCarkit() : mDevice is null");
			isBlackListCarkit = false;
		}
	}

	public synchronized boolean isBlackListCarkit() {

		log("isBlackListCarkit():isBlackListCarkit:" + isBlackListCarkit);
		return isBlackListCarkit;
	}

	private static void log(String msg) {
		Log.d("BluetoothA2DPSinkInfo", msg);
	}
}
