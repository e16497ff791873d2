/*
 * Static helpers the screens share: manifest meta-data, toasts, request bodies for the server,
 * history export to a spreadsheet, images, home-screen shortcuts and small view utilities. Most of
 * them reach the app context through App.instance, so they need it set.
 */
package com.syretro.scanplus.play.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.syretro.scanplus.play.AdIds;
import com.syretro.scanplus.play.App;
import com.syretro.scanplus.play.R;
import com.syretro.scanplus.play.activity.LauncherNextActivity;
import com.syretro.scanplus.play.model.HistoryItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class Utils {

	/** A value of the manifest's application meta-data, or def. */
	public static String getMetaData(String name, String def) {
		try {
			Bundle metaData = App.instance.getPackageManager().getApplicationInfo(App.instance.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// A missing meta-data bundle or key gives def. A number in the manifest comes back as
			// its digits.
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? def : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return def;
		}
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isUrl(String text) {
		// matches() needs the whole text to be an address, so an address with words around it is
		// not recognised.
		return text != null && Patterns.WEB_URL.matcher(text).matches();
	}

	public static boolean isWifiConfig(String text) {
		// The prefix check is case-sensitive, so a lowercase wifi: prefix is not taken as a Wi-Fi
		// code.
		return text != null && text.startsWith("WIFI:");
	}

	public static void showToast(int textRes) {
		showToast(App.instance.getString(textRes));
	}

	public static void showToast(String text) {
		Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show();
	}

	public static RequestBody toRequestBody(JSONObject object) {
		return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
	}

	/** The JSON, AES-encrypted with the MD5 of AdIds.secretKey as key, in Base64. */
	public static RequestBody encrypt(JSONObject object) throws Exception {
		SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(AdIds.secretKey.getBytes("UTF-8")), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// NO_WRAP keeps the Base64 on one line, and the body is sent as text/plain rather than as
		// JSON.
		String text = Base64.encodeToString(cipher.doFinal(object.toString().getBytes("UTF-8")), Base64.NO_WRAP);
		return RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), text);
	}

	/** Writes the entries to an xls file under external storage's .scanplus folder: its path, or null. */
	public static String exportHistory(List<HistoryItem> items) {
		if (items == null || items.isEmpty()) {
			return null;
		}
		try {
			// The name comes from AppPrefs.getFileName, so each export makes a new file rather
			// than overwriting an earlier one.
			File file = new File(new File(Environment.getExternalStorageDirectory(), ".scanplus"), AppPrefs.getFileName() + ".xls");
			file.getParentFile().mkdirs();
			WritableWorkbook workbook = Workbook.createWorkbook(file);
			WritableSheet sheet = workbook.createSheet("history", 0);
			// One row per item, with no header: column 0 holds the text and column 1 the time
			// through Date.toString in the device's time zone.
			for (int i = 0; i < items.size(); i++) {
				sheet.addCell(new Label(0, i, items.get(i).getContent()));
				sheet.addCell(new Label(1, i, new Date(items.get(i).getTime()).toString()));
			}
			// write must come before close for the cells to reach the file. Any exception along
			// the way returns null.
			workbook.write();
			workbook.close();
			return file.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void vibrate(Context context) {
		((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
	}

	public static Bitmap loadBitmap(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				// decodeStream gives null for data it cannot decode, and any exception while
				// opening the Uri also returns null.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Removes the app's shortcut, so that createShortcut doesn't stack a second one. */
	public static void prepareShortcut(Activity activity) {
		// Uses the same launch intent as createShortcut, so the launcher can match the existing
		// shortcut named after the app and remove it.
		activity.sendBroadcast(shortcut(activity, "com.android.launcher.action.UNINSTALL_SHORTCUT", activity.getString(R.string.app_name)));
	}

	/** Puts a shortcut to LauncherNextActivity on the home screen. */
	public static void createShortcut(Context context, String name) {
		context.sendBroadcast(shortcut(context, "com.android.launcher.action.INSTALL_SHORTCUT", name)
				.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher)));
	}

	private static Intent shortcut(Context context, String action, String name) {
		Intent launch = new Intent(context, LauncherNextActivity.class).setAction(Intent.ACTION_MAIN);
		// A duplicate extra of false asks the launcher not to add a second shortcut with the same
		// name.
		return new Intent(action).putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch)
				.putExtra(Intent.EXTRA_SHORTCUT_NAME, name).putExtra("duplicate", false);
	}

	/** The picture an ImageView shows, or null when it shows none. */
	public static Bitmap getBitmapFromView(View view) {
		// Anything other than an ImageView showing a bitmap drawable, such as a vector drawable,
		// gives null.
		Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality of 100 has no effect. An existing file is
			// overwritten.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	public static void shareImage(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		context.startActivity(intent);
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (view != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
