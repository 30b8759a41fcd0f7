/*
 * Callback reporting a sync result: urls, news count and success flag.
 */
package com.welneria.anyfeed.net;

public interface SyncListener {


    public void onResult(String accessedUrl,String pageUrl,int newsCount,Boolean isokay);
}
