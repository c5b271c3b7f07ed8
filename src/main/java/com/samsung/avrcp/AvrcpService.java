/*
 * Bridges music-player broadcasts to a native AVRCP layer. Intents that reach onStartCommand are
 * parsed into cached track metadata, a play status and shuffle/repeat values. Changes are pushed
 * out as events through an AvrcpProxy subclass, and the same subclass forwards the native side's
 * queries back into the service, which answers from that cache. On a restart with a null intent,
 * the first stored AudioProvider row is replayed as a rebuilt intent. Remote setting writes are
 * only staged in a PlayerSettingsParcel; updatePlayerSettingVals applies them and rebroadcasts
 * them as a sticky settingchanged intent.
 */
package com.samsung.avrcp;

import android.app.Service;
import android.bluetooth.AvrcpProxy;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Debug;
import android.os.ElementAttributeParcel;
import android.os.IBinder;
import android.os.PlayStatusParcel;
import android.os.PlayerSettingsParcel;
import android.os.RemoteException;
import android.os.SupportedEventsParcel;
import android.util.Log;

import com.samsung.avrcp.iot.BluetoothA2DPSinkInfo;

import java.util.ArrayList;

public class AvrcpService extends Service {

	/**
	 * Logging through log() is on whenever Debug.isProductShip() returns anything other than 1.
	 */
	private static final boolean DEBUG = Debug.isProductShip() != 1;

	/**
	 * These flags are static, so they are shared by all instances and outlive a recreated service
	 * in the same process. mPlaying holds the last "playing" extra and mPlaystate the last
	 * "playstate" extra. mIsPlaying is the combined result that isPlaying() reports.
	 */
	private static boolean mPlaying = false;
	private static boolean mPlaystate = false;
	private static boolean mIsPlaying = false;

	private BluetoothAdapter mAdapter;
	private AudioManager mAudioManager;
	
	/* Play status: 0 = stopped, 1 = playing, 2 = paused, 3 = forward seek, 4 = reverse seek */
	private byte mPlayStatus = 0;
	/* -1 means no saved status */
	private byte mPrevPlayStatus = -1;

	/**
	 * Holds the id last sent with trackChangeEvent, already clamped by checkValue.
	 */
	private long mActualTrack = 0;

	private byte mRepeatVal = 1;
	private byte mShuffleVal = 1;

	/**
	 * These are the player-side shuffle and repeat codes kept in mShuffle and mRepeat; the getters
	 * translate them into the 1-based values given to the proxy.
	 */
	private final int PLAYER_SHUFFLE_NONE = 0;
	private final int PLAYER_SHUFFLE_NORMAL = 1;
	private final int PLAYER_SHUFFLE_AUTO = 2;

	private final int PLAYER_REPEAT_NONE = 0;
	private final int PLAYER_REPEAT_CURRENT = 1;
	private final int PLAYER_REPEAT_ALL = 2;

	/**
	 * The fields from here to mShuffle mirror the extras of the last accepted music intent, or of
	 * the replayed AudioProvider row.
	 */
	private String mAction = null;
	private long mAudioId = 0;
	private String mArtistName = null;
	private String mAlbumName = null;
	private String mTitle = null;
	private int mPlayerState = 0;
	private int mMediaTotalNumber = 0;
	private int mMediaNumber = 0;
	private long mPlayingTime = 0;
	private long mPosition = 0;
	private int mRepeat = 0;
	private int mShuffle = 0;
	/**
	 * Rebuilt from scratch by each full populateElementList run, and null until the first one.
	 */
	private ArrayList<ElementAttributeParcel> mElementAttrList;
	private PlayerSettingsParcel mPlayerSettings;

	private AvrcpProxyTunnel mAvrcpProxy = null;
	
	/**
	 * Both stay -1 until updatePlayerSettingVals first applies settings; they carry the
	 * player-side codes put into the settingchanged broadcast.
	 */
	private int mShuffleValue = -1;
	private int mRepeatValue = -1;

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		log("onCreate()");

		/* Check temporary DB for initial data */
		int count = -1;
		// The list is seeded with empty strings only when the provider table exists and has no
		// rows. With one or more rows, or a null cursor, mElementAttrList stays null until an
		// intent arrives.
		Cursor cursor = getContentResolver().query(
				AudioProvider.CONTENT_URI, null, null, null, null);

		try {
			if (cursor != null) {
				count = cursor.getCount();
				if (count == 0) {
				    Log.w("AvrcpService", "no row in cursor");
					populateElementList(null); // Fill with initial values
				}
			}
		} catch (IllegalStateException e) {
		} finally {
			// The cursor is closed on every path, including the swallowed IllegalStateException.
			if (cursor != null) {
				cursor.close();
			}
		}

		/* Get Local device object and store it */
		mAdapter = BluetoothAdapter.getDefaultAdapter();

		/* Player setting object */
		mPlayerSettings = new PlayerSettingsParcel();

		/* Get Audiomanager */
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// The proxy is started last, after mPlayerSettings and mAudioManager exist, because its
		// callbacks and the status handling read them.
		mAvrcpProxy = new AvrcpProxyTunnel();
		if (mAvrcpProxy != null) {
			log("Start Avrcp native service");
			mAvrcpProxy.startAvrcp();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		log("onDestroy()");

		/* Stop native service */
		if (mAvrcpProxy != null) {
			mAvrcpProxy.stopAvrcp();
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		log("Service onStartCommand");

		// The base Service returns START_STICKY unless the app targets a very old SDK, so intents
		// are normally handled. A sticky restart delivers a null intent, which parseIntent answers
		// by replaying stored state.
		int retCode = super.onStartCommand(intent, flags, startId);

		/* Only handle the intent for a sticky start with a local BT adapter */
		if (retCode == START_STICKY) {
			if (mAdapter == null) {
				Log.w("AvrcpService", "Local BT device is not enabled");
			} else {
				parseIntent(intent);
			}
		}

		return retCode;
	}

	/**
	 * A non-null intent goes straight to handleAction. A null one is rebuilt from the stored row
	 * so that the same handling runs.
	 */
	private void parseIntent(Intent intent) {

		log("parseIntent()");

		if (intent != null) {
			/* Handle action received */
			handleAction(intent);
		} else {
			Log.w("AvrcpService", "parseIntent(): intent is null");

			/* Read DB for the last set values */
			Cursor cursor = getContentResolver().query(
					AudioProvider.CONTENT_URI, null, null, null, null);
			try {
				// Only the first row is read; an empty table leaves every cached field untouched.
				if (cursor != null && cursor.moveToFirst()) {
					mAction = cursor.getString(cursor
							.getColumnIndex("action"));
					mAudioId = cursor.getLong(cursor
							.getColumnIndex("_id"));
					mArtistName = cursor.getString(cursor
							.getColumnIndex("artistName"));
					mAlbumName = cursor.getString(cursor
							.getColumnIndex("albumName"));
					mTitle = cursor.getString(cursor
							.getColumnIndex("title"));
					// isPlaying is stored as an integer, and only 1 counts as playing.
					mIsPlaying = (cursor.getInt(cursor
						.getColumnIndex("isPlaying")) == 1);
					mMediaTotalNumber = cursor.getInt(cursor
							.getColumnIndex("mediaTotalNumber"));
					mMediaNumber = cursor.getInt(cursor
							.getColumnIndex("mediaNumber"));
					mPlayingTime = cursor.getLong(cursor
							.getColumnIndex("playingTime"));
					mPosition = cursor.getLong(cursor
							.getColumnIndex("position"));
					mRepeat = cursor.getInt(cursor
							.getColumnIndex("repeat"));
					mShuffle = cursor.getInt(cursor
							.getColumnIndex("shuffle"));

					/* Prepare an intent and pass it */
					Intent mediaIntent = new Intent(mAction);
					mediaIntent.putExtra("id", mAudioId);
					mediaIntent.putExtra("artist", mArtistName);
					mediaIntent.putExtra("album", mAlbumName);
					mediaIntent.putExtra("track", mTitle);
					mediaIntent.putExtra("playing", mIsPlaying);
					mediaIntent.putExtra("mediaCount", mMediaTotalNumber);
					mediaIntent.putExtra("listpos", mMediaNumber);
					mediaIntent.putExtra("trackLength", mPlayingTime);
					mediaIntent.putExtra("position", mPosition);
					mediaIntent.putExtra("repeat", mRepeat);
					mediaIntent.putExtra("shuffle", mShuffle);
					/* Handle action received */
					handleAction(mediaIntent);
				}
			} catch (IllegalStateException e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Passing null seeds empty strings, as onCreate does. An intent without any artist, album or
	 * track extra returns early and leaves both the list and the cached fields unchanged.
	 */
	private void populateElementList(Intent intent) {

		/* if intent is null, then this is called at onCreate() */
		if (intent == null) {
			Log.w("AvrcpService", "populateElementList(): intent is null");
			mArtistName = new String();
			mTitle = new String();
			mAlbumName = new String();
		} else {
			log("populateElementList(): " + intent.getExtras());
			if (intent.getStringExtra("artist") != null
					|| intent.getStringExtra("album") != null
					|| intent.getStringExtra("track") != null) {
				// The two sources "playing" and "playstate" are reconciled. If one reports false
				// while the other last reported true, mIsPlaying keeps its old value and
				// notUpdateStatus is set. An intent with neither extra also sets notUpdateStatus.
				boolean notUpdateStatus = false;

				if(intent.hasExtra("playing")) {
					mPlaying = intent.getBooleanExtra("playing", false);
					if(mPlaying == false && mPlaystate == true) {
						notUpdateStatus = true;
                    } else {
                        mIsPlaying = mPlaying;
                    }
				} else if(intent.hasExtra("playstate")) {
					mPlaystate = intent.getBooleanExtra("playstate", false);
					if(mPlaystate == false && mPlaying == true) {
						notUpdateStatus = true;
					} else {
						mIsPlaying = mPlaystate;
					}
				} else {
					notUpdateStatus = true;
				}

				// A playstatechanged intent refreshes metadata only when playback is confirmed and
				// the sources agree; other actions always refresh it. For example,
				// playstatechanged with playing=false returns here, and handleAction then still
				// runs its status logic.
				if(intent.getAction().equals("com.android.music.playstatechanged") && (mIsPlaying == false || notUpdateStatus == true)) {
					return;
				} else {
					// Missing extras fall back to 0 for numbers and null for strings.
					mAudioId = intent.getLongExtra("id", 0);
					mArtistName = intent.getStringExtra("artist");
					mAlbumName = intent.getStringExtra("album");
					mTitle = intent.getStringExtra("track");
					mMediaTotalNumber = intent.getIntExtra("mediaCount", 0);
					mMediaNumber = intent.getIntExtra("listpos", 0);
					mPlayingTime = intent.getLongExtra("trackLength", 0);
					mPosition = intent.getLongExtra("position", 0);
					mRepeat = intent.getIntExtra("repeat", 0);
					mShuffle = intent.getIntExtra("shuffle", 0);
				}
			} else {
				return;
			}
		}

		/* Parse intent into elements list */
		mElementAttrList = new ArrayList<ElementAttributeParcel>();

		/* Add artist to List */
		ElementAttributeParcel artistElement = new ElementAttributeParcel();

		artistElement.mAttr = 2;

		if (mArtistName != null) {
			// mLen is the byte count of getBytes() in the platform default charset, cast to short.
			// On Android that is UTF-8, so "Café" gives 5. A null name gives length 0 with a null
			// value.
			artistElement.mLen = (short) mArtistName.getBytes().length;
		} else {
			artistElement.mLen = 0;
		}

		artistElement.mValue = mArtistName;
		mElementAttrList.add(artistElement);

		/* Add title to List */
		ElementAttributeParcel titleElement = new ElementAttributeParcel();

		titleElement.mAttr = 1;

		if (mTitle != null) {
			titleElement.mLen = (short) mTitle.getBytes().length;
		} else {
			titleElement.mLen = 0;
        }

		titleElement.mValue = mTitle;
		mElementAttrList.add(titleElement);

		/* Add album name to List */
		ElementAttributeParcel albumNameElement = new ElementAttributeParcel();

		albumNameElement.mAttr = 3;

		if (mAlbumName != null) {
			albumNameElement.mLen = (short) mAlbumName.getBytes().length;
		} else {
			albumNameElement.mLen = 0;
		}

		albumNameElement.mValue = mAlbumName;
		mElementAttrList.add(albumNameElement);

		/* Add media number to List */
		ElementAttributeParcel mediaNumberElement = new ElementAttributeParcel();

		mediaNumberElement.mAttr = 4;
		// The text comes from the clamped number, but the length is 0 unless the raw number is
		// positive. For example, 0 gives value "0" with mLen 0, and 12 gives "12" with mLen 2.
		String mediaNumber = Integer.valueOf(
				checkValue(mMediaNumber)).toString();

		if (mMediaNumber > 0) {
			mediaNumberElement.mLen = (short) mediaNumber.length();
		} else {
			mediaNumberElement.mLen = 0;
		}

		mediaNumberElement.mValue = mediaNumber;
		mElementAttrList.add(mediaNumberElement);

		/* Add total number of media to List */
		ElementAttributeParcel mediaTotalNumberElement = new ElementAttributeParcel();

		mediaTotalNumberElement.mAttr = 5;
		String mediaTotalNumber = Integer.valueOf(
				checkValue(mMediaTotalNumber)).toString();

		if (mMediaTotalNumber > 0) {
			mediaTotalNumberElement.mLen = (short) mediaTotalNumber.length();
		} else {
			mediaTotalNumberElement.mLen = 0;
		}

		mediaTotalNumberElement.mValue = mediaTotalNumber;
		mElementAttrList.add(mediaTotalNumberElement);

		/* Add playing time to List */
		ElementAttributeParcel playingTimeElement = new ElementAttributeParcel();

		playingTimeElement.mAttr = 7;
		// Playing time is not clamped: -1 becomes the value "-1" with mLen 0.
		String playingTime = Long.valueOf(mPlayingTime).toString();

		if (mPlayingTime > 0) {
			playingTimeElement.mLen = (short) playingTime.length();
		} else {
			playingTimeElement.mLen = 0;
		}

		playingTimeElement.mValue = playingTime;
		mElementAttrList.add(playingTimeElement);
	}

	/**
	 * Each action branch changes mPlayStatus and usually sends playbackStatusChangeEvent only on a
	 * real change. The music.info branch is the exception and always sends. Failures from the
	 * proxy are printed and ignored.
	 */
	private void handleAction(Intent intent) {

		String action = intent.getAction();

		if (action != null) {
			log("handleAction(): " + "action = " + action + ", " +
					"mPlayStatus = " + mPlayStatus + ", " +
					"mRepeat = " + mRepeat + ", " +
					"mShuffle = " + mShuffle);

			if (action.equals("com.android.music.playbackcomplete")) {

				// Completion sends an event only if the status was not already stopped.
				if (mPlayStatus != 0) {
					try {
						mPlayStatus = 0;
						log("PlaybackStatusChanged = " + mPlayStatus);
						mAvrcpProxy.playbackStatusChangeEvent(mPlayStatus);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (action.equals("com.android.music.metachanged")) {

				// A track change event is sent on every metachanged intent, even when the id has
				// not changed. The id is cast to int and negatives are clamped to 0.
				populateElementList(intent);

				try {
					mActualTrack = getAudioId();
					mAvrcpProxy.trackChangeEvent(mActualTrack);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// From stopped, the status moves to 1 only if isPlaying(). Otherwise it stays 0,
				// but the event is still sent.
				if (mPlayStatus == 0) {
					if (isPlaying()) {
						mPlayStatus = 1;
					}

					try {
						log("PlaybackStatusChanged = " + mPlayStatus);
						mAvrcpProxy.playbackStatusChangeEvent(mPlayStatus);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (action.equals("com.android.music.playstatechanged")) {

				boolean update = false;

				populateElementList(intent);

				// A held seek state (3 or 4) is kept and sent again. Otherwise playing maps to 1,
				// and not playing maps to 2, except that a stopped status stays 0.
				if(mPlayStatus == 3) {
					update = true;
				} else if(mPlayStatus == 4) {
					update = true;
				} else if (isPlaying()) {
					if (mPlayStatus != 1) {
						mPlayStatus = 1;
						update = true;
					}
				} else {
					if (mPlayStatus != 2 &&
						mPlayStatus != 0) {
						mPlayStatus = 2;
						update = true;
					}
				}

				if (update) {
					try {
						log("PlaybackStatusChanged = " + mPlayStatus);
						mAvrcpProxy.playbackStatusChangeEvent(mPlayStatus);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (action.equals("com.android.music.queuechanged")) {
				// Nothing to do for queue changes
			} else if (action
					.equals("android.bluetooth.a2dp.profile.action.PLAYING_STATE_CHANGED")) {

				// Both states default to 0, so an intent missing both extras is ignored.
				int prevState = intent.getIntExtra(
						BluetoothProfile.EXTRA_PREVIOUS_STATE, 0);
				int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
				boolean sendStatus = false;

				if (state != prevState) {
					// An A2DP playing report sets status 1 only when AudioManager also reports
					// active music. Any other state pauses, unless playback is stopped or already
					// paused.
					if (state == BluetoothA2dp.STATE_PLAYING) {
						if (mPlayStatus != 1 &&
							mAudioManager != null &&
							mAudioManager.isMusicActive()) {
							mPlayStatus = 1;
							sendStatus = true;
						}
					} else {
						if (mPlayStatus != 2 &&
							mPlayStatus != 0) {
							mPlayStatus = 2;
							sendStatus = true;
						}
					}

					if (sendStatus) try {
						log("PlaybackStatusChanged = " + mPlayStatus);
						mAvrcpProxy.playbackStatusChangeEvent(mPlayStatus);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (action
					.equals("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")) {

				int prevState = intent.getIntExtra(
						BluetoothProfile.EXTRA_PREVIOUS_STATE, -1);
				int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);

				if (state != prevState) {
					// While A2DP is disconnecting, only a playing status is downgraded to paused;
					// every other status is left alone.
					if (state == BluetoothProfile.STATE_DISCONNECTING) {
                        if (mPlayStatus == 1) {
                            mPlayStatus = 2;

                            try {
                                log("PlaybackStatusChanged = " + mPlayStatus);
                                mAvrcpProxy.playbackStatusChangeEvent(mPlayStatus);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
					}
				}
			} else if (action
					.equals("com.android.music.settingchanged")) {

				// Player-side codes are stored first, then sent to the proxy converted by
				// getShuffleMode and getRepeatMode.
				mShuffle = intent.getIntExtra("shuffle", 0);
				mRepeat = intent.getIntExtra("repeat", 0);

				try {
					mAvrcpProxy.applicationSettingsChangeEvent((byte) getShuffleMode(),
							(byte) getRepeatMode());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (action
					.equals("com.sec.android.app.music.info")) {
				String cmd = intent.getStringExtra("command");

				if (cmd.equals("fastforward_down")) {
					// The status from before the seek is saved only once. For example, playing (1)
					// then fastforward_down saves 1 and sets 3; a rewind_down while still held
					// sets 4 but keeps the saved 1.
					if (mPrevPlayStatus == -1) {
						mPrevPlayStatus = mPlayStatus;
						log("Save prevPlayStatus: " + mPrevPlayStatus);
					}
					mPlayStatus = 3;
				} else if (cmd.equals("fastforward_up")) {
					if (mPrevPlayStatus != -1) {
						// On release the saved status is restored and the slot is reset to -1, so
						// the next press saves again. A release with nothing saved leaves the
						// status unchanged.
						mPlayStatus = mPrevPlayStatus;
						log("Restore prevPlayStatus, PlaybackStatusChanged = " + mPlayStatus);
						mPrevPlayStatus = -1;
					}
				} else if (cmd.equals("rewind_down")) {
					if (mPrevPlayStatus == -1) {
						mPrevPlayStatus = mPlayStatus;
						log("Save prevPlayStatus: " + mPrevPlayStatus);
					}
					mPlayStatus = 4;
				} else if (cmd.equals("rewind_up")) {
					if (mPrevPlayStatus != -1) {
						mPlayStatus = mPrevPlayStatus;
						log("Restore prevPlayStatus, PlaybackStatusChanged = " + mPlayStatus);
						mPrevPlayStatus = -1;
					}
				}

				// The event is sent after every info command, including unrecognised ones.
				try {
					log("PlaybackStatusChanged = " + mPlayStatus);
					mAvrcpProxy.playbackStatusChangeEvent(mPlayStatus);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The parcel carries the clamped track length, -1 as the position and the current mPlayStatus.
	 * The method returns null if building it throws.
	 */
	private PlayStatusParcel getPlayStatus() {
		PlayStatusParcel playStatus = null;
		/* Play position is not supported */
		int playPosNotSupported = -1;

		try {
			playStatus = new PlayStatusParcel((int) getTrackLength(),
					playPosNotSupported,	mPlayStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return playStatus;
	}

	public SupportedEventsParcel getSupportedEvents() {
		// A new default parcel is returned on every call.
		return new SupportedEventsParcel();
	}

	public ElementAttributeParcel[] getElementAttributes() {
		ElementAttributeParcel elements[] = null;
		int attrCount = 0;

		if(mElementAttrList != null) {
			attrCount = mElementAttrList.size();

			// For a blacklisted carkit, the media number, total count and playing time entries (4,
			// 5, 7) are removed from the stored list itself. They stay removed until the next
			// populateElementList run. The loop walks backwards so that removals do not shift
			// entries it has yet to visit.
			if(BluetoothA2DPSinkInfo.getInstance().isBlackListCarkit()) {
				log("getElementAttributes attrCount = "+attrCount);
				/* Drop track number, total tracks and playing time for blacklisted carkits */
				for(int i = (attrCount - 1); i >= 0; i--) {
					log("mElementAttrList.get().mAttr = "+mElementAttrList.get(i).mAttr);
					if(mElementAttrList.get(i).mAttr == 4 ||
						mElementAttrList.get(i).mAttr == 5 ||
						mElementAttrList.get(i).mAttr == 7) {
						mElementAttrList.remove(i);
						attrCount--;
					}
				}
			}

			// The result is null when the list is null or ends up empty.
			if(attrCount > 0) {
				elements = new ElementAttributeParcel[attrCount];
				elements = mElementAttrList.toArray(elements);
			}
		}
		return elements;
	}

	/** This api is used for all the settings-related commands,
	 *  can be passed as Shuffle/ Repeat mask */
	public PlayerSettingsParcel listPlayerSettingAttrs() {
		return mPlayerSettings;
	}

	public PlayerSettingsParcel listPlayerSettingVals(
			byte attr) {
		// getAvailable is called on the shared parcel, and that same object is returned.
		mPlayerSettings.getAvailable(attr);
		return mPlayerSettings;
	}

	public PlayerSettingsParcel getPlayerSettingVal() {
		try {
			// The current mapped shuffle and repeat values are written into the shared parcel
			// before it is returned.
			mPlayerSettings.getCurrent(getShuffleMode(),
					getRepeatMode());
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return mPlayerSettings;
	}

	/* It takes attributeID and value as argument and sets the appropriate
	 * player settings value */
	public void setPlayerSettingVal(byte attribute, byte value) {
		/* Each attribute is stored in its own slot, as they may be updated
		 * asynchronously */
		if (attribute == 2) {
			// Attribute 2 goes into slot 0 and attribute 3 into slot 1; any other id is ignored.
			// Values are only staged here and take effect in updatePlayerSettingVals.
			mPlayerSettings.mCurVal[0] = value;
		} else if (attribute == 3) {
			mPlayerSettings.mCurVal[1] = value;
		}
	}

	/* Method for updating current settings maintained */
	public boolean updatePlayerSettingVals() {
		boolean status = false;

		try {
			// When checkRange fails, nothing is applied and false is returned. On success, the
			// setters update mShuffle/mRepeat and mShuffleValue/mRepeatValue before the broadcast
			// reads them.
			status = mPlayerSettings.checkRange();
			if (status) {
				setShuffleMode(mPlayerSettings.getShuffle());
				setRepeatMode(mPlayerSettings.getRepeat());

				Intent intent = new Intent("com.android.music.settingchanged");
				intent.putExtra("repeat", mRepeatValue);
				intent.putExtra("shuffle", mShuffleValue);
				this.sendStickyBroadcast(intent);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return status;
	}

	private boolean isPlaying() {
		return mIsPlaying;
	}

	private long getTrackLength() {
		// The long is cast to int before clamping. A length above Integer.MAX_VALUE wraps first,
		// and a result that turns negative becomes 0.
		return checkValue((int) mPlayingTime);
	}

	private long getAudioId() {
		return checkValue((int) mAudioId);
	}

	/**
	 * Player-side codes map to proxy values: 1 becomes 2, 2 becomes 3, and 0 or any unknown code
	 * becomes 1. setShuffleMode is the inverse.
	 */
	private int getShuffleMode() {
		int shuffle;

		switch(mShuffle) {
			case PLAYER_SHUFFLE_NORMAL	: shuffle = 2;
										  break;
			case PLAYER_SHUFFLE_AUTO	: shuffle = 3;
										  break;
			default						: shuffle = 1;
		}
		return shuffle;
	}

	/**
	 * Proxy value 2 becomes 1 and 3 becomes 2; anything else becomes 0. Both the broadcast field
	 * and mShuffle are updated.
	 */
	private void setShuffleMode(int shuffle) throws RemoteException {

		switch (shuffle) {
			case 2:	mShuffleValue = PLAYER_SHUFFLE_NORMAL;
														break;
			case 3: mShuffleValue = PLAYER_SHUFFLE_AUTO;
														   break;
			default:									mShuffleValue = PLAYER_SHUFFLE_NONE;
		}

		mShuffle = mShuffleValue;
	}

	private int getRepeatMode() throws RemoteException {
		int repeat;

		// Mapping: 1 becomes 2, 2 becomes 3, and anything else becomes 1.
		switch(mRepeat) {
			case PLAYER_REPEAT_CURRENT	: repeat = 2;
										  break;
			case PLAYER_REPEAT_ALL		: repeat = 3;
										  break;
			default						: repeat = 1;
		}
		return repeat;
	}

	private void setRepeatMode(int repeat) throws RemoteException {

		// Proxy values 3 and 4 both become 2 and value 2 becomes 1; anything else becomes 0. Both
		// mRepeatValue and mRepeat are set.
		switch (repeat) {
			case 2:	mRepeatValue = PLAYER_REPEAT_CURRENT;
														break;
			case 3: mRepeatValue = PLAYER_REPEAT_ALL;
														  break;
			case 4: mRepeatValue = PLAYER_REPEAT_ALL; //Handle it as all
														  break;
			default: 									mRepeatValue = PLAYER_REPEAT_NONE;
		}

		mRepeat = mRepeatValue;
	}

	private int checkValue(int in) {
		// Negative inputs become 0, for example -5 gives 0 and 7 stays 7.
		return (in < 0) ? 0 : in;
	}

	/* Simple logging wrapper */
	private static void log(String msg) {
		if (DEBUG) {
			Log.d("AvrcpService", msg);
		}
	}

	/**
	 * The inner class lets native callbacks reach the service's private state. Each method logs
	 * the call and delegates to the service method of the same name.
	 */
	private class AvrcpProxyTunnel extends AvrcpProxy {

		public AvrcpProxyTunnel() {
		}

		public PlayStatusParcel getPlayStatus() {
			log("AvrcpProxyTunnel - getPlayStatus()");

			return AvrcpService.this.getPlayStatus();
		}

		public SupportedEventsParcel getSupportedEvents() {
			log("AvrcpProxyTunnel - getSupportedEvents()");

			return AvrcpService.this.getSupportedEvents();
		}

		public ElementAttributeParcel[] getElementAttributes() {
			log("AvrcpProxyTunnel - getElementAttributes()");

			return AvrcpService.this.getElementAttributes();
		}

		/** This api is used for all the settings-related commands,
		 *  can be passed as Shuffle/ Repeat When Called remotely */
		public PlayerSettingsParcel listPlayerSettingAttrs() {
			log("AvrcpProxyTunnel - listPlayerSettingAttrs()");

			return AvrcpService.this.listPlayerSettingAttrs();
		}

		/** Called remotely */
		public PlayerSettingsParcel listPlayerSettingVals(
				byte attrId) {
			log("AvrcpProxyTunnel - listPlayerSettingVals()");

			return AvrcpService.this.listPlayerSettingVals(attrId);
		}

		/** Called remotely */
		public PlayerSettingsParcel getPlayerSettingVal() {
			log("AvrcpProxyTunnel - getPlayerSettingVal()");

			return AvrcpService.this.getPlayerSettingVal();
		}

		/** It takes attributeID and value as argument and sets the appropriate
		 *  player settings value, Called remotely */
		public void setPlayerSettingVal(byte attribute, byte value) {
			log("AvrcpProxyTunnel - setPlayerSettingVal()");

			AvrcpService.this.setPlayerSettingVal(attribute, value);
		}

		/** Method for updating current settings maintained, Called remotely */
		public boolean updatePlayerSettingVals() {
			log("AvrcpProxyTunnel - updatePlayerSettingVals()");

			return AvrcpService.this.updatePlayerSettingVals();
		}
	}
}
