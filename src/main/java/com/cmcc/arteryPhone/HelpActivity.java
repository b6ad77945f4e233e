/*
 * Shows the help pictures in a horizontally swiped Gallery, whose adapter serves a fixed list of
 * drawable ids with one ImageView per position.
 */
package com.cmcc.arteryPhone;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cmcc.phone.R;

/**
 * 使用帮助：左右滑动查看使用说明图片。
 */
public class HelpActivity extends FragmentActivityBase {

	/**
	 * The order here is the page order. Adding an id adds a page with no other change, because
	 * both the count and the views read this array.
	 */
	private static final int[] HELP_IMAGES = { R.drawable.main_menu_teach1, R.drawable.help, R.drawable.help7,
			R.drawable.help8 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.menu_select_health_usage_item);
		setContentView(R.layout.activity_help);

		Gallery gallery = (Gallery) findViewById(R.id.gallery1);
		gallery.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return HELP_IMAGES.length;
			}

			@Override
			public Object getItem(int position) {
				return HELP_IMAGES[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view is reused as it is, and only its picture is replaced. New views
				// fill the gallery's height and keep the picture's aspect ratio through FIT_CENTER
				// and adjustViewBounds.
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(HelpActivity.this);
					image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
					image.setAdjustViewBounds(true);
				}
				image.setImageResource(HELP_IMAGES[position]);
				return image;
			}
		});
	}
}
