/*
 * Stand-in for the phone platform's PlayerSettingsParcel, which stock Android lacks: the AVRCP
 * player application settings, attribute 0x02 Repeat (1 off, 2 single track, 3 all tracks,
 * 4 group) and 0x03 Shuffle (1 off, 2 all tracks, 3 group). mCurVal holds repeat in slot 0 and
 * shuffle in slot 1.
 */
package android.os;

public class PlayerSettingsParcel {
	private static final byte[] REPEAT_VALS = { 1, 2, 3, 4 };
	private static final byte[] SHUFFLE_VALS = { 1, 2, 3 };

	public final byte[] mAttrIds = { 2, 3 };
	public byte[] mVals = new byte[0];
	public byte[] mCurVal = { 1, 1 };

	/** Puts the values of the given attribute in mVals; an unknown attribute has none. */
	public void getAvailable(byte attr) {
		mVals = (attr == 2) ? REPEAT_VALS.clone()
				: (attr == 3) ? SHUFFLE_VALS.clone() : new byte[0];
	}

	public void getCurrent(int shuffle, int repeat) {
		mCurVal[0] = (byte) repeat;
		mCurVal[1] = (byte) shuffle;
	}

	public boolean checkRange() {
		return mCurVal[0] >= 1 && mCurVal[0] <= REPEAT_VALS.length
				&& mCurVal[1] >= 1 && mCurVal[1] <= SHUFFLE_VALS.length;
	}

	public int getShuffle() {
		return mCurVal[1];
	}

	public int getRepeat() {
		return mCurVal[0];
	}
}
