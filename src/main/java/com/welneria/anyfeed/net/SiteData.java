/*
 * Plain holder for a page's extracted html, title, description, image, author, rights, head title
 * and keywords.
 */
package com.welneria.anyfeed.net;

import java.util.ArrayList;
import java.util.List;

public class SiteData
{
	public String html="";
	public String title="";
    public String description="";
    public String image="";
    public String author="";
    public String rights="";
    public String headTitle="";

    public List<String> keywords=new ArrayList<String>();
}
