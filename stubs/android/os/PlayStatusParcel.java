/*
 * Stand-in for the phone platform's PlayStatusParcel, which stock Android lacks: the answer to the
 * native side's play status query.
 */
package android.os;

public class PlayStatusParcel {
	public final int mSongLength;
	public final int mSongPosition;
	public final byte mPlayStatus;

	public PlayStatusParcel(int songLength, int songPosition, byte playStatus) {
		mSongLength = songLength;
		mSongPosition = songPosition;
		mPlayStatus = playStatus;
	}
}
