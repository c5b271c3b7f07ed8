/*
 * Stand-in for the phone platform's AvrcpProxy, the link to the native AVRCP layer, which stock
 * Android lacks. It is a device's platform and is not rebuilt: startAvrcp makes the started proxy
 * reachable to the native side (here the example and the tests play that side) and stopAvrcp
 * releases it; each event the service sends is logged and kept for the native side to read. The
 * queries are what the native side calls, so they are left to the subclass.
 */
package android.bluetooth;

import android.os.ElementAttributeParcel;
import android.os.PlayStatusParcel;
import android.os.PlayerSettingsParcel;
import android.os.RemoteException;
import android.os.SupportedEventsParcel;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class AvrcpProxy {

	private static AvrcpProxy sStarted = null;

	private final List<String> mEvents = new ArrayList<String>();

	/** The proxy that the native side reaches, or null while none is started. */
	public static synchronized AvrcpProxy getStarted() {
		return sStarted;
	}

	public void startAvrcp() {
		synchronized (AvrcpProxy.class) {
			sStarted = this;
		}
	}

	public void stopAvrcp() {
		synchronized (AvrcpProxy.class) {
			if (sStarted == this) {
				sStarted = null;
			}
		}
	}

	/** The events sent so far, oldest first. */
	public synchronized List<String> getEvents() {
		return new ArrayList<String>(mEvents);
	}

	public void playbackStatusChangeEvent(byte playStatus) throws RemoteException {
		event("playbackStatusChangeEvent(" + playStatus + ")");
	}

	public void trackChangeEvent(long trackId) throws RemoteException {
		event("trackChangeEvent(" + trackId + ")");
	}

	public void applicationSettingsChangeEvent(byte shuffle, byte repeat)
			throws RemoteException {
		event("applicationSettingsChangeEvent(" + shuffle + ", " + repeat + ")");
	}

	private synchronized void event(String event) {
		Log.d("AvrcpProxy", event);
		mEvents.add(event);
	}

	public abstract PlayStatusParcel getPlayStatus();

	public abstract SupportedEventsParcel getSupportedEvents();

	public abstract ElementAttributeParcel[] getElementAttributes();

	public abstract PlayerSettingsParcel listPlayerSettingAttrs();

	public abstract PlayerSettingsParcel listPlayerSettingVals(byte attrId);

	public abstract PlayerSettingsParcel getPlayerSettingVal();

	public abstract void setPlayerSettingVal(byte attribute, byte value);

	public abstract boolean updatePlayerSettingVals();
}
