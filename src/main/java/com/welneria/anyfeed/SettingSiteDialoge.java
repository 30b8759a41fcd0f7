/*
 * Edits one site's flags and three app-wide options in a dialog, saving them to the "skelet_data"
 * preferences. showDialoge(Site) stores the site, then builds and shows the dialog. The checkboxes
 * are found and filled only after show(), because the dialog's views exist only from then on. Save
 * copies the ticks into the Site object and the global booleans, then rewrites "site_list" from
 * every stored site, substituting the edited site for the entry with the same url. getSites parses
 * that list back.
 */
package com.welneria.anyfeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.welneria.anyfeed.database.Site;
import com.welneria.anyfeed.net.getSkelet;

import java.util.ArrayList;
import java.util.List;

public class SettingSiteDialoge {
    Context context;
    CheckBox ShowOnAllStories;
    CheckBox Notification;
    CheckBox NotificationSound;
    CheckBox LoadImages;
    CheckBox UseOnlyWifi;
    CheckBox OpenINBrowser;
    Site site;
    private SharedPreferences sharedPreferences;

    /**
     * context must be an Activity, because showDialoge casts it to get a LayoutInflater.
     */
    public SettingSiteDialoge(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("skelet_data", Context.MODE_PRIVATE);

    }

    public void showDialoge(Site site) {
        this.site = site;
        // Any failure while building or filling the dialog is swallowed, and nothing is shown.
        try {
            showDialoge();
        } catch (Exception e) {
        }
    }

    private void showDialoge() {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle((site.getName()).toUpperCase());

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        View dialogView = inflater.inflate(R.layout.dialoge_setting_site, null);
        alert.setView(dialogView);


        alert.setPositiveButton(context.getResources().getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // If reading the checkboxes fails, save returns before site_list is rewritten.
                try {
                    site.setShowOnAllStories(ShowOnAllStories.isChecked());
                    site.setNotification(Notification.isChecked());
                    site.setNotificationSound(NotificationSound.isChecked());

                    sharedPreferences.edit().putBoolean("LoadImages", LoadImages.isChecked()).commit();
                    sharedPreferences.edit().putBoolean("UseOnlyWifi", UseOnlyWifi.isChecked()).commit();
                    sharedPreferences.edit().putBoolean("OpenINBrowser", OpenINBrowser.isChecked()).commit();
                } catch (Exception e) {
                    return;
                }
                try {
                    // Built as separator + code for each site, e.g. two sites give
                    // separator+code1+separator+code2. The leading separator yields an empty first
                    // piece, which getSites skips.
                    String source_codes = "";

                    List<Site> sites = getSites();
                    for (int i = 0; i < sites.size(); i++) {
                        // Sites match by url, and the edited Site object's code replaces the
                        // stored one.
                        if (sites.get(i).getUrl().equals(site.getUrl()))
                            source_codes += getSkelet.spliter_site + site.getCode();
                        else
                            source_codes += getSkelet.spliter_site + sites.get(i).getCode();
                    }
                    sharedPreferences.edit().putString("site_list", source_codes).commit();
                } catch (Exception e) {
                }
            }
        });

        alert.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog dialog = alert.show();

        // The boxes are looked up only now, after show() has created the dialog's views.
        ShowOnAllStories = (CheckBox) dialog.findViewById(R.id.checkBox2);
        Notification = (CheckBox) dialog.findViewById(R.id.checkBox3);
        NotificationSound = (CheckBox) dialog.findViewById(R.id.checkBox7);
        LoadImages = (CheckBox) dialog.findViewById(R.id.checkBox4);
        UseOnlyWifi = (CheckBox) dialog.findViewById(R.id.checkBox5);
        OpenINBrowser = (CheckBox) dialog.findViewById(R.id.checkBox6);

        ShowOnAllStories.setChecked(site.getShowOnAllStories());
        Notification.setChecked(site.getNotification());
        NotificationSound.setChecked(site.getNotificationSound());

        // Defaults: images on, Wi-Fi-only off, open-in-browser off, the same default MainFragment
        // reads.
        LoadImages.setChecked(sharedPreferences.getBoolean("LoadImages", true));
        UseOnlyWifi.setChecked(sharedPreferences.getBoolean("UseOnlyWifi", false));
        OpenINBrowser.setChecked(sharedPreferences.getBoolean("OpenINBrowser", false));

    }

    /**
     * Falls back to the default site list when none is stored. Blank pieces are skipped and each
     * remaining piece becomes a Site.
     */
    public List<Site> getSites() {
        List<Site> sites = new ArrayList<Site>();
        String[] datas = sharedPreferences.getString("site_list", getSkelet.default_site).split(getSkelet.spliter_site);
        for (String s : datas) {
            if (!s.trim().equals(""))
                sites.add(new Site(s));
        }
        return sites;
    }
}
