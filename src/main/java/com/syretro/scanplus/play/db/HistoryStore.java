/*
 * Creates the single history table the first time history.db is opened. AppPrefs reads and writes
 * its rows.
 */
package com.syretro.scanplus.play.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The scan history database: one table of texts, each stored once, with the time it was saved.
 */
public class HistoryStore extends SQLiteOpenHelper {

	public static final String TABLE = "history";

	public HistoryStore(Context context) {
		super(context, "history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The UNIQUE content column is what makes a repeated text fail to insert. time holds epoch
		// milliseconds.
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT UNIQUE, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
