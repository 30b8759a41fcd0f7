/*
 * Fetches site data for a feed URL, turns the pages still flagged as new into one summary
 * notification, and refreshes the app's screens when done. runOnBackground only saves the URL and
 * starts AppRunService. runOnBackgroundFromService and runOnForeground both do the fetch, the
 * first through an AsyncTask on a worker thread. A run checks connectivity first, then lets
 * getSkelet load the sites, reads unnotified pages from PagesDAL and marks them as no longer new.
 * The static isWorking flag is raised for the length of a run and is shared by all instances.
 */
package com.welneria.anyfeed.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.NotificationCompat;

import com.welneria.anyfeed.IntentActivity;
import com.welneria.anyfeed.MainActivity;
import com.welneria.anyfeed.NotificationBroadcastReceiver;
import com.welneria.anyfeed.R;
import com.welneria.anyfeed.database.Pages;
import com.welneria.anyfeed.database.PagesDAL;
import com.welneria.anyfeed.database.Site;
import com.welneria.anyfeed.net.getSkelet;
import com.welneria.anyfeed.tv.MainFragment;
import com.welneria.anyfeed.tv.recommendation.UpdateRecommendationsService;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RunService {

	/**
	 * Loaded from the "skelet_data" preferences by runOnForeground; useOnlyWifi reads it, so it
	 * must be set before that check runs.
	 */
	SharedPreferences sharedPreferences;
	Document document;

	Context context;
	String url;
	List<String> list = new ArrayList<String>();
	String murl;
	public static Boolean isWorking = false;


	/**
	 * Most page titles listed in a notification body; any further page is summed up by a trailing
	 * "...".
	 */
	int numberOfNotifiedSites=4;

	public RunService(Context context){

		this.context = context;
	}

	/*I have 2 service commands start
	 * 1. Start service on background
	 * 2.Showing progress on app*/

	public void runOnBackground(String url){

		// Kept on the instance and also written to the "run_services" preferences, so the URL is
		// stored beyond this object's life.
		this.murl = url;		

		SharedPreferences ps = context.getSharedPreferences("run_services", Context.MODE_PRIVATE);
		ps.edit().putString("service_url", url).commit();

		// The new thread only issues startService and passes no URL in the intent; the saved
		// preference entry holds the URL.
		Thread t = new Thread() {
			public void run() {	
				Intent intent = new Intent(context, AppRunService.class);
				context.startService(intent);

			};
		};

		t.start();
	}


	public void runOnBackgroundFromService(String url) {
		this.murl = url;

		// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool
		// executor lets this fetch run alongside other tasks.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		else
			new MyAsyncTask().execute();
	}

	public void runOnForeground(String url){
		this.murl = url;

		// Raised before the fetch and cleared after it, whether or not anything was fetched.
		isWorking = true;

		// Any exception from the activity call is ignored, so a run started in the background goes
		// on without that screen.
		try {
			MainActivity.instance.setRefreshing(true);
		} catch (Exception e) {}

		sharedPreferences = context.getSharedPreferences("skelet_data", Context.MODE_PRIVATE);


		Boolean ring = false;		

		// When this check fails, no fetch happens and the method goes straight to the cleanup
		// steps below.
		if (useOnlyWifi()){
			getSkelet getSkelet = new getSkelet(context, murl);
			getSkelet.doInForeground();

			List<Site> sites = getSkelet.getSites();
			List<String> soundSites = new ArrayList<String>();

			for (Site site : sites) {
				if (site.getNotificationSound())
					soundSites.add(site.getUrl());
			}

			PagesDAL mPagesDAL = new PagesDAL(context);

			List<Pages> news = mPagesDAL.getUnnotifiedNews();
			int c = 0;
			if (mPagesDAL.hasNew() && news.size() > 0) {

				// Example: seven new pages give a title made of "7 ", the more_news text, a colon
				// and a line break.
				String title = String.valueOf(news.size()) + " " + context.getResources().getString(R.string.more_news) + ":" + "\n";
				String text = "";

				// With seven pages c runs 0 to 6: titles for c 0 to 3 are listed, "..." is added
				// at c 4 and nothing after; with exactly four pages no "..." appears.
				for (Pages pageItem : news) {
					if (c < numberOfNotifiedSites)
						text += "- "+ pageItem.gettitle() + "\n";


					if (c == numberOfNotifiedSites) {
						text += "...";
					}

					c++;
					// Every page is marked not new and saved through pagesUpdateNoNotif, including
					// those left out of the text.
					pageItem.setisNew(String.valueOf(false));
					mPagesDAL.pagesUpdateNoNotif(pageItem);

					// The notification rings if any page's source equals the URL of a site with
					// notification sound; once set, the scan is skipped for later pages.
					if (ring == false) {
						for (String siteUrl : soundSites) {
							if (siteUrl.equals(pageItem.source)) {
								ring = true;
							}
						}

					}
				}


				showNotification(title, text, ring);
			}		
		}

		// Cleanup runs after both outcomes; each step swallows its own exceptions, so one failing
		// call does not stop the next.
		isWorking = false;
		try {
			MainFragment.instance.sitesChanged();
		} catch (Exception e) {}

		try {
			MainActivity.instance.setRefreshing(false);
		} catch (Exception e) {}

		try {
			Intent intent = new Intent(context, UpdateRecommendationsService.class);
			context.startService(intent);
		} catch (Exception e) {}

	}



	class MyAsyncTask extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() { 
		}

		@Override
		protected Void doInBackground(String... sUrl) {

			runOnForeground(murl);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {  

		}

	}

	/**
	 * Returns true when Wi-Fi is connected, or mobile data is connected and "UseOnlyWifi" is off.
	 * A network that is neither Wi-Fi nor mobile (Ethernet, say) counts as Wi-Fi while the active
	 * network is connected.
	 */
	private boolean useOnlyWifi(){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo[] netInfo = cm.getAllNetworkInfo();

		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;		

		for (NetworkInfo ni : netInfo) {

			if (ni.getTypeName().equalsIgnoreCase("WIFI")) {				
				if (ni.isConnected()) {

					haveConnectedWifi = true;}
			}
			else if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {

				if (ni.isConnected()) {

					haveConnectedMobile = true;}
			}
			else{

				try {
					haveConnectedWifi = cm.getActiveNetworkInfo().isConnectedOrConnecting();
				} catch (Exception e) {}


			}


		}

		if (haveConnectedWifi || (haveConnectedMobile && sharedPreferences.getBoolean("UseOnlyWifi", false) == false)){
			return true;
		}
		else{

			return false;			
		}

	}

	private void showNotification(String title, String text, Boolean ring) {

		Intent resultIntent = new Intent(context, IntentActivity.class);
		// Tapping the notification opens IntentActivity.
		PendingIntent pi = PendingIntent.getActivity(context, 0, resultIntent, 0);

		// Builds the summary notification for the new pages.
		NotificationCompat.Builder builder =
				(NotificationCompat.Builder) new NotificationCompat.Builder(context)
		.setContentIntent(pi)
		.setAutoCancel(true)
		.setContentTitle(title)
		.setStyle(new NotificationCompat.BigTextStyle()
		.bigText(text))
		.setSmallIcon(R.drawable.ic_logo_small)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher))
				.setContentText(text);

		builder.setDeleteIntent(getDeleteIntent());

		if (ring){
			// Plays the raw resource named bell packaged with the app.
			Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/bell");
			builder.setSound(alarmSound);
		}

		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A fixed id makes each new summary replace the previous one rather than stack up.
		nm.notify(14041802, builder.build());

	}

	/**
	 * Encodes the url field, downloads the page with Jsoup and collects its links into list; a
	 * failed download of the encoded form is retried once with the raw url.
	 */
	private void getcontextNews(){

		try{
			URL eurl = new URL(url);
			// The multi-argument URI constructor quotes characters that are illegal in each
			// component, and toASCIIString then percent-encodes non-ASCII ones.
			URI uri = new URI(eurl.getProtocol(), eurl.getUserInfo(), eurl.getHost(), eurl.getPort(), eurl.getPath(), eurl.getQuery(), eurl.getRef());
			String string = uri.toASCIIString();

			try {
				document = Jsoup.connect(string)
						.timeout(1000000)
						.userAgent(
								"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.152 Safari/537.36")
								.get();

			} catch (Exception e) {
				document = Jsoup.connect(url).timeout(1000000)
						.userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.152 Safari/537.36")
						.get();
			}

			// Errors from main are ignored, as are IO and URI errors for the whole method.
			try {
				main();
			} catch (Exception e) {

			}			
		}
		catch (IOException | URISyntaxException e) {}

	}

	private void main() {
		// absUrl resolves each href against the document's base URI, so relative links are stored
		// as absolute ones.
		Elements elements = document.select("body").first().select("a");

		for (Element element : elements) {
			String string = element.absUrl("href");		
			list.add(string);			
		}
		return ;
	}


	/**
	 * Broadcast sent to NotificationBroadcastReceiver with action notification_cancelled when the
	 * user dismisses the notification.
	 */
	protected PendingIntent getDeleteIntent() {   
		Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
		intent.setAction("notification_cancelled");
		// FLAG_UPDATE_CURRENT: an existing delete intent keeps its identity and gets this intent's
		// data.
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}	

}
