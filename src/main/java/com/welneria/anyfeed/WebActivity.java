/*
 * Shows one stored story for the url passed in the "url" extra: onCreate themes the task, status
 * bar, tab strip and a floating button from MainActivity.instance.color, then fills a ViewPager
 * whose adapter builds a single WebOfflineFragment. It publishes itself in the static instance and
 * sets isConected from the active network, and WebOfflineFragment reads that flag to choose how to
 * prune the html. The floating button opens the same url in a Custom Tab with a "Copy link" item
 * that broadcasts to CopyLinkReceiver. onCreate needs MainActivity.instance to be set beforehand.
 */
package com.welneria.anyfeed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.welneria.anyfeed.things.FloatingActionButton;

public class WebActivity extends ActionBarActivity {

	PagerSlidingTabStrip tabs;

	/**
	 * Static handle set in onCreate, through which WebOfflineFragment's background task reads
	 * isConected.
	 */
	public static WebActivity instance = null;

	android.support.v4.view.PagerAdapter pagerAdapter;
	ViewPager viewPager;

	String url = "";

	/**
	 * Starts false and is set from the network state in onCreate, before the adapter's fragment
	 * runs its task in onStart.
	 */
	Boolean isConected = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		try{
			// With no extras getExtras() gives null, and the exception is swallowed, so url stays
			// "".
			url  = getIntent().getExtras().getString("url");
		} catch (Exception e){

		}

		instance = this;

		setstatuscolor(this,MainActivity.instance.color);
		viewPager = (ViewPager) findViewById(R.id.pager);
		if (isRtl()) {
			viewPager.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		pagerAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		// Hidden because getCount reports one page, leaving nothing to switch between.
		tabs.setVisibility(View.GONE);
		tabs.setViewPager(viewPager);
		tabs.setBackground(viewPager.getBackground());
		tabs.setTextColor(MainActivity.instance.color);
		tabs.setIndicatorColor(Color.parseColor("#00000000"));
		tabs.setDividerColor(Color.parseColor("#00000000"));
		tabs.setIndicatorColor(MainActivity.instance.color);
		tabs.setUnderlineColor(Color.parseColor("#00000000"));
		tabs.setUnderlineHeight(5);


		// isRtl always returns false, so the button sits bottom-right.
		int gravity = Gravity.BOTTOM|Gravity.RIGHT;
		if(isRtl()){
			gravity = Gravity.BOTTOM|Gravity.LEFT;
		}
		final FloatingActionButton fabButton = new FloatingActionButton.Builder(this)
				.withDrawable(getResources().getDrawable(R.drawable.ic_chrome))
				.withButtonColor(MainActivity.instance.color)
				.withGravity(gravity)
				.withMargins(16, 16, 16, 16)
				.create();

		fabButton.setSoundEffectsEnabled(true);
		fabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent copyIntent = new Intent(MainActivity.instance, CopyLinkReceiver.class);
				String cpyText = "Copy link";
				// Request code 0 with FLAG_UPDATE_CURRENT makes repeated taps reuse one
				// PendingIntent instead of creating new ones.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.instance, 0, copyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				final CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
				intentBuilder.setToolbarColor(getResources().getColor(R.color.app_color));
				intentBuilder.setShowTitle(true);
				intentBuilder.setStartAnimations(WebActivity.this, R.anim.slide_in_right, R.anim.slide_out_right);
				intentBuilder.setExitAnimations(WebActivity.this, R.anim.slide_out_1, R.anim.slide_out_2);
				CustomTabsIntent customTabsIntent = intentBuilder.addMenuItem(cpyText,pendingIntent).build();
				customTabsIntent.launchUrl(MainActivity.instance, Uri.parse(url));
			}
		});


		isConected = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null with no network; a network still connecting counts as
		// connected.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			Log.i("NewsList", "Internet Connection found.");
			isConected = true;
		} else {
			Log.i("NewsList", "Internet Connection not found.");
			isConected = false;
		}
		if (!isConected) {
			viewPager.setCurrentItem(1);
		}



	}





	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private Boolean isRtl(){
		return false;
	}

	/**
	 * From Lollipop, sets the recents entry to the app name, launcher icon and color, and darkens
	 * the status bar to 80% of each channel with integer division, e.g. 0xFF3366CC gives r 51→40,
	 * g 102→81, b 204→163. If that fails, the status and navigation bars get the unmodified color;
	 * below Lollipop nothing changes.
	 */
	public void setstatuscolor(Activity activity, int color){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

			try {
				ActivityManager.TaskDescription taskDesc = new ActivityManager.TaskDescription(getResources().getString(R.string.app_name), BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher), color);
				activity.setTaskDescription(taskDesc);
			} catch (Exception e){

			}
			try {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				int r = (color >> 16) & 0xFF;
				int g = (color >> 8) & 0xFF;
				int b = (color >> 0) & 0xFF;
				r = r*80/100;
				g = g*80/100;
				b = b*80/100;
				activity.getWindow().setStatusBarColor(Color.rgb(r,g,b));
			}  catch (Exception e){
				activity.getWindow().setStatusBarColor(color);
				activity.getWindow().setNavigationBarColor(color);
			}
		}
	}

	/**
	 * String.valueOf lets any object, null included, be shown; the application context keeps the
	 * toast independent of this activity.
	 */
	public void toaster(Object text){
		Toast.makeText(getApplicationContext(), String.valueOf(text), Toast.LENGTH_LONG).show();
	}

	public class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * The index is overwritten with 1, so every call builds a WebOfflineFragment with pos 1
		 * and the activity's url.
		 */
		@Override
		public Fragment getItem(int i) {
			// Only the offline view is shown
			i = 1;

			Fragment fragment;
			if(i==0) {
				Bundle bundle = new Bundle();
				bundle.putInt("pos", i);

				bundle.putString("url", url);
				fragment = new WebFragment();
				fragment.setArguments(bundle);
			} else {
				Bundle bundle = new Bundle();
				bundle.putInt("pos", i);

				bundle.putString("url", url);
				fragment = new WebOfflineFragment();
				fragment.setArguments(bundle);
			}
			return fragment;
		}



		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0){
				return getResources().getString(R.string.web_complete) ;
			} else {
				return getResources().getString(R.string.web_smart) ;
			}
		}

		@Override
		public int getCount() {
			return 1;
		}
	}

	/**
	 * The transition is overridden after super finishes the activity, so the slide-out animations
	 * play on leaving.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_out_1, R.anim.slide_out_2);
	}
}
