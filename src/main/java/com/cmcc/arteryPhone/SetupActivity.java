/*
 * Settings page hosting a preference fragment that shows the installed version name and an update
 * entry. Tapping update calls checkUpdate, which asks the server for the latest version. It then
 * either reuses DeviceActivityBase's upgrade prompt or shows a toast.
 */
package com.cmcc.arteryPhone;

import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.cmcc.arteryPhone.ServiceUtility.ServiceAsyncTask.AsyncGetApkInfoTask;
import com.cmcc.arteryPhone.ServiceUtility.ServiceAsyncTask.ServiceApkInfo;
import com.cmcc.phone.R;

/**
 * 设置：显示当前版本，手动检查更新。
 */
public class SetupActivity extends DeviceActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_select_setting_item);
		setContentView(R.layout.activity_setup);
		// After a recreation the fragment manager restores the fragment itself, so adding it only
		// on a fresh start avoids two copies.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().replace(R.id.main_fragment, new SetupFragment()).commit();
		}
	}

	/**
	 * 有新版本时走首页同样的升级流程(提示、下载、安装)，否则提示已是最新版本。
	 */
	private void checkUpdate() {
		new AsyncGetApkInfoTask(this, new AsyncGetApkInfoTask.AsyncGetApkInfoIfc() {
			@Override
			public void onGetApkInfoSuccess(ServiceApkInfo service) {
				if (service.apkVersionCode > getInstalledVersionCode()) {
					((ArteyApp) getApplication()).setIsShowUploadDialog(false);
					showApkUpdateDialog();
				} else {
					Toast.makeText(SetupActivity.this, R.string.apk_update_not_need_msg, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onGetApkInfoFailed(Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SetupActivity.this, R.string.error_intent_msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).execute();
	}

	public static class SetupFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.setup_prefs);
			// The cast requires this fragment to be hosted by SetupActivity. The keys "version"
			// and "update" must exist in setup_prefs, or findPreference returns null.
			final SetupActivity activity = (SetupActivity) getActivity();
			try {
				findPreference("version").setSummary(
						activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
			} catch (NameNotFoundException e) {
				// 无版本信息时不显示
			}
			findPreference("update").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					activity.checkUpdate();
					return true;
				}
			});
		}
	}
}
