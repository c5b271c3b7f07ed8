/*
 * Stand-in for the phone platform's SupportedEventsParcel, which stock Android lacks: the AVRCP
 * events the service sends (0x01 playback status changed, 0x02 track changed, 0x08 player
 * application setting changed).
 */
package android.os;

public class SupportedEventsParcel {
	public final byte[] mEvents = { 0x01, 0x02, 0x08 };
}
