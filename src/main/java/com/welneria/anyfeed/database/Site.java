/*
 * Holds one followed site: its url, a display name derived from it, and three flags. getCode
 * writes them as url, showOnAllStories, notification and notificationSound joined by spiliter,
 * which is the form the constructor reads back.
 */
package com.welneria.anyfeed.database;

public class Site {

    private static String spiliter = "##@##";
    private String name;
    private Boolean showOnAllStories = true;
    private Boolean notification = true;
    private Boolean notificationSound=false;
    private String url;

    /**
     * A code without the separator is a bare url with flags true, true, false. A flag part counts
     * as true only when it is exactly "true".
     */
    public Site(String code) {

        if (!code.contains(spiliter)) {
            url = code;
            urlToName();
        } else {
            String[] strings = code.split(spiliter);
            url = strings[0];
            showOnAllStories = strings[1].equals("true");
            notification = strings[2].equals("true");
            notificationSound=strings[3].equals("true");
            urlToName();
        }
    }

    private void urlToName() {
        if(name==null)name="";
        if (name.trim().equals("")) {
            name = url;

            try {
                name = name.replace("www.", "").replace("https://", "").replace("http://", "");
            } catch (Exception e) {
                name = name.toUpperCase();
                return;
            }
            try {
                name = name.substring(0, name.indexOf("/"));
            } catch (Exception e) {
            }
            try {
                name = name.substring(0, name.lastIndexOf("."));
            } catch (Exception e) {
            }

        }
        name = name.toUpperCase();
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The derived name is not recomputed, so it still reflects the earlier url.
     */
    public void setUrl(String url) {
        this.url = url;

    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return url + spiliter + showOnAllStories + spiliter + notification+spiliter+notificationSound;
    }

    public Boolean getNotification (){
        return notification;
    }
    public Boolean getNotificationSound (){
        return notificationSound;
    }
    public Boolean getShowOnAllStories() {return showOnAllStories;}

    public void setNotification (Boolean notif){
        notification=notif;
    }
    public void setNotificationSound (Boolean notif){
        notificationSound=notif;
    }
    public void setShowOnAllStories (Boolean showOnAllStorie){
        showOnAllStories=showOnAllStorie;
    }
}
