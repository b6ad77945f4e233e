/*
 * Shows the app's version name on an about screen, with a back button that simply finishes the
 * activity.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cmcc.phone.R;

public class AboutActivity extends UserInfoActivityBase {
	private TextView mBackButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before addViewOfActivity, or findViewById would find none of its
		// views.
		setContentView(R.layout.about_layout);
		addViewOfActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void addViewOfActivity() {

		mBackButton = (TextView) findViewById(R.id.bt_last);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView ver = (TextView) findViewById(R.id.info);
		ver.setText(getVersionCode(this));
	}

	/**
	 * Looks up this package's info; if the lookup throws, pi stays null and an empty string is
	 * shown instead of the version name.
	 */
	private  String getVersionCode(Context context) {
        PackageInfo pi = null;

        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
           
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return pi != null ? pi.versionName : "";
    }
}
