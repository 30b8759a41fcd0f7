/*
 * Stores the followed sites in SharedPreferences and crawls them, saving linked pages through
 * PagesDAL. The site list is one string of Site codes, each prefixed by spliter_site; getSites
 * reads it, and addSite and delete rewrite it. getAllNews calls getThisNews for every site, or
 * only the one equal to murl. getThisNews loads the home page, picks a logo and hands each anchor
 * to getPageInfo, which inserts every url not yet stored.
 */
package com.welneria.anyfeed.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.welneria.anyfeed.database.PagesDAL;
import com.welneria.anyfeed.database.Site;
import com.welneria.anyfeed.things.ImageDownloader;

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

public class getSkelet {
    /**
     * Used whenever "site_list" has never been written. It starts with the separator, so the empty
     * first part is skipped, and its bare urls give each Site default flags.
     */
    public static String default_site="#&#site#&#www.vg247.com#&#site#&#www.theverge.com#&#site#&#www.androidauthority.com";
    public static String spliter_site="#&#site#&#";
    Context context;
	SharedPreferences sharedPreferences;
	Document document;
	/**
	 * Null means crawl every site; otherwise only the site whose stored url equals this value is
	 * crawled.
	 */
	String murl=null;
	PagesDAL pagesDAL;
	ImageDownloader imageDownloader;
	/**
	 * At most this many links are fetched in full during a site's first crawl.
	 */
	int numberOfFirstLoad=10;
	int timeOut=20000;

	public getSkelet(Context context) {
		this.context=context;
		murl=null;
		sharedPreferences=context.getSharedPreferences("skelet_data",Context.MODE_PRIVATE);
		pagesDAL=new PagesDAL(context);
		imageDownloader=new ImageDownloader(context);
	}

	/**
	 * A blank url becomes null, meaning every site. A null url makes trim throw; the exception is
	 * caught, and murl stays null.
	 */
	public getSkelet(Context context,String url) {
		this.context=context;
		try {  if(url.trim().equals(""))
			url=null;} catch (Exception e){}
		murl=url;
		sharedPreferences=context.getSharedPreferences("skelet_data",Context.MODE_PRIVATE);
		pagesDAL=new PagesDAL(context);
		imageDownloader=new ImageDownloader(context);
	}
	/**
	 * Returns at once. On Honeycomb and later, the task runs on the shared thread pool rather than
	 * the serial queue.
	 */
	public void doInBackground() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			new MyAsyncTask().execute();
		}

	}
	/**
	 * Runs the whole crawl on the calling thread and returns only after every selected site is
	 * processed.
	 */
	public void doInForeground() {
		getAllNews();
	}
    /**
     * Parsing through Site turns a bare url into a full code before appending. Adding the same url
     * twice stores it twice.
     */
    public void addSite(String string){
		Site site=new Site(string);
		sharedPreferences.edit().putString("site_list",sharedPreferences.getString("site_list",default_site)+spliter_site+site.getCode()).commit();
	}
	/**
	 * Rebuilds the list from every site whose url differs. Deleting the last site stores an empty
	 * string rather than removing the key, so getSites then returns nothing instead of
	 * default_site. Any exception leaves the list untouched.
	 */
	public void  delete(String url) {
		try {
			String codes = "";
			List<Site> sites = getSites();
			for (Site site1 : sites) {
				if (!site1.getUrl().equals(url))
					codes = codes + spliter_site + site1.getCode();
			}
			sharedPreferences.edit().putString("site_list", codes).commit();
		}catch (Exception ignored){}
	}

	public List<Site> getSites(){
	List<Site> sites=new ArrayList<>();
		for(String site: sharedPreferences.getString("site_list", default_site).split(spliter_site)) {
			if(!site.trim().equals(""))
			sites.add(new Site(site)); }
		return sites;
	}
    


	/**
	 * Proceeds only when an active network is connected or connecting. With murl set, it stops
	 * after the first matching site.
	 */
	private void getAllNews() {
		    // prevents loading when doesn't have net connection
		    Boolean fix_load_no_net=false;
		    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();

		    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			    fix_load_no_net = true;
		    } else if (netInfo == null) {
			    fix_load_no_net = false;
		    } else if (!netInfo.isConnectedOrConnecting()) {
			    fix_load_no_net = false;
		    }
		
		if(fix_load_no_net==true) {
            List<Site> sites= getSites();
				for (Site site: sites ){
					if (murl==null)
						 getThisNews(site);
					else
						if (site.getUrl().equals(murl)) {
							getThisNews(site);
							return;
						}
				}

		}
		}

	private void  getThisNews(Site site){


		String url = site.getUrl();
		String baseUrl= site.getUrl();
		try {
			if(!url.startsWith("https://") && !url.startsWith("http://"))
				url="http://"+url;
			}catch (Exception ignored){}
		String logo="";

        try {
			//connecting to site
            URL eurl = new URL(url);
            // The page is requested first with the encoded address and then with the raw one. If
            // both fail, the site is skipped and nothing is stored.
            URI uri = new URI(eurl.getProtocol(), eurl.getUserInfo(), eurl.getHost(), eurl.getPort(), eurl.getPath(), eurl.getQuery(), eurl.getRef());
            String  s=uri.toASCIIString();
            try {
	            document = Jsoup.connect(s).timeout(timeOut).userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.152 Safari/537.36").get();
            }catch (Exception ce){
			     document = Jsoup.connect(url).timeout(timeOut).userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.152 Safari/537.36").get();
            }
        } catch (IOException | URISyntaxException ignored){ return;}
        try {
			// Logo sources are tried in order: shortcut icon, icon, then meta image, each only
			// while the logo is still blank.
			Element head = document.select("head").first();
			//getting site logo from link tag
            try {if(logo.trim().equals(""))
                logo = head.select("link[rel=shortcut icon]").first().absUrl("href").replace("&zwnj;", "‌");}catch (Exception ignored){};
			if(logo==null){logo="";}
            try {if(logo.trim().equals(""))
               logo = head.select("link[rel=icon]").first().absUrl("href").replace("&zwnj;", "‌");}catch (Exception ignored){};
			if(logo==null){logo="";}
            try {if(logo.trim().equals(""))
               logo = head.select("meta[name=image]").first().absUrl("content").replace("&zwnj;", "‌");}catch (Exception ignored){};
			if(logo==null){logo="";}
			logo = logo.replace("../","/");
            //prefix a root-relative logo path with the site url
            try {
	            if ((!logo.contains("http://") || !logo.contains("https://"))&&(logo.indexOf("/")==0))
		            logo = url + logo;
            }catch (Exception exception) {}
			//getting links
            Elements links = document.select("body").first().select("a");
			//checking if its first open by the site
			Boolean isFirstFetch = pagesDAL.isFirstFetch(baseUrl);
			// On the first crawl, anchors are stored as not new and already notified. Only the
			// first ten anchors with more than six space-separated words are fetched; for example,
			// a two-word menu link is stored unfetched.
			if(isFirstFetch) {
				int i = 0;
				for (Element link : links) {
					String linkHref = link.absUrl("href");
					if ((link.hasText()) && (!linkHref.trim().equals(""))) {
						if((i<numberOfFirstLoad)&&(link.text().trim().split(" ").length > 6)) {
							getPageInfo(null, null, linkHref, null, String.valueOf(!isFirstFetch), String.valueOf(isFirstFetch), String.valueOf(false), baseUrl, link.text(), true, logo);
                            i++;
                        }
						else
							getPageInfo(null, null, linkHref, null, String.valueOf(!isFirstFetch), String.valueOf(isFirstFetch), String.valueOf(false), baseUrl, link.text(), !isFirstFetch, logo);
					}
				}
			}else{
				for (Element link : links) {
					String linkHref = link.absUrl("href");
					if ((link.hasText()) && (!linkHref.trim().equals("")) && (link.text().trim().split(" ").length > 3)) {
						// Later crawls keep only anchors of more than three words. ISNEW takes the
						// site's notification flag and ISNOTIFIED its opposite, so with
						// notifications off, links are stored as not new and already notified.
						Boolean notifybyconfigure=site.getNotification();
						notifybyconfigure=!notifybyconfigure;
						// fetch is !isFirstFetch, true here, so later runs fetch each new link in
						// full.
						getPageInfo(null, null, linkHref, null, String.valueOf(!notifybyconfigure), String.valueOf(notifybyconfigure), String.valueOf(false), baseUrl, link.text(), !isFirstFetch, logo);
					}
				}
			}
			
        } catch (Exception ignored){}

	}


	/**
	 * Does nothing when the url is already stored, so each link is inserted once across crawls. A
	 * failure partway through a fetch still inserts whatever was gathered, and unfetched links
	 * carry the caller's null fields.
	 */
	private void getPageInfo(String DESCRIPTION,String HTML,String url, String IMAGE,String ISNEW, String ISNOTIFIED,String ISSEEN,String SOURCE,String TITLE,Boolean fetch,String logo){
		Element head;
		Document document;
		//insert simple not fetched page info into database
		if (!pagesDAL.pageUrlExist(url)){
			//try to collect pages informations which fetch is true
			if(fetch)
			try {
				if (!url.startsWith("https://") && !url.startsWith("http://"))
					url = "http://" + url;
				URL eurl = new URL(url);
				URI uri = new URI(eurl.getProtocol(), eurl.getUserInfo(), eurl.getHost(), eurl.getPort(), eurl.getPath(), eurl.getQuery(), eurl.getRef());
				String s = uri.toASCIIString();
                //getting document from site
				try {
					document = Jsoup.connect(s).timeout(timeOut).userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.152 Safari/537.36").get();
				} catch (Exception ce) {
                    document = Jsoup.connect(url).timeout(timeOut).userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.152 Safari/537.36").get();
                }
                head = null;
				try {head = document.select("head").first();} catch (Exception exception) {}
                // The image prefers meta name=image, then og:image. The description prefers meta
                // name=description, then og:description.
                try {
		             IMAGE=head.select("meta[name=image]").first().attr("content");
                } catch (Exception exception) {}
				try {
                     if(IMAGE==null)
	                     IMAGE="";
                     if(IMAGE.trim().equals(""))
                     try {
		                  IMAGE=head.select("meta[property=og:image]").first().attr("content");
                     } catch (Exception exception) {}
                     if(IMAGE.trim().equals(""))
	                     imageDownloader.displayImageImageView(null,IMAGE,null);
				} catch (Exception exception) {}
                try {
	                DESCRIPTION = head.select("meta[name=description]").first().attr("content").replace("&zwnj;", "‌");
                } catch (Exception exception) {}
                try{
	                if(DESCRIPTION==null)
		                DESCRIPTION="";
                    if(DESCRIPTION.trim().equals(""))
	                    DESCRIPTION = head.select("meta[property=og:description]").first().attr("content").replace("&zwnj;", "‌");
                } catch (Exception exception) {}
                // HTML always comes from getkhabar's SiteData. Its description and image only fill
                // fields that are still null or blank after the meta tags.
                getkhabar khabar=new getkhabar(document.toString());
                HTML=khabar.getSiteData().html;
                try{
                    if(DESCRIPTION==null)
                        DESCRIPTION=khabar.getSiteData().description;
                    if(DESCRIPTION.trim().equals(""))
                        DESCRIPTION=khabar.getSiteData().description;
                } catch (Exception exception) {}
                try{
                    if(IMAGE==null)
                        IMAGE=khabar.getSiteData().image;
                    if(IMAGE.trim().equals(""))
                        IMAGE=khabar.getSiteData().image;

                } catch (Exception exception) {}
			} catch (Exception ignored){}

			pagesDAL.insertPage( DESCRIPTION,HTML, url, IMAGE, ISNEW, ISNOTIFIED,ISSEEN , SOURCE, TITLE, String.valueOf(System.currentTimeMillis()),logo,fetch);

        }
    }

	 /**
	  * Runs getAllNews on a worker thread with no parameters, progress or result.
	  */
	 class MyAsyncTask extends AsyncTask<String, String, Void> {


		 @Override
		 protected void onPreExecute() {

		 }



		 @Override
		 protected Void doInBackground(String... params) {
			 getAllNews();
			 return null;
		 }

		 protected void onPostExecute(Void result) {
		 }
	 }

    }
