/*
 * Walks the app's launch path in Robolectric. Each launcher activity found by a package-scoped
 * MAIN/LAUNCHER query is built, its visible texts are printed and its decor view is drawn into a
 * PNG. Then the activity it starts is followed, up to four screens per launcher. PNG files are
 * named by activity class, so a repeated class overwrites its earlier picture.
 */
package com.cmcc.arteryPhone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host: the back-end stand-in on a free loopback port, then each launcher
 * activity of the manifest; follows the screens each one opens, prints each screen (activity and
 * visible texts) and writes a PNG of it under target/screens. Run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		System.out.println("server: " + TestServer.get().getBaseUrl());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		File dir = new File("target/screens");
		dir.mkdirs();
		for (ResolveInfo launcher : launchers) {
			Intent next = new Intent(main).setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
			// Ends early when a screen starts nothing, because next is then null.
			for (int step = 0; next != null && step < 4; step++) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				Activity activity = Robolectric.buildActivity(type, next).setup().get();
				// Runs posted main-thread work so the texts and the picture show the settled
				// screen.
				ShadowLooper.idleMainLooper();
				View root = activity.getWindow().getDecorView();
				StringBuilder texts = new StringBuilder();
				collectTexts(root, texts);
				System.out.println("screen: " + type.getSimpleName() + texts);
				// At least 1 px each way, because Bitmap.createBitmap rejects a zero size when the
				// decor view has not been laid out.
				Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(shot));
				try (FileOutputStream out = new FileOutputStream(new File(dir, type.getSimpleName() + ".png"))) {
					shot.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				// Advances the looper clock five seconds so that delayed starts are posted before
				// the next started activity is read.
				ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
				next = shadowOf(activity).getNextStartedActivity();
			}
		}
	}

	/**
	 * Walks the views depth first. isShown also checks ancestors, so hidden subtrees are skipped.
	 * Each non-empty TextView, subclasses included, adds " | " and its text.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
