/*
 * Callback that hands over the SiteData extracted from a loaded page.
 */
package com.welneria.anyfeed.net;

public interface newListener {

    public void onLoadHtml(SiteData siteData);

}
