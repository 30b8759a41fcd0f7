/*
 * Background worker that takes every page not yet notified, marks it notified and then seen, and
 * saves after each change. It then shows a "done" toast on the main thread, since IntentService
 * runs this work off the UI thread.
 */
package com.welneria.anyfeed;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welneria.anyfeed.database.Pages;
import com.welneria.anyfeed.database.PagesDAL;

import java.util.List;

public class CleanUpIntent extends IntentService{

	public CleanUpIntent() {
		super("CleanUpIntent");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		PagesDAL pagesdal = new PagesDAL(this);
		List<Pages> pagelist = pagesdal.getUnnotifiedNews();
		if(pagelist.size()>0){
			for(Pages page : pagelist){
				page.setisNotified(String.valueOf(true));
	    		pagesdal.pagesUpdateNoNotif(page);
	    		// Any exception in this block, such as a null url, is swallowed, so that page
	    		// stays notified but is not marked seen, and the loop moves on to the next page.
	    		try{
			    	String url = page.geturl();
			    	if (!url.startsWith("https://") && !url.startsWith("http://")){
			    	    url = "http://" + url;
			    	}
			    	page.setisSeen(String.valueOf(true));
		    		pagesdal.pagesUpdateNoNotif(page);
			    	}catch(Exception e){}

			}
		}
		// Shows a toast on the main thread, once the loop has finished or when there were no
		// unnotified pages.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(CleanUpIntent.this, "done", Toast.LENGTH_LONG).show();
			}
		});
	}

}
