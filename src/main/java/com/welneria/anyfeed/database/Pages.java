/*
 * Holds one feed entry as loaded from or written to the pages table, with flags kept as text and
 * the date as a millisecond timestamp string. PagesDAL fills these objects from cursors and reads
 * them back through the getters when updating rows. The Context given at construction is used only
 * by getDateForDisplay. That method turns the stored timestamp into one of several relative
 * phrases taken from string resources, some of them prefixed by a count.
 */
package com.welneria.anyfeed.database;

import android.content.Context;

import com.welneria.anyfeed.R;

import java.io.Serializable;

public class Pages implements Serializable {

	
	public static final String TAG ="pilgrim";
	public static final String TABLE_PAGES = "news";
	public static final String COLUMN_PAGES_ID = "id";
	public static final String COLUMN_PAGES_URL = "url";
	public static final String COLUMN_PAGES_DESCRIPTION = "description";
	public static final String COLUMN_PAGES_HTML = "html";
	public static final String COLUMN_PAGES_IMAGE = "image";
	public static final String COLUMN_PAGES_TITLE = "title";
	public static final String COLUMN_PAGES_ISSEEN = "isseen";
	public static final String COLUMN_PAGES_SOURCE = "source";
	public static final String COLUMN_PAGES_ISNOTIFIED = "isnotified";
	public static final String COLUMN_PAGES_DATE = "date";
	public static final String COLUMN_PAGES_enable = "enable";
	public static final String COLUMN_PAGES_LOGO = "logo";
	public static final String COLUMN_PAGES_ISNEW = "isnew";
	public static final int version = 1;
	Context context;
	
	public int id;
	public String url;
	public String description;
	public String html; 
	public String image;
	public String title;
	/**
	 * Flags hold the text "true" or "false", since PagesDAL stores and filters them that way.
	 * Boolean values must be converted with String.valueOf.
	 */
	public String isSeen;
	public String source;
	public String isNotified;
	/**
	 * Milliseconds since the epoch as a decimal string; getDateForDisplay and the duplicate check
	 * in PagesDAL parse it with Long.valueOf.
	 */
	public String date;
	public String enable;
	public String logo;
	public String isNew;

	public Pages(Context context){
		this.context =context;
	}
	
	/**
	 * Sets every field except logo, which stays null until setLogo is called; the enabled argument
	 * goes to the enable field.
	 */
	public Pages(Context context,int id,String url, String title,String description,String image,String html, String isSeen, String source, String isNotified, String isNew, String date,String enabled){
		this.context =context;
		this.id =id;
		this.url =url;
		this.title =title;
		this.description =description;
		this.image =image;
		this.html =html; 
		this.isSeen =isSeen;
		this.source=source;
		this.isNotified =isNotified;
		this.date =date;
		this.enable =enabled;
		this.isNew =isNew;
	}

	
	public int getId() {
		return id;
	}
	public void setId(int Value) {
		this.id = Value;
	}
	
	
	public String geturl() {
		return url;
	}
	public void seturl(String Value) {
		this.url = Value;
	}
	
	public String gettitle() {
		return title;
	}
	public void settitle(String Value) {
		this.title = Value;
	}
	
	public String getdescription() {
		return description;
	}
	public void setdescription(String Value) {
		this.description = Value;
	}
	public String getimage() {
		return image;
	}
	public void setimage(String Value) {
		this.image = Value;
	}
	
	public String gethtml() {
		return html;
	}
	public void sethtml(String Value) {
		this.html = Value;
	}
	public String getisSeen() {
		return isSeen;
	}
	public void setisSeen(String Value) {
		this.isSeen = Value;
	}

	public String getisNotified() {
		return isNotified;
	}
	public void setisNotified(String Value) {
		this.isNotified = Value;
	}
	public String getisNew() {
		return isNew;
	}
	public void setisNew(String Value) {
		this.isNew = Value;
	}
	
	
	public String getDate()
	{return date;}
	
	/**
	 * Parses date as epoch milliseconds, so a null or non-numeric date throws
	 * NumberFormatException. The elapsed time is turned into seconds and tested against rising
	 * thresholds, and the first match picks the phrase. Counted phrases use whole units rounded
	 * down.
	 */
	public String getDateForDisplay()
	{
		String output="";
		
		Long difference = null;
		Long currentTime = System.currentTimeMillis();
		Long thenTime = Long.valueOf(this.date);
		 
		// A date in the future shows the not-yet text.
		if (currentTime>=thenTime)
		{
		difference = currentTime - thenTime;
		// setting up constants
		Long MINUTE = 60l;
		Long HOUR = MINUTE*60;
		Long DAY = HOUR * 24;
		// Units are in seconds because the difference is divided by 1000. A month counts as 31
		// days and a year as 365 for the counts, while the branch thresholds below use 30-day
		// months.
		Long MONTH = DAY*31;
		Long YEAR = DAY*365;
		 
		// time from then to now
		Long secondsDifference = difference / 1000l;		
		 
		// calculate the rest
		long minutes = secondsDifference / MINUTE;
		long hours = secondsDifference / HOUR;
		long days = secondsDifference / DAY;
		long months = secondsDifference / MONTH;
		long years = secondsDifference / YEAR;
		
		
		
				// This can never be reached, because the outer check already ensures difference is
				// not negative.
				if(secondsDifference <0)
		{
			output =context.getResources().getString(R.string.not_yet);
		}
		else if(secondsDifference < 1*MINUTE)
		{
			output = context.getResources().getString(R.string.just_now);
		}
		else if(secondsDifference < 2*MINUTE)
		{
			output = context.getResources().getString(R.string.a_min_ago);
		}
		else if(secondsDifference < 45*MINUTE)
		{
			// Whole minutes, so 150 seconds shows "2 min ago".
			output = String.valueOf(minutes)+" "+context.getResources().getString(R.string.min_ago);
		}
		else if(secondsDifference < 90*MINUTE)
		{
			output = context.getResources().getString(R.string.a_hours_ago);
		}
		else if(secondsDifference < 24*HOUR)
		{
			// Reached from 90 minutes up to 24 hours; 3 hours gives 10800 / 3600 = 3 followed by
			// the hours_ago text, and 100 minutes gives 1.
			output = String.valueOf(hours)+" "+context.getResources().getString(R.string.hours_ago);
		}
		
		else if(secondsDifference < 48*HOUR)
		{
			output = context.getResources().getString(R.string.yesterday);
		}
		else if(secondsDifference < 30*DAY)
		{
			output = String.valueOf(days)+" "+context.getResources().getString(R.string.days_ago);
		}
		
		else if(secondsDifference < 12*30*DAY)
		{
			// Between 30 and 360 days; 40 days is 3456000 / 2678400 = 1 and shows the one-month
			// text, while 100 days gives 3.
			if(months<=1)
			{
				output = context.getResources().getString(R.string.one_month_ago);
			}
			else
			{
				output = String.valueOf(months)+" "+context.getResources().getString(R.string.months_ago);
			}
		}
		
		else
		{
			// From 360 days on; anything under 730 days divides to 0 or 1 years and shows the
			// one-year text.
			if(years<=1)
			{	output = context.getResources().getString(R.string.one_year_ago);
			}
			else
			{
				output = String.valueOf(years)+" "+context.getResources().getString(R.string.years_ago);
			}
		}
		
		return output;
		}
		else
		{
			// A timestamp later than the current clock gets the not-yet text instead of a negative
			// age.
			return context.getResources().getString(R.string.not_yet);
		}
		
		
	}
	public void setDate(String date)
	{this.date=date;}
	
	public String getSource() {
		return source;
	}
	public void setSource(String Value) {
		this.source = Value;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setEnable(String enable) {
		this.enable = enable;
	}
	public String getEnable() {
		return enable;
	}

}
