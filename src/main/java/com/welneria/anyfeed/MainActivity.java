/*
 * Shows followed sites as swipeable tabs, with an "all stories" tab first. It keeps two lists in
 * step: tabsList holds the tab titles and urls holds the matching site urls, with "" for the first
 * tab. Sites come from getSkelet. A floating action menu can delete a site, add one, open one
 * site's settings or mark all news seen. Adding or deleting a site ends in sitesChanged, which
 * rebuilds both lists and reloads the pager. Pull-to-refresh starts a RunService background run,
 * and setRefreshing, which other code reaches through the static instance, keeps the spinner and
 * gesture lock in step with RunService.isWorking.
 */
package com.welneria.anyfeed;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.welneria.anyfeed.database.Pages;
import com.welneria.anyfeed.database.PagesDAL;
import com.welneria.anyfeed.database.Site;
import com.welneria.anyfeed.net.getSkelet;
import com.welneria.anyfeed.service.RunService;
import com.welneria.anyfeed.things.CustomSwipeToRefresh;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MainActivity extends ActionBarActivity {
	/**
	 * Parallel to urls: index 0 is the all-stories tab and index i > 0 is the site at getSites()
	 * index i - 1. The adapter reads both lists by pager position.
	 */
	private List<String> tabsList = new ArrayList<String>();
	PagerSlidingTabStrip tabs;
	CustomSwipeToRefresh pullToRefresh;
	/**
	 * Starts as the app_color resource and is replaced by the "color" intent extra when one is
	 * present. It tints the status bar, task entry, tab text and indicator, and the fab labels.
	 */
	public int color = 0;
	ViewPager viewPager;
	getSkelet skelet;
	PagesDAL pagesDAL;
	android.support.v4.view.PagerAdapter pagerAdapter;
	public List<String> urls = new ArrayList<String>();
	/**
	 * Set in onCreate to the most recently created activity. setRefreshing callers and several
	 * dialog builders go through it.
	 */
	public static MainActivity instance = null;
	private String color_grey = "#eeeeee";
	AdView mAdView;
	FloatingActionButton actionA;
	FloatingActionButton actionB;
	FloatingActionButton actionC;
	FloatingActionButton actionD;
	FloatingActionsMenu menuMultipleActions;
	EditText editText_add;
	/**
	 * True from create/start/resume until pause or destroy. deleteNotifications does nothing while
	 * it is false.
	 */
	Boolean onscreen = false;
	/**
	 * While true, the scroll listener will not re-enable the swipe gesture even at the top of a
	 * list. A swipe or setRefreshing(true) sets it, and setRefreshing(false) clears it.
	 */
	Boolean forceDisableRefresh = false;
	public SharedPreferences sharedPreferences;
	/**
	 * Set by setRefreshing(true) when a run is already under way, so the refresh listener skips
	 * starting a second RunService run. The listener clears it afterwards.
	 */
	private Boolean isSystemUpdate = false;
	public Boolean HaveNav = false;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sends an explicit broadcast to OnBootReceiver each time the activity is created, before
		// the layout is set.
		Intent setIntent = new Intent(this, OnBootReceiver.class);
		this.sendBroadcast(setIntent);

		setContentView(R.layout.activity_main);
		color = getResources().getColor(R.color.app_color);

		sharedPreferences = getSharedPreferences("skelet_data",
				Context.MODE_PRIVATE);
		// getExtras() is null when the activity is started without extras, and the catch then
		// keeps the resource color. If extras exist but have no "color" key, getInt yields 0.
		try {
			color = getIntent().getExtras().getInt("color");
		} catch (Exception e) {
		}
		pagesDAL = new PagesDAL(this);

		onscreen = true;
		deleteNotifications();
		skelet = new getSkelet(this);
		// The first tab pairs the all-stories title with an empty url; each site then adds its url
		// and name in getSites order. sitesChanged repeats this build.
		tabsList.add(getResources().getString(R.string.all_stories));
		urls.add("");
		List<Site> sites = skelet.getSites();
		for (Site site : sites) {
			urls.add(site.getUrl());
			tabsList.add(site.getName());
		}
		// Assigned before the instance.setRefreshing call further down needs it.
		instance = this;
		setstatuscolor(this, color);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setBackgroundColor(Color.parseColor(color_grey));
		if (isRtl()) {
			viewPager.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		pagerAdapter = new PagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
			}

			// Runs on every scroll step. On tab 0 it calls fabVisibility with force set,
			// restarting the show animation each step; on any other tab it hides the menu once.
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				int cur = viewPager.getCurrentItem();
				if (cur == 0) {
					fabVisibility(View.VISIBLE, true);
				} else {
					fabVisibility(View.GONE, true);
				}

			}

			public void onPageScrollStateChanged(int state) {
			}

		});
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setViewPager(viewPager);
		tabs.setBackgroundColor(Color.parseColor(color_grey));
		tabs.setTextColor(color);
		tabs.setIndicatorColor(Color.parseColor("#00000000"));
		tabs.setDividerColor(Color.parseColor("#00000000"));
		tabs.setIndicatorColor(color);
		tabs.setUnderlineColor(Color.parseColor("#00000000"));
		tabs.setUnderlineHeight(5);
		initFloating();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
		// Cancels the notification posted under this fixed id, if it is showing.
		notificationManager.cancel(14041802);

		HaveNav();
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest();
		mAdView.loadAd(adRequest);

		// Lookup your SwipeRefreshLayout as usual
		pullToRefresh = (CustomSwipeToRefresh) findViewById(R.id.pullToRefresh);

		// Optionally change the color
		pullToRefresh.setColorSchemeResources(R.color.app_color, R.color.app_color, R.color.app_color);

		// Set a listener to be notified when a refresh / swipe gesture happens.
		pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			// Locks the gesture through both the flag and setEnabled, so scrolling cannot
			// re-enable it mid-run. It starts a run with a null argument unless
			// setRefreshing(true) already flagged a run, and clears that flag either way.
			public void onRefresh() {
				forceDisableRefresh = true;
				pullToRefresh.setEnabled(false);
				if (!isSystemUpdate) {
					new RunService(MainActivity.this).runOnBackground(null);
				}
				isSystemUpdate = false;
			}
		});
		try {
			// Shows the spinner on launch if a service run is already in progress. Any exception
			// here is swallowed.
			instance.setRefreshing(RunService.isWorking);
		} catch (Exception e) {
		}

		viewPager.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			public void onScrollChanged() {
				// Each page's list is found by the tag "rt_" plus its position, e.g. "rt_2" for
				// the third tab. The swipe is enabled only at scroll offset 0 and only while no
				// refresh holds the lock. Any positive offset disables it, so pulling down a
				// scrolled list scrolls it instead of refreshing.
				int scrollY = ((RecyclerView ) viewPager.findViewWithTag("rt_"+String.valueOf(viewPager.getCurrentItem()))).computeVerticalScrollOffset();
				if(scrollY == 0){
					if(forceDisableRefresh == false){
						pullToRefresh.setEnabled(true);
					}
				}else if(scrollY > 0){
					pullToRefresh.setEnabled(false);
				}
			}
		});

	}

	/**
	 * May be called from any thread; all view changes are posted to the UI thread. Passing true
	 * locks the gesture and shows the spinner; passing false unlocks it, hides the spinner, lets
	 * the next swipe start a run and marks pending news as notified.
	 */
	public void setRefreshing(final Boolean b){
		try{
			runOnUiThread(new Runnable() {
				public void run() {
					if (b) {
						try {
							isSystemUpdate = true;
							pullToRefresh.setEnabled(false);
							forceDisableRefresh = true;
							// Posting defers showing the spinner to a later pass of the view's
							// message queue instead of setting it inside this runnable.
							pullToRefresh.post(new Runnable() {
								public void run() {
									pullToRefresh.setRefreshing(true);
								}
							});
						}catch(Exception e){
							forceDisableRefresh = false;
							pullToRefresh.setEnabled(true);
							isSystemUpdate = false;
						}
					} else {
						forceDisableRefresh = false;
						isSystemUpdate = false;
						pullToRefresh.setEnabled(true);
						pullToRefresh.setRefreshing(b);
						deleteNotifications();
					}
				}
			});
		}catch(Exception e){

		}
	}

	/**
	 * False before KitKat; from KitKat on it takes the result of isNavigationBarAvailable.
	 */
	private void HaveNav() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			HaveNav = true;
		} else {
			HaveNav = false;
		}

		if (HaveNav) {
			HaveNav = isNavigationBarAvailable();
		}
	}

	/**
	 * Returns false only when the device reports both BACK and HOME hardware keys. A device with
	 * BACK but no HOME, or with neither, returns true.
	 */
	public boolean isNavigationBarAvailable() {
		boolean hasBackKey = KeyCharacterMap
				.deviceHasKey(KeyEvent.KEYCODE_BACK);
		boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
		if (hasBackKey && hasHomeKey) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Loads every unnotified page, sets its isNotified to the string "true", and saves each one
	 * separately through pagesUpdateNoNotif. It returns no result, and onPostExecute does nothing.
	 */
	class MyAsyncTask extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... message) {
			List<Pages> pages = pagesDAL.getUnnotifiedNews();
			if (pages.size() > 0) {
				for (Pages page : pages) {
					page.setisNotified(String.valueOf(true));
					pagesDAL.pagesUpdateNoNotif(page);
				}
				return null;
			} else {
				return null;
			}

		}

		@Override
		protected void onPostExecute(Void activity) {

		}
	}

	/**
	 * From Honeycomb on, the task goes to the thread pool so it can run beside other AsyncTasks
	 * rather than queue on the serial executor. Each call starts a new task, and create, start and
	 * resume all call this, so one launch can start three tasks.
	 */
	public void deleteNotifications() {
		if (onscreen) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new MyAsyncTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);

			} else {
				new MyAsyncTask().execute();
			}
		}
	}

	/**
	 * Re-syncs the spinner and gesture lock with RunService.isWorking, since a run may have
	 * started or finished while the activity was paused.
	 */
	protected void onResume() {
		super.onResume();
		onscreen = true;
		deleteNotifications();
		try {
			instance.setRefreshing(RunService.isWorking);
		} catch (Exception e) {
		}

	}

	protected void onStart() {
		super.onStart();
		onscreen = true;
		deleteNotifications();
	}

	/**
	 * After this, setRefreshing(false) and other callers of deleteNotifications start no task
	 * until the activity resumes.
	 */
	protected void onPause() {
		super.onPause();
		onscreen = false;
	}

	protected void onDestroy() {
		super.onDestroy();
		onscreen = false;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private Boolean isRtl() {
		return false;
	}

	/**
	 * Runs only on Lollipop and later. The recents entry gets the app name, launcher icon and
	 * color. The status bar gets each channel scaled to 80% with integer division: 0x3F51B5
	 * becomes r 63*80/100 = 50, g 81*80/100 = 64, b 181*80/100 = 144. Color.rgb drops the alpha.
	 * If that step throws, the unscaled color is applied to both the status bar and the navigation
	 * bar.
	 */
	@SuppressLint("NewApi")
	public void setstatuscolor(Activity context, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
				context.setTaskDescription(new ActivityManager.TaskDescription(
						getResources().getString(R.string.app_name),
						BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_launcher), color));
			} catch (Exception e) {
			}
			try {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				int r = (color >> 16) & 0xFF;
				int g = (color >> 8) & 0xFF;
				int b = (color >> 0) & 0xFF;
				r = r * 80 / 100;
				g = g * 80 / 100;
				b = b * 80 / 100;

				context.getWindow().setStatusBarColor(Color.rgb(r, g, b));
			} catch (Exception e) {
				context.getWindow().setStatusBarColor(color);
				context.getWindow().setNavigationBarColor(color);
			}
		}
	}

	/**
	 * Count and titles come from tabsList. FragmentPagerAdapter caches fragments by getItemId, so
	 * ids and positions must stay in step with both lists.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabsList.get(position);
		}

		@Override
		public int getCount() {
			return tabsList.size();
		}

		/**
		 * A tab's fragment is kept under its position and site, so after sitesChanged a tab whose
		 * site changed gets a fragment of its own instead of the cached one.
		 */
		@Override
		public long getItemId(int position) {
			return (position + urls.get(position)).hashCode();
		}

		/**
		 * Returning POSITION_NONE for every page makes notifyDataSetChanged drop all current pages
		 * and request them again, so rebuilt tabs appear after sitesChanged.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Each page gets a new MainFragment carrying its position under "pos" and the tab title
		 * under "url".
		 */
		@Override
		public Fragment getItem(int position) {
			Bundle args = new Bundle();
			args.putInt("pos", position);
			args.putString("url", tabsList.get(position));
			Fragment fragment = new MainFragment();
			fragment.setArguments(args);
			return fragment;
		}
	}

	/**
	 * Any object is shown through String.valueOf, so null shows as "null". It uses the application
	 * context and the long duration.
	 */
	public void toaster(Object text) {
		Toast.makeText(getApplicationContext(), String.valueOf(text),
				Toast.LENGTH_LONG).show();

	}

	/**
	 * Reads the androidlcolors raw resource line by line and splits the whole text on "#". It
	 * keeps only pieces exactly six characters long, so a piece that carries a newline or other
	 * text is dropped. "#3F51B5" is returned if indexing the list fails.
	 */
	public String getRandomColorString() {
		List<String> items_color = new ArrayList<String>();
		if (items_color.size() == 0) {
			try {
				InputStream is = getResources().openRawResource(
						R.raw.androidlcolors);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "utf-8"), 8);
				StringBuilder builder = new StringBuilder();
				String line = "";
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}
				String[] text = builder.toString().split("#");
				for (String code : text) {
					if (code.length() == 6) {
						items_color.add(code);
					}
				}
				is.close();
			} catch (Exception e) {
			}
		}
		Random r = new Random();
		int rand = r.nextInt(items_color.size());
		String color = "#3F51B5";
		try {
			color = "#" + items_color.get(rand);
		} catch (Exception e) {
		}
		return color;
	}

	/**
	 * 0 until the action click listeners are attached, then 1, so a second initFloating call does
	 * not attach them again. The menu update listener is replaced on every call.
	 */
	int state_floating = 0;
	RelativeLayout menuLayout;

	public void initFloating() {
		menuMultipleActions = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
		actionA = (FloatingActionButton) findViewById(R.id.action_a);
		actionB = (FloatingActionButton) findViewById(R.id.action_b);
		actionC = (FloatingActionButton) findViewById(R.id.action_c);
		actionD = (FloatingActionButton) findViewById(R.id.action_d);
		((TextView) actionA.getTag(R.id.fab_label)).setTextColor(color);
		((TextView) actionB.getTag(R.id.fab_label)).setTextColor(color);
		((TextView) actionC.getTag(R.id.fab_label)).setTextColor(color);
		((TextView) actionD.getTag(R.id.fab_label)).setTextColor(color);
		menuMultipleActions.cancelLongPress();
		menuLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1_floating);
		if (state_floating == 0) {
			// Each action collapses the menu before opening its dialog: A deletes a site, B marks
			// all news seen, C opens site settings and D adds a site.
			actionA.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					menuMultipleActions.collapse();
					onclick_delete(v);
				}
			});
			actionB.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					menuMultipleActions.collapse();
					onclick_setting_app(v);
				}
			});
			actionC.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					menuMultipleActions.collapse();
					onclick_setting_website(v);
				}
			});// settings
			actionD.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					menuMultipleActions.collapse();
					onclick_add(v);
				}
			});
			state_floating = 1;
		}
		menuMultipleActions.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {

			// While the menu is expanded, the full-screen layout becomes clickable with a
			// translucent light background. A tap on it collapses the menu, so taps outside do not
			// reach the pages underneath.
			public void onMenuExpanded() {
				menuLayout.setClickable(true);
				menuLayout.setBackgroundColor(Color.parseColor("#DDeeeeee"));
				menuLayout.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						if (menuMultipleActions.isExpanded()) {
							menuLayout
									.setBackgroundColor(Color.parseColor("#00000000"));
							menuMultipleActions.collapse();
						}
					}
				});

			}

			// Makes the overlay transparent and non-clickable again, so touches pass through to
			// the pager.
			public void onMenuCollapsed() {
				menuLayout
						.setBackgroundColor(Color.parseColor("#00000000"));
				menuMultipleActions
						.setBackgroundColor(Color.parseColor("#11eeeeee"));
				menuLayout.setClickable(false);
			}
		});

	}

	Boolean isFabVisible = true;
	
	/**
	 * View.VISIBLE slides the menu back to translationY 0 when it is hidden or force is set. Any
	 * other value slides it down 400 px, but only if it is shown. Both use a 300 ms decelerating
	 * animation, and isFabVisible records the last target.
	 */
	public void fabVisibility(int v, Boolean force) {
		if (v == View.VISIBLE) {
			if (force || !isFabVisible) {
				ObjectAnimator anim = ObjectAnimator.ofFloat(
						menuMultipleActions, "translationY", 0f);
				anim.setInterpolator(new DecelerateInterpolator());
				anim.setDuration(300);
				anim.start();
				isFabVisible = true;
			}
		} else {
			if (isFabVisible) {
				ObjectAnimator anim = ObjectAnimator.ofFloat(
						menuMultipleActions, "translationY", 400f);
				anim.setInterpolator(new DecelerateInterpolator());
				anim.setDuration(300);
				anim.start();
				isFabVisible = false;
			}
		}
	}

	/**
	 * The spinner serves as a busy indicator while the dialogs are up. Cancel or back clears it on
	 * the list dialog, and the confirm dialog's dismiss listener clears it whichever way that
	 * dialog closes.
	 */
	public void onclick_delete(View v) {
		pullToRefresh.setRefreshing(true);
		try {
			AlertDialog.Builder builderInner = new AlertDialog.Builder(
					MainActivity.this);
			builderInner.setTitle(getResources().getString(
					R.string.delete_site));
			builderInner.setNegativeButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialogInterface,
								int button) {
							pullToRefresh.setRefreshing(false);
						}
					});
			builderInner.setCancelable(true);
			builderInner.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					pullToRefresh.setRefreshing(false);
				}
			});
			List<Site> sites = skelet.getSites();
			// Lists site urls in getSites order. The chosen index is later applied to a fresh
			// getSites() call, so both calls must return the same order.
			String[] siteUrls = new String[sites.size()];
			for (int x = 0; x < siteUrls.length; x++) {
				siteUrls[x] = sites.get(x).getUrl();
			}
			builderInner.setItems(siteUrls, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, final int which) {
					try {
						AlertDialog.Builder builderInner = new AlertDialog.Builder(
								MainActivity.instance);
						builderInner.setTitle(getResources().getString(
								R.string.delete_site));
						builderInner.setNegativeButton(getResources().getString(
								R.string.cancel),
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialogInterface,
											int button) {
									}
								});
						builderInner.setPositiveButton(getResources().getString(
								R.string.detele_it),
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialogInterface,
											int button) {
										try {
											// Deletes by url, then rebuilds the tabs. A failure is
											// swallowed, and the tabs are then left as they were.
											skelet.delete(skelet.getSites().get(which).getUrl());
											sitesChanged();
										} catch (Exception e) {
										}
									}
								});
						builderInner.show().setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								pullToRefresh.setRefreshing(false);
							}
						});
					} catch (Exception e) {
					}
				}
			});
			builderInner.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Asks for confirmation, then runs seenAllNews on a new plain thread so the database work
	 * stays off the UI thread. Errors are swallowed.
	 */
	public void onclick_setting_app(View v) {
		try {
			AlertDialog.Builder builderInner = new AlertDialog.Builder(
					instance);
			builderInner.setTitle(getResources().getString(
					R.string.are_u_sure_seen));
			builderInner.setNegativeButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builderInner.setPositiveButton(
					getResources().getString(R.string.seen_all),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							try {
								Thread thread = new Thread() {
									@Override
									public void run() {
										try {
											pagesDAL.seenAllNews();
										} catch (Exception e) {
										}
									}
								};
								thread.start();
							} catch (Exception e) {
							}
						}

					});
			builderInner.show();
		} catch (Exception e) {
		}
	}

	public void onclick_setting_website(View v) {
		try {
			AlertDialog.Builder builderInner = new AlertDialog.Builder(
					MainActivity.this);
			builderInner.setTitle(getResources().getString(
					R.string.show_dialoge_site_chooser));
			builderInner.setNegativeButton(
					getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builderInner.setCancelable(true);
			// Items are site urls in getSites order. The picked index selects the site passed to
			// SettingSiteDialoge.
			List<Site> sites = skelet.getSites();
			String[] siteUrls = new String[sites.size()];
			for (int x = 0; x < siteUrls.length; x++) {
				siteUrls[x] = sites.get(x).getUrl();
			}
			builderInner.setItems(siteUrls, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								SettingSiteDialoge settingSiteDialoge = new SettingSiteDialoge(
										MainActivity.instance);
								settingSiteDialoge.showDialoge(skelet
										.getSites().get(which));
							} catch (Exception e) {
							}
						}

					});
			builderInner.show();
		} catch (Exception e) {
		}
	}

	/**
	 * Accepts input only if it is non-blank and contains a dot: "example.com" is added, while
	 * "example" or spaces do nothing. On accept it adds the site and starts a background run with
	 * the typed text. It then opens settings for the last entry in getSites and rebuilds the tabs.
	 */
	public void onclick_add(View v) {
		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
		alert.setTitle(getResources().getString(
				R.string.add_new_website));
		LayoutInflater inflater = getLayoutInflater();
		alert.setView(inflater.inflate(R.layout.dialoge_add, null));
		alert.setPositiveButton(getResources().getString(R.string.add),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							String result = editText_add.getText().toString();
							if (!(result.trim().equals("")) && result.contains(".")) {
								skelet.addSite(result);
								try {
									new RunService(MainActivity.this)
											.runOnBackground(result);// force to
																		// update
																		// new
																		// thing.
								} catch (Exception e) {
								}
								try {
									SettingSiteDialoge settingSiteDialoge = new SettingSiteDialoge(
											MainActivity.instance);
									settingSiteDialoge.showDialoge(skelet
											.getSites().get(
													skelet.getSites().size() - 1));
								} catch (Exception e) {
								}
								sitesChanged();
							}
						} catch (Exception e) {
						}
					}
				});
		alert.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
		AlertDialog dialog = alert.show();
		// The field is looked up only after show(), because the dialog's views exist only once it
		// is shown. The positive button handler reads this field later.
		editText_add = (EditText) dialog.findViewById(R.id.editText1);
	}

	/**
	 * Jumps to tab 0 without animation, then rebuilds both lists in the same order as onCreate.
	 * notifyDataSetChanged recreates the pages and setViewPager refreshes the tab titles. Any
	 * exception is swallowed, and the "done" toast then does not appear.
	 */
	protected void sitesChanged() {
		try {
			viewPager.setCurrentItem(0, false);
			tabsList.clear();
			urls.clear();
			tabsList.add(getResources().getString(
					R.string.all_stories));
			urls.add("");
			List<Site> sites = skelet.getSites();
			for (Site site : sites) {
				urls.add(site.getUrl());
				tabsList.add(site.getName());
			}
			pagerAdapter.notifyDataSetChanged();
			tabs.setViewPager(viewPager);
			toaster(getResources().getString(R.string.done));
		} catch (Exception e) {
		}
	}
}
