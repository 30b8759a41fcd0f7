package com.welneria.anyfeed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

/**
 * Shows one page: pos 0 loads the live URL, any other pos renders the stored copy from pagesDAL.
 */
public class WebFragment extends Fragment{
	int pos = 0 ;
	WebView webView;
	TextView textView;
	String url = "";
	@Override
	public void onStart() {
		super.onStart();
		// Runs in onStart, so it repeats every time the fragment becomes visible and reloads the
		// content.
		webView = (WebView) getView().findViewById(R.id.webView1);

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		if(pos==0){
			webView.loadUrl(url);
		} else {
			if(!WebActivity.instance.isConected) {
				// Offline: strip elements that carry no text
				Document doc = Jsoup.parse(MainActivity.instance.pagesDAL.getPageByUrl(url).html);
				Elements allElements = doc.select("body").first().getAllElements();
				// getAllElements includes body itself, which stays; removing an element with no text
				// also drops its descendants, such as images.
				for (Element element : allElements) {
					if (!element.hasText() && element != doc.body()) {
						element.remove();
						continue;
					}
				}
				// Jsoup.clean keeps only relaxed-whitelist tags and relative links, which resolve
				// against url as the base; the data goes as is, '%' and '#' included.
				webView.loadDataWithBaseURL(url, Jsoup.clean(doc.body().html(), url, Whitelist.relaxed().preserveRelativeLinks(true)), "text/html", "UTF-8", null);
			} else {
				webView.loadDataWithBaseURL(url, Jsoup.clean(MainActivity.instance.pagesDAL.getPageByUrl(url).html, url, Whitelist.relaxed().preserveRelativeLinks(true)), "text/html", "UTF-8", null);

			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		try{
			Bundle bundle = this.getArguments();
			// Missing arguments are swallowed, leaving pos 0 and url empty.
			pos = bundle.getInt("pos");
			url = bundle.getString("url");
		} catch (Exception e){}

		View view = inflater.inflate(R.layout.fragment_web, container, false);
		return view;
	}

}
