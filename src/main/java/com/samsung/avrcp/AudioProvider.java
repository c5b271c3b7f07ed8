/*
 * Keeps the snapshot of the music player's last track and play state in one SQLite table:
 * BtAvrcpHandler deletes every row and inserts one, and AvrcpService counts the rows and reads
 * the first one back by column name.
 */
package com.samsung.avrcp;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class AudioProvider extends ContentProvider {

	/**
	 * Every method below ignores the URI it is given, so any path under this authority reaches the
	 * one audio table.
	 */
	public static final Uri CONTENT_URI =
			Uri.parse("content://com.samsung.avrcp.AudioProvider/audio");

	private static final String TABLE = "audio";

	/**
	 * SQLiteOpenHelper opens or creates the database file only on the first getReadableDatabase or
	 * getWritableDatabase call, so a schema error shows up at the first query or insert rather
	 * than in onCreate.
	 */
	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		mOpenHelper = new SQLiteOpenHelper(getContext(), "avrcp.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// _id INTEGER PRIMARY KEY aliases the rowid, so an insert that supplies _id stores
				// that value (the handler tests read the track id back from it), and an insert
				// without one gets the next rowid.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, action TEXT, "
						+ "artistName TEXT, albumName TEXT, title TEXT, isPlaying INTEGER, "
						+ "mediaTotalNumber INTEGER, mediaNumber INTEGER, playingTime INTEGER, "
						+ "position INTEGER, repeat INTEGER, shuffle INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// A null projection returns every column, and no grouping or having clause is applied.
		return mOpenHelper.getReadableDatabase().query(TABLE, projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		return (id < 0) ? null : ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection matches every row, which is how a caller empties the table before
		// writing the new snapshot.
		return mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().update(TABLE, values, selection,
				selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
