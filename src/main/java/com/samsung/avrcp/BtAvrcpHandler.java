/*
 * Starts AvrcpService when the Bluetooth adapter turns on and stops it while the adapter is
 * turning off. For music play-state and metadata broadcasts, it merges two play flags into one
 * playing state and stores a snapshot of the track details through AudioProvider. It then forwards
 * the broadcast, with its extras, to AvrcpService while the adapter is enabled. The three play
 * flags are static, so they carry across receiver instances, while the track fields are filled
 * from each intent.
 */
package com.samsung.avrcp;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BtAvrcpHandler extends BroadcastReceiver {
	/**
	 * Last values of the two play extras; each is kept so that a later broadcast carrying the
	 * other extra can be checked against it.
	 */
	private static boolean mPlaying = false;
	private static boolean mPlaystate = false;
	private static boolean mIsPlaying = false;
	private BluetoothAdapter mAdapter = null;
	String mAction = null;
	private long mAudioId = 0;
	private String mArtistName = null;
	private String mAlbumName = null;
	private String mTitle = null;
	private int mMediaTotalNumber = 0;
	private int mMediaNumber = 0;
	private long mPlayingTime = 0;
	private long mPosition = 0;
	private int mRepeat = 0;
	private int mShuffle = 0;
	private Context mContext = null;

	public BtAvrcpHandler() {
		log("BtAvrcpHandler constructor call()");
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			mAction = intent.getAction();
			log("onReceive(): action = " + mAction);

			if (mAction == null || context == null)
				return;

			mContext = context;
			// Adapter state changes are handled only here and are never forwarded to the service.
			if (mAction.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				switch (intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR)) {
				case BluetoothAdapter.STATE_ON:
					try {
						log("Start AvrcpService!");
						mContext.startService(new Intent(mContext,
								AvrcpService.class));
					} catch (Exception e) {
						Log.w("BtAvrcpHandler",
								"Unable to invoke AvrcpService!");
					}
					break;

				case BluetoothAdapter.STATE_TURNING_OFF:
					try {
						log("Stop AvrcpService!");
						mContext.stopService(new Intent(mContext,
								AvrcpService.class));
					} catch (Exception e) {
						Log.w("BtAvrcpHandler",
								"Unable to stop AvrcpService!");
					}
					break;
				default:
					break;
				}
			} else {
				if (mAction.equals("com.android.music.playstatechanged")
						|| mAction.equals("com.android.music.metachanged")) {
					log(mAction + ": " + intent.getExtras());

					// Stays true when neither extra is present, or when the new value is
					// overridden by the other flag; a true value blocks the play-state write
					// below.
					boolean duplicated = true;
					if (intent.hasExtra("playing")) {
						mPlaying = intent.getBooleanExtra("playing", false);
						// A stop report is accepted only if the other flag is not still playing,
						// e.g. mPlaystate true and then playing=false leaves mIsPlaying true and
						// duplicated true.
						if (mPlaying || !mPlaystate) {
							mIsPlaying = mPlaying;
							duplicated = false;
						}
					} else if (intent.hasExtra("playstate")) {
						mPlaystate = intent.getBooleanExtra("playstate", false);
						if (mPlaystate || !mPlaying) {
							mIsPlaying = mPlaystate;
							duplicated = false;
						}
					}

					// Metadata broadcasts always refresh the stored row; play-state broadcasts do
					// so only when they newly report playing, so a stop never writes.
					if (mAction
							.equals("com.android.music.playstatechanged") == false
							|| (mIsPlaying == true && !duplicated)) {
						mAudioId = intent.getLongExtra("id", 0);
						mArtistName = intent.getStringExtra("artist");
						mAlbumName = intent.getStringExtra("album");
						mTitle = intent.getStringExtra("track");
						mMediaTotalNumber = intent
								.getIntExtra("mediaCount", 0);
						mMediaNumber = intent.getIntExtra("listpos", 0);
						mPlayingTime = intent.getLongExtra("trackLength", 0);
						mPosition = intent.getLongExtra("position", 0);
						mRepeat = intent.getIntExtra("repeat", 0);
						mShuffle = intent.getIntExtra("shuffle", 0);

						updateDatabase();
					}
				}

				// Forwards every action other than adapter state changes that this receiver gets,
				// not only the two music ones, as a copy carrying all the original extras.
				if (mAdapter.isEnabled()) {
					Intent i = new Intent(mAction);
					i.replaceExtras(intent);
					i.setClass(mContext, AvrcpService.class);
					try {
						log("Send intent to AvrcpService");
						mContext.startService(i);
					} catch (Exception e) {
						Log.w("BtAvrcpHandler",
								"Unable to send intent to AvrcpService!");
					}
				}
			}
		}
	}

	private void updateDatabase() {
		log("updateDatabase()");
		// Deletes with no selection first, so that each insert replaces the earlier snapshot
		// rather than adding to it.
		deleteData();

		ContentValues contentValues = new ContentValues();
		contentValues.put("action", mAction);
		contentValues.put("_id", mAudioId);
		contentValues.put("artistName", mArtistName);
		contentValues.put("albumName", mAlbumName);
		contentValues.put("title", mTitle);
		contentValues.put("isPlaying", mIsPlaying ? 1 : 0);
		contentValues.put("mediaTotalNumber",
				mMediaTotalNumber);
		contentValues.put("mediaNumber", mMediaNumber);
		contentValues.put("playingTime", mPlayingTime);
		contentValues.put("position", mPosition);
		contentValues.put("repeat", mRepeat);
		contentValues.put("shuffle", mShuffle);
		mContext.getContentResolver().insert(
				AudioProvider.CONTENT_URI, contentValues);
	}

	private void deleteData() {
		int ret = mContext.getContentResolver().delete(
				AudioProvider.CONTENT_URI, null, null);
		log("Number of Rows deleted: " + ret);
	}

	private static void log(String msg) {
		Log.d("BtAvrcpHandler", msg);
	}
}
