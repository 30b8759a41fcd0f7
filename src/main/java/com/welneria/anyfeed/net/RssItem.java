/*
 * Holds one feed item's link, title and description, each defaulting to empty.
 */
package com.welneria.anyfeed.net;

public class RssItem {

    public String link = "";
    public String title = "";
    public String description = "";

}
