/*
 * Crops a chosen head image. The file path arrives in the IMAGE_DATE_KEY extra, is decoded to a
 * bitmap and is shown in ClipImageLayout. The OK button and the clip menu action both call
 * headIconClip, which saves the clipped bitmap as userHead.jpg in the external app folder. It then
 * opens UserInfoEditActivity with that path under the same key and finishes. Cancel just finishes
 * and saves nothing.
 */
package com.cmcc.arteryPhone.userInfoManage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.cmcc.arteryPhone.ClipImage.View.ClipImageLayout;
import com.cmcc.arteryPhone.FragmentActivityBase;
import com.cmcc.arteryPhone.generic.ArFolder;
import com.cmcc.arteryPhone.generic.ArteryGenericTool;
import com.cmcc.phone.R;

import java.io.File;

public class UserHeadClipActivity extends FragmentActivityBase {

	/**
	 * The same key carries the source path in and the saved file path out.
	 */
	public static final String IMAGE_DATE_KEY = "image_data";
	public static final String HEAD_ICON_NAME = "userHead.jpg";

	public static final String TAG = "UserHeadClipActivity";
	private ClipImageLayout mClipImageLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_head_icon_clip);
		String headIcon = getIntent().getStringExtra(IMAGE_DATE_KEY);
		// BitmapFactory.decodeFile returns null when the path is missing or the file is not a
		// decodable image.
		Bitmap bitmap = BitmapFactory.decodeFile(headIcon, null);

		mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);

		Drawable drawable = new BitmapDrawable(bitmap);
		mClipImageLayout.setClipImageDrawable(drawable);

		setImageButtonListener();
	}

	private void setImageButtonListener() {
		findViewById(R.id.clip_cancel_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		findViewById(R.id.clip_ok_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						headIconClip();
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_image_clip, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.id_action_clip:
			headIconClip();
			break;

		default:
			break;
		}

		// The clip action is handled above, and the call still returns the superclass result.
		return super.onOptionsItemSelected(item);
	}

	private void headIconClip() {
		Bitmap bitmap = mClipImageLayout.clip();
		// Because the file name is fixed, each clip overwrites the previous head image.
		String fileName = ArFolder.mExternalcmccFolder.getAbsolutePath() + File.separator + HEAD_ICON_NAME;
		ArteryGenericTool.saveHeadIconFile(fileName, bitmap);
		Intent intent = new Intent(UserHeadClipActivity.this, UserInfoEditActivity.class);
		intent.putExtra(IMAGE_DATE_KEY, fileName);
		startActivity(intent);
		finish();
	}

}
