/*
 * User header for the side menu. It inflates the info layout into a horizontal, vertically centred
 * row and fills in the icon and name once. It keeps the level view so that setDengJi can change
 * the level text later.
 */
package com.cmcc.arteryPhone.ResideMenu;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.phone.R;

/**
 * 侧边菜单顶部的用户信息：头像、名称和等级。
 */
public class ResideMenuInfo extends LinearLayout {

	private TextView mDengJi;

	public ResideMenuInfo(Context context, int icon, String name, String dengJi) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(0, 0, 0, 30);
		LayoutInflater.from(context).inflate(R.layout.residemenu_info, this);
		((ImageView) findViewById(R.id.image_icon)).setImageResource(icon);
		((TextView) findViewById(R.id.tv_username)).setText(name);
		mDengJi = (TextView) findViewById(R.id.tv_dengji);
		setDengJi(dengJi);
	}

	public void setDengJi(String dengJi) {
		mDengJi.setText(dengJi);
	}
}
