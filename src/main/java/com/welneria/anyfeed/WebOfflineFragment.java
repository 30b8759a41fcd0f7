/*
 * Shows a stored story without fetching its url: onCreateView takes pos and url from the
 * arguments, and onStart configures the WebView, starts MyAsyncTask and requests an ad. The task
 * loads the Pages record by url from the pagesDAL of WebActivityTV or MainActivity, posts its
 * image, title and description to the UI thread, then prunes the stored html with Jsoup according
 * to the host's isConected flag and cleans it to the relaxed whitelist. onPostExecute loads the
 * result into webView. The fragment's page and downloader fields are shared with the task, and
 * downloader must exist before the task starts.
 */
package com.welneria.anyfeed;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welneria.anyfeed.database.Pages;
import com.welneria.anyfeed.things.ImageDownloader;
import com.welneria.anyfeed.tv.WebActivityTV;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class WebOfflineFragment extends Fragment{
    int pos = 0 ;
    WebView webView;
    TextView textView;
    String url = "";
    @Override
    public void onStart() {
        super.onStart();
        // getView is non-null here because onCreateView has already returned the inflated layout.
        webView = (WebView) getView().findViewById(R.id.webView1);

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);



        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);

        // Together with the wide viewport this zooms the page out to fit the screen width;
        // TEXT_AUTOSIZING below replaces the SINGLE_COLUMN set earlier, since the last setting
        // wins.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        // Created before the task starts because the task's UI runnable calls
        // displayImageImageView on it.
        downloader = new ImageDownloader(getActivity());

        MyAsyncTask asyncTask = new MyAsyncTask();
        asyncTask.setUrl(url);
        // From Honeycomb the thread pool runs this task alongside other AsyncTasks rather than
        // queuing it behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            asyncTask.execute();

        AdView mAdView = (AdView) getView().findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest();

        mAdView.loadAd(adRequest);

    }
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflate the layout for this fragment
            try{
                // With no arguments getArguments() gives null, and the exception is swallowed,
                // leaving pos 0 and url "".
                Bundle bundle = this.getArguments();
                pos = bundle.getInt("pos");
                url = bundle.getString("url");
            } catch (Exception e){}

            View view = inflater.inflate(R.layout.fragment_web_offline, container, false);
            return view;
        }


    ImageDownloader downloader;
    Pages page;
    /**
     * Reads nothing from params: url comes from setUrl, and results go to the html field that
     * onPostExecute reads.
     */
    class MyAsyncTask extends AsyncTask<String, String, Void> {
        String url = "";
        String html = "";
        @Override
        protected Void doInBackground(String... params) {
            // Any exception ends the work silently; html stays as last set, "" if it failed early,
            // and onPostExecute still loads it.
            try {
                // Under the TV reader the story and the network state come from WebActivityTV.
                boolean tv = getActivity() instanceof WebActivityTV;
                page = (tv ? WebActivityTV.instance.pagesDAL : MainActivity.instance.pagesDAL).getPageByUrl(url);
                // Posted to the UI thread while pruning continues here, so the header views may
                // fill before or after the html is ready.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try{
                            // Each header field has its own try, so a null or failing field hides
                            // only its own view and leaves the others shown.
                            if(!page.image.equals("")) {
                                ImageView img = (ImageView)getView().findViewById(R.id.imageView1);
                                img.setVisibility(View.VISIBLE);
                                downloader.displayImageImageView(img, page.image, null);
                            }
                        } catch (Exception e){}
                        try{
                            if(!page.title.equals("")) {
                                TextView txt = (TextView)getView().findViewById(R.id.title);
                                txt.setVisibility(View.VISIBLE);
                                txt.setText(page.title);
                            }
                        } catch (Exception e){}
                        try{
                            if(!page.description.equals("")) {
                                TextView txt = (TextView)getView().findViewById(R.id.author);
                                txt.setVisibility(View.VISIBLE);
                                txt.setText(page.description);
                            }
                        } catch (Exception e){}

                    }
                });
                // The flag comes from whichever activity hosts the fragment, matching where page
                // was loaded from.
                if(!(tv ? WebActivityTV.instance.isConected : WebActivity.instance.isConected)) {
                    // Offline: strip elements that carry no text
                    Document doc = Jsoup.parse(page.html);
                    Elements allElements = doc.select("body").first().getAllElements();
                    // The body itself stays, so a story of images alone gives an empty body.
                    for (Element element : allElements) {
                        if (!element.hasText() && element != doc.body()) {
                            element.remove();
                            continue;
                        }
                    }
                    html = Jsoup.clean(doc.body().html(), url, Whitelist.relaxed().preserveRelativeLinks(true));
                } else {
                    // Online: keep text-less elements only if they contain images
                    Document doc = Jsoup.parse(page.html);
                    Elements allElements = doc.select("body").first().getAllElements();
                    for (Element element : allElements) {
                        // Online, an element without text stays only if it is an img or contains
                        // one, e.g. a div holding only an img stays and a div holding only an
                        // empty span goes.
                        if (!element.hasText()) {

                            Elements images = element.select("img");
                            if (images == null) {
                                element.remove();
                                continue;
                            }
                            if (images.size() == 0) {
                                element.remove();
                                continue;
                            }
                           // Attributes come off the kept element itself; for an img that is the
                           // img's own width and height.
                           element.removeAttr("height");
                           element.removeAttr("width");
                           element.removeAttr("style");
                           element.removeAttr("alt");
                        }
                    }
                    html = Jsoup.clean(doc.body().html(), url, Whitelist.relaxed().preserveRelativeLinks(true));

                }
                // Two trailing line breaks are appended after the cleaned body.
                html += " <br><br>";



            }catch (Exception e){

            }
            return null;
        }
        /**
         * Must be called before execute, since doInBackground reads this url and not the
         * fragment's.
         */
        public void setUrl(String url) {
            this.url = url;
        }
        @Override
        protected void onPostExecute(Void results){
            super.onPostExecute(results);
            // Runs on the UI thread; uses the fragment's webView set in onStart. The story's url is
            // the base of its relative links, and the html goes as is, '%' and '#' included.
            webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
