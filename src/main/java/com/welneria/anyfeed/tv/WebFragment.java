/*
 * Shows one story in a WebView. onCreateView copies the pos and url arguments. onStart then
 * enables JavaScript and an in-app WebViewClient, and either loads the url directly when pos is 0
 * or renders HTML from WebActivityTV.instance's page store, stripping empty elements when the
 * activity saw no network.
 */
package com.welneria.anyfeed.tv;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welneria.anyfeed.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebFragment extends Fragment
{

  WebView webView;
  int pos = 0;
  TextView textView;
  String url = "";

  @Override
  public void onStart()
  {
    super.onStart();

    // Runs on every onStart, so the settings are reapplied and the page reloaded each time the
    // fragment becomes visible again.
    webView = (WebView) getView().findViewById(R.id.webView1);
    webView.getSettings()
        .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    webView.setScrollbarFadingEnabled(false);
    webView
        .getSettings()
        .setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setJavaScriptEnabled(true);
    // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
    // another app.
    webView.setWebViewClient(new WebViewClient());
    if (pos == 0)
    {
      webView.loadUrl(url);
    } else
    {
      // Depends on WebActivityTV.onCreate having set instance; the stored copy of the page is used
      // instead of fetching the url.
      if (WebActivityTV.instance.isConected)
      {

        String html = WebActivityTV.instance.pagesDAL.getPageByUrl(url).html;
        // The HTML goes as is, '%' and '#' included, with the story's url as its base.
        webView.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
      } else
      {
        String html = WebActivityTV.instance.pagesDAL.getPageByUrl(url).html;

        Document doc = Jsoup.parse(html);

        // Offline: drop body elements that carry no text
        Elements eles = doc.select("body").first().getAllElements();
        // getAllElements includes body itself. Removing an element also removes its children, and
        // an element holding only an image counts as having no text.
        for (Element e : eles)
        {
          if (!e.hasText())
            e.remove();
        }
        webView.loadDataWithBaseURL(url, doc.toString(), "text/html", "UTF-8", null);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {

    Bundle args = getArguments();

    // Missing arguments leave pos at 0 and url empty.
    try
    {
      pos = args.getInt("pos");
      url = args.getString("url");
    } catch (Exception e)
    {

    }
    return inflater.inflate(R.layout.fragment_web, container, false);
  }

}
