/*
 * Callbacks for a load starting, finishing, and delivering News or a Parser.
 */
package com.welneria.anyfeed.net;

public interface NetListener {
public void onStart();
public void onFinished();
	public void onNews(News news);
	public void onRss(Parser rss_parser);

}
