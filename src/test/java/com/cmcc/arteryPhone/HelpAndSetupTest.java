/*
 * Drives the help and setup screens and the update-check task against the shared TestServer. The
 * setup test registers an update file on the server and restores the no-update state in finally.
 * Tests that run afterwards therefore see no update, whatever their order.
 */
package com.cmcc.arteryPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceFragment;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cmcc.arteryPhone.ServiceUtility.ServiceAsyncTask.AsyncGetApkInfoTask;
import com.cmcc.arteryPhone.ServiceUtility.ServiceAsyncTask.ServiceApkInfo;
import com.cmcc.phone.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The help and setup screens of the home screen's side menu. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndSetupTest {

	@Test
	public void helpShowsTheUsagePictures() {
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		Gallery gallery = (Gallery) help.findViewById(R.id.gallery1);
		// The drawables the gallery must show, in page order.
		int[] pictures = { R.drawable.main_menu_teach1, R.drawable.help, R.drawable.help7, R.drawable.help8 };
		assertEquals(pictures.length, gallery.getCount());
		for (int i = 0; i < pictures.length; i++) {
			// A null convertView makes the adapter build a fresh view for each position.
			ImageView page = (ImageView) gallery.getAdapter().getView(i, null, gallery);
			assertEquals(pictures[i], shadowOf(page.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void setupShowsVersionAndSaysWhenNoUpdateIsNeeded() throws Exception {
		File apk = File.createTempFile("artery", ".apk");
		Files.write(apk.toPath(), new byte[] { 'P', 'K' });
		// The version summary checked below must equal the last argument given here.
		TestServer.get().setApk(apk, 1, "1.0");
		try {
			SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
			PreferenceFragment prefs = (PreferenceFragment) setup.getFragmentManager()
					.findFragmentById(R.id.main_fragment);
			assertEquals("1.0", prefs.findPreference("version").getSummary());
			// Taps position 1 of the preference list, which starts the update check whose toast is
			// awaited next.
			prefs.getPreferenceScreen().onItemClick(null, null, 1, 0);
			TestUser.waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		} finally {
			TestServer.get().setApk(new File("none.apk"), 0, "0");
		}
	}

	@Test
	public void updateCheckReportsAFailureOnTheMainThread() throws Exception {
		TestServer.get().setApk(new File("none.apk"), 0, "0"); // no update on the server: it answers 404
		// An array lets the anonymous callback store a result; null means the callback has not run
		// yet.
		Boolean[] onMain = new Boolean[1];
		new AsyncGetApkInfoTask(RuntimeEnvironment.getApplication(), new AsyncGetApkInfoTask.AsyncGetApkInfoIfc() {
			@Override
			public void onGetApkInfoSuccess(ServiceApkInfo service) {
			}

			@Override
			public void onGetApkInfoFailed(Exception e) {
				onMain[0] = Looper.myLooper() == Looper.getMainLooper();
			}
		}).execute();
		// Waits until the failure callback has run before checking which thread it ran on.
		TestUser.waitFor(() -> onMain[0] != null);
		assertTrue(onMain[0]);
	}
}
