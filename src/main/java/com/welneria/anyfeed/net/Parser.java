/*
 * Groups one News with a Tager and public extraction settings for body, picture, header, author,
 * tags and gallery, plus a private spam list.
 */
package com.welneria.anyfeed.net;

import java.util.ArrayList;
import java.util.List;

public class Parser
{
	public News news=new News();
	public Tager tager=new Tager();
	public String Main_Body="";
	public String Main_Picture="";
	public String Main_Header="";
	public String Main_Autor="";
	public String Main_Autor_attr="";
	public String Main_tags1="";
	public String Main_tags2="";
	public  Boolean OnlyRss=false;
	private List<String> spams =new ArrayList<String>();
	public String rss_url="";
	public String rss_cat="";
	public Boolean gallery_enable=false;
	public String gallery_body="";
	public String gallery_cell="";
	public String gallery_pic="";
	public String gallery_attr="";
	public List<String> gallery_images =new ArrayList<String>();
	
	/**
	 * Attaches the tager's own list rather than a copy, so later tager changes show in the
	 * returned News.
	 */
	public News getNews(){
		news.tags=tager.Tags;
		return news;
	}
	public void setNews(News mnews){
		news =mnews;
	}
	/**
	 * Returns a copy of the internal list with Main_Picture and Main_Header added.
	 */
	public List<String> getSpams(){
		List<String> list= new ArrayList<String>(spams);
		list.add(Main_Picture);
		list.add(Main_Header);
		return list;
	}
	public void spamsadd(String string){
		 spams.add(string);
	}
	/**
	 * Also writes the link into the current news, so call it after setNews if the replacement
	 * should receive it.
	 */
	public void setRss_url(String rss_url){
		news.setrss_link(rss_url);
		this.rss_url=rss_url;
	}

}
