/*
 * Inflates the news layout and fills its pager with an adapter belonging to the hosting activity.
 * The cast means this fragment only works inside StandbyActivity; any other host throws
 * ClassCastException.
 */
package com.cmcc.arteryPhone.alarmClock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcc.arteryPhone.StandbyActivity;
import com.cmcc.phone.R;

/**
 * 首页的图片轮播：翻页显示StandbyActivity准备好的图片。
 */
public class NewsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		ViewPager pager = (ViewPager) view.findViewById(R.id.viewpager_layout);
		StandbyActivity activity = (StandbyActivity) getActivity();
		// StandbyPagerAdapter is an inner class of the activity, so it has to be created through
		// that activity instance.
		pager.setAdapter(activity.new StandbyPagerAdapter());
		// 在图片上左右滑动是翻页，不打开侧边菜单
		activity.getResideMenu().addIgnoredView(pager);
		return view;
	}
}
