/*
 * Keeps the app's settings in the private app_prefs preferences and its scan history in the
 * HistoryStore table. Preference writes go through apply, so they reach disk later while reads in
 * the process see them at once. History calls run straight on the writable database on the
 * caller's thread.
 */
package com.syretro.scanplus.play.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syretro.scanplus.play.App;
import com.syretro.scanplus.play.db.HistoryStore;
import com.syretro.scanplus.play.model.HistoryItem;
import com.syretro.scanplus.play.model.Subscription;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's stored state: the scan history (through HistoryStore) and its preferences.
 */
public class AppPrefs {

	private static SharedPreferences prefs() {
		return App.instance.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
	}

	/** Keeps the app's ids: appId, appPkgName, gId, androidId. */
	public static void saveAppInfo(ContentValues values) {
		save(values);
	}

	/** Keeps the channel config's card-pay offer: must_pay, paykey, buy_tip1, buy_tip2. */
	public static void saveCardPay(ContentValues values) {
		save(values);
	}

	/**
	 * Integers stay integers so that getInt can read them back. A null value removes the key, and
	 * any other type is saved as its text, so a Long 5 comes back from getString as 5.
	 */
	private static void save(ContentValues values) {
		SharedPreferences.Editor editor = prefs().edit();
		for (Map.Entry<String, Object> entry : values.valueSet()) {
			Object value = entry.getValue();
			if (value instanceof Integer) {
				editor.putInt(entry.getKey(), (Integer) value);
			} else if (value == null) {
				editor.remove(entry.getKey());
			} else {
				editor.putString(entry.getKey(), value.toString());
			}
		}
		editor.apply();
	}

	/** A text that saveCardPay or saveAppInfo stored, or null. */
	public static String getString(String key) {
		return prefs().getString(key, null);
	}

	public static Subscription getSubscription() {
		SharedPreferences prefs = prefs();
		// Missing keys give a null appId and token and 0 for status and searchLock. must_pay has
		// to be saved as an Integer, because getInt throws on a stored text.
		return new Subscription(prefs.getString("appId", null), prefs.getInt("status", 0),
				prefs.getInt("must_pay", 0), prefs.getString("token", null));
	}

	public static void setSubscriptionStatus(int status) {
		prefs().edit().putInt("status", status).apply();
	}

	/** Keeps the purchase token of a paid purchase. */
	public static void saveToken(String token) {
		prefs().edit().putString("token", token).apply();
	}

	/** The device id, or the Android id where the phone refuses it. */
	public static String getImei() {
		String imei = null;
		try {
			// getDeviceId can throw without the phone permission. The catch leaves imei null, so
			// the Android id is returned.
			imei = ((TelephonyManager) App.instance.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return TextUtils.isEmpty(imei) ? Utils.getAndroidId(App.instance) : imei;
	}

	/** A new file's name from the current time. */
	public static String getFileName() {
		// The name runs from the year down to the millisecond with US digits, so two calls in the
		// same millisecond give the same name.
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
	}

	/** Stores a text; true when it was new, false when it is empty or already stored. */
	public static boolean saveHistory(String content) {
		if (TextUtils.isEmpty(content)) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("content", content);
		values.put("time", System.currentTimeMillis());
		// A repeat of a stored text hits the UNIQUE column and is ignored with -1. Its row keeps
		// its first time and does not move up the list.
		return db().insertWithOnConflict(HistoryStore.TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
	}

	/** Newest first, limit entries from offset; -1, -1 gives all. */
	public static List<HistoryItem> queryHistory(int offset, int limit) {
		List<HistoryItem> items = new ArrayList<>();
		// _id breaks ties between texts saved in the same millisecond, so the later insert still
		// comes first. A limit of -1 means no limit in SQLite, and with an offset of -1 all 105
		// rows come back. With 105 rows, offset 100 and limit 100 give the oldest 5.
		Cursor cursor = db().rawQuery("SELECT _id, content, time FROM " + HistoryStore.TABLE + " ORDER BY time DESC, _id DESC LIMIT ? OFFSET ?",
				new String[]{String.valueOf(limit), String.valueOf(offset)});
		try {
			while (cursor.moveToNext()) {
				items.add(new HistoryItem(cursor.getLong(0), cursor.getString(1), cursor.getLong(2)));
			}
		} finally {
			cursor.close();
		}
		return items;
	}

	public static void deleteHistory(long id) {
		db().delete(HistoryStore.TABLE, "_id=?", new String[]{String.valueOf(id)});
	}

	/** Deletes the entries of that text, or all of them for null. */
	public static void clearHistory(String content) {
		// A null where clause deletes every row. Since content is unique, a text matches at most
		// one row.
		db().delete(HistoryStore.TABLE, content == null ? null : "content=?", content == null ? null : new String[]{content});
	}

	private static SQLiteDatabase db() {
		return App.getDbHelper().getWritableDatabase();
	}
}
