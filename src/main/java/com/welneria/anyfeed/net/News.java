/*
 * Carries one news entry as public text fields plus a tag list. The id, enable, problem and rss
 * link are kept private behind setters and getters.
 */
package com.welneria.anyfeed.net;

import java.util.ArrayList;
import java.util.List;

public class News
{

	private long id=0;
	private Boolean enable=false;
	private Boolean problem=false;
	private String rss_link="";
	public String autor="";
	public String source="";
	public String picture="";
	public String description="";
	public String body="";
	public String header="";
	public String icon="";
	public String url="";
	public String category="";
	public String date="";
	public String multimedia="";

	public List<String> tags=new ArrayList<String>();

	public void setrss_link(String link){
		rss_link=link;
	}
	public void setid(long mid){
		id=mid;
	}

	/**
	 * Sets all private fields at once. Enable and problem become true only for "1"; any other
	 * value, including null, gives false. parser_no is stored as the rss link.
	 */
	public void setPrivates(long mid, String menable, String mproblem, String parser_no){
		try {
			id = mid;
			} catch(Exception exception) {}
		try {
			if (menable.equals("1"))
				enable = true;
			else enable = false;
		} catch(Exception exception) { enable=false;}
		try {
			if (mproblem.equals("1"))
				problem = true;
			else problem = false;
		} catch(Exception exception) {problem =false;}
		try {
			rss_link=parser_no;
		} catch(Exception exception) {}
	}
public long getid()
{
return id;
}
	public Boolean getenable()
	{
		return enable;
	}
	public Boolean getproblem()
	{
		return problem;
	}
	public String get_rss_link()
	{
		return rss_link;
	}
}
