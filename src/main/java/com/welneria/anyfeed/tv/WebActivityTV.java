/*
 * Hosts a single page for one story. onCreate reads the url and mode extras, opens the page store
 * and records once whether a network is up. It then fills a one-page pager whose fragment is
 * WebFragment when mode is 0 and WebOfflineFragment otherwise. The activity publishes itself in a
 * static field so those fragments can reach its store and connection flag, which makes onCreate a
 * prerequisite for them.
 */
package com.welneria.anyfeed.tv;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.welneria.anyfeed.R;
import com.welneria.anyfeed.WebOfflineFragment;
import com.welneria.anyfeed.database.PagesDAL;

public class WebActivityTV extends ActionBarActivity {

	ViewPager viewPager;
	PagerSlidingTabStrip tabs;
	android.support.v4.view.PagerAdapter pagerAdapter;

	/**
	 * Empty until onCreate reads the extra, then handed unchanged to the page fragment.
	 */
	String url = "";
	/**
	 * Chooses the fragment type in getItem: 0 gives the live WebFragment, and any other value
	 * gives the offline one.
	 */
	public int mode = 0;
	/**
	 * Set in onCreate; WebFragment reads pagesDAL and isConected through it, so it points at the
	 * most recently created activity.
	 */
	public static WebActivityTV instance = null;
	public PagesDAL pagesDAL;
	/**
	 * Sampled once in onCreate and not refreshed when the network changes later.
	 */
	public Boolean isConected = false;
	int color = 0;

	@SuppressWarnings({ "deprecation", "unused" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		// A missing extras bundle makes getExtras() null. The exception is swallowed and url stays
		// empty, just as mode stays 0 below.
		try {
			url = getIntent().getExtras().getString("url");
		} catch (Exception e) {

		}
		pagesDAL = new PagesDAL(this);
		try {
			mode = getIntent().getExtras().getInt("mode");
		} catch (Exception e) {

		}
		color = getResources().getColor(R.color.app_color);
		// Must be set before the pager adds its fragment, since WebFragment dereferences it in
		// onStart.
		instance = this;
		viewPager = (ViewPager) findViewById(R.id.pager);
		if (isRtl())
			viewPager.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		pagerAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// The strip stays hidden, as the pager has only one page to switch between.
		tabs.setVisibility(View.GONE);
		tabs.setViewPager(viewPager);
		tabs.setBackground(viewPager.getBackground());
		tabs.setTextColor(color);
		tabs.setIndicatorColor(Color.parseColor("#00000000"));
		tabs.setDividerColor(Color.parseColor("#00000000"));
		// Replaces the transparent indicator set above, so the indicator ends up in the app color.
		tabs.setIndicatorColor(color);
		tabs.setUnderlineColor(Color.parseColor("#00000000"));
		tabs.setUnderlineHeight(5);
		isConected = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null NetworkInfo means there is no active network.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			Log.i("NewsList", "Internet Connection found.");
			isConected = true;
		} else {
			Log.i("NewsList", "Internet Connection not found.");
			isConected = false;
		}

	}

	// Right-to-left layout is never applied
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private Boolean isRtl() {
		return false;
	}

	/**
	 * On Lollipop and later, tags the recents entry with the app name, icon and the given color,
	 * then tints the status bar a darker shade. Older versions are left untouched.
	 */
	public void setstatuscolor(Activity activity, final int COLOR) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			try {
				activity.setTaskDescription(new ActivityManager.TaskDescription(
						getResources().getString(R.string.app_name),
						BitmapFactory.decodeResource(activity.getResources(),
								R.drawable.ic_launcher), COLOR));
			} catch (Exception ex) {
			}
			try {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				int old_color = COLOR;
				int percent = 80;
				// Status bar uses the color darkened to 80%
				int old_R = (percent * (0x000000ff & old_color >> 16)) / 100;
				int old_G = (percent * (0x000000ff & old_color >> 8)) / 100;
				int old_B = (percent * (0x000000ff & old_color >> 0)) / 100;
				activity.getWindow().setStatusBarColor(
						Color.rgb(old_R, old_G, old_B));
			} catch (Exception e) {
				// If darkening fails, the raw color goes to both the status bar and the navigation
				// bar.
				activity.getWindow().setStatusBarColor(COLOR);

				activity.getWindow().setNavigationBarColor(COLOR);
			}
		}

	}

	public void toaster(Object msg) {
		Toast.makeText(getApplicationContext(), String.valueOf(msg),
				Toast.LENGTH_LONG).show();
	}

	public class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {

			super(fm);

		}

		@Override
		public Fragment getItem(int position) {

			Fragment fragment = null;
			if (mode == 0) {
				fragment = new WebFragment();
				Bundle args = new Bundle();
				args.putInt("pos", position);
				args.putString("url", url);
				fragment.setArguments(args);
			} else {

				fragment = new WebOfflineFragment();
				Bundle args = new Bundle();
				args.putInt("pos", position);
				args.putString("url", url);
				fragment.setArguments(args);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Both modes show exactly one page, so getItem is only asked for position 0.
			if (mode == 0) {
				return 1;
			} else {
				return 1;
			}

		}

		@Override
		public CharSequence getPageTitle(int pos) {
			// Any position other than 0 gets the web_smart title.
			if (pos == 0) {
				return getResources().getString(R.string.web_complete);
			} else {
				return getResources().getString(R.string.web_smart);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super has finished the activity, so this exit animation replaces the default
		// one.
		overridePendingTransition(R.anim.slide_out_1, R.anim.slide_out_2);
	}
}
