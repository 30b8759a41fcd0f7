/*
 * Downloads an RSS feed and turns each item whose link contains "http" into an RssItem with its
 * title and description. The address is re-encoded through URI before fetching, and the body is
 * parsed with Jsoup's HTML parser. Every failure is swallowed, so the caller gets whatever was
 * collected up to that point.
 */
package com.welneria.anyfeed.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class RssGetter
{
	/**
	 * Because this list is a field, repeated getRss calls on one instance append to the same list.
	 */
	List<RssItem> items=new ArrayList<RssItem>();

	public List<RssItem> getRss(String url)
	{
		try {
			 URL eurl = new URL(url);
			 // The multi-argument URI constructor quotes illegal characters and toASCIIString
			 // escapes non-ASCII ones; for example, a space in the path becomes %20.
			 URI uri = new URI(eurl.getProtocol(), eurl.getUserInfo(),
			 eurl.getHost(), eurl.getPort(), eurl.getPath(),
			 eurl.getQuery(), eurl.getRef());
			 String s=uri.toASCIIString();
			
			 URL Url=new URL(s);
			URLConnection spoof = Url.openConnection();

			spoof.setRequestProperty ( "User-Agent", "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0;    H010818)" );
			InputStream stream;
			try {
				stream = spoof.getInputStream();
			} catch (IOException e) {
				// An address whose path was already percent-encoded is encoded again above, so it
				// is tried once more as given.
				spoof = new URL(url).openConnection();
				spoof.setRequestProperty ( "User-Agent", "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0;    H010818)" );
				stream = spoof.getInputStream();
			}

			BufferedReader in = new BufferedReader(new InputStreamReader( stream ));
			// Lines are joined with no separator, and the reader decodes with the platform default
			// charset.
			String strLine,finalHTML="";

			while ( (strLine = in.readLine()) != null ) {
				finalHTML+=strLine;  }
			// Closing the reader closes the connection's stream.
			in.close();
			
			// rename <link> so Jsoup does not treat it as an empty element
			finalHTML=finalHTML.replace ("<link>","<NotYourBusinessJsoup>");
			finalHTML=finalHTML.replace ("</link>","</NotYourBusinessJsoup>");
			
			Document rss_Document=Jsoup.parse(finalHTML);
			
	Elements allitems=rss_Document.select("item");
	
	for(Element itemk:allitems){
		RssItem item=new RssItem();
		
		try {
			item.link = itemk.select("NotYourBusinessJsoup").first().html();
			// Items whose link text lacks "http" are dropped. A missing title or description stays
			// empty.
			if (item.link.contains("http")) {
				try {
					item.description = itemk.select("description").first().html();
				} catch (Exception e) {
				}
				try {
					item.title = itemk.select("title").first().html();
				} catch (Exception e) {
				}
				items.add(item);
			}
		} catch (Exception e){}
	}
		}
		catch (Exception ignored)
	{
		}
		
	return items;
	}
	}
