/*
 * Callbacks delivering a news list with execution time, suggestions, or loaded HTML.
 */
package com.welneria.anyfeed.net;

import java.util.List;

public interface UserListener
{
	void onList(List<News> news_list, int timeexec);

	public void onSuggest(List<String> suggestions);

	public void onHtmlLoaded(String html);
}
