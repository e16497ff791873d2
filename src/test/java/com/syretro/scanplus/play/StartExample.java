/*
 * Runs the app from its launcher activity through at most two screens. Native graphics mode lets
 * views draw real pixels. After each screen is set up, the main looper advances in 50 ms steps
 * until the activity starts another one, and that intent opens the next screen. Each screen's
 * visible texts go to standard output, and its window is drawn into a bitmap.
 */
package com.syretro.scanplus.play;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import appserver.AppServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start with Robolectric as its host: the server stand-in runs, the manifest's launcher
 * activity opens, and each screen it reaches is printed and saved as target/screen-N.png.
 * Run it with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		AppServer.start(ApiPaths.BASE);
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The loop ends after screen 2, or when a screen starts nothing within its wait.
		for (int screen = 1; intent != null && screen <= 2; screen++) {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			intent = null;
			// Up to 200 steps of 50 ms give each screen 10 seconds of simulated time to move on.
			for (int i = 0; i < 200 && intent == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				intent = shadowOf(activity).getNextStartedActivity();
			}
			View root = activity.getWindow().getDecorView();
			StringBuilder texts = new StringBuilder();
			collectTexts(root, texts);
			System.out.println("screen " + screen + ": " + activity.getClass().getSimpleName() + texts);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/screen-" + screen + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		AppServer.stop();
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// A hidden or gone view skips its whole subtree, so texts under invisible containers are
		// left out. Buttons are TextViews, so their texts count too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collectTexts(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
