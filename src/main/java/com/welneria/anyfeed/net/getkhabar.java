/*
 * Extracts the main article from a web page and returns it as a restyled standalone HTML page,
 * keeping page metadata in a SiteData. The page is either fetched with jsoup or parsed from given
 * HTML, and setParser then does the work. Fetching runs on a background AsyncTask for the
 * address-and-listener constructor, or synchronously in getBody. setParser reads head metadata,
 * strips form controls, scripts, link-heavy blocks and repeated blocks, descends to the longest
 * text and climbs to the block around it, finds that block again in a fresh parse of the saved
 * page, and restyles it. Fields carry state between steps: patterns, webTextSize and textnodes
 * from earlier steps feed later ones, and siteData must exist before pruning compares against it.
 */
package com.welneria.anyfeed.net;

import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class getkhabar{
	private static final String Tagname = "Data By Skelet";
	/**
	 * Character limit used for the length a fallback description is cut to, the most text an
	 * isNested block may have, the sibling size in isExtraText, and the margin the climbed node
	 * must exceed in Skelet_find_main_node.
	 */
	private static final int paragraphTextLimit = 200;
	private static final int linkPercentege = 25;
	private static final int textlimit = 50;
	Document document;
	String url = "";
	String html = "";
	/**
	 * Set when the chosen block is the text node's direct parent; setParser then skips
	 * Skelet_main_node_cleanup.
	 */
	boolean absuloteNode=false;
	/**
	 * Selectors of repeated sibling blocks. removePattern with true fills it during
	 * Skelet_removeSpams, and Skelet_main_node_cleanup reuses it unchanged, so that call must come
	 * first.
	 */
	List<String> patterns=new ArrayList<String>();
	int webTextSize=0;
	/**
	 * Text length of each element visited by the one-argument Skelet_find_text_node, after a
	 * leading 0 from Skelet_find_main_node; the two-argument version reads it from the end.
	 */
	List<Integer> textnodes = new ArrayList<Integer>();
	/**
	 * Assigned only in doHead, so it stays null when no page was obtained.
	 */
	SiteData siteData;
	Boolean hasData=false;
	List<String> deleted_pos = new ArrayList<String>();
	List<String> deleted_tags = new ArrayList<String>();
	List<String> child_tags = new ArrayList<String>();
	String tag_father;
	Element father;
	newListener listener;
	public getkhabar()
	{
	}
	/**
	 * From Honeycomb on, the task runs on the shared thread pool, so several instances work in
	 * parallel rather than one after another. The listener then gets siteData, which is null if
	 * the page could not be fetched.
	 */
	public getkhabar(String url, newListener listener)
	{
		this.url=url;
		this.listener=listener;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new MyAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
            new MyAsyncTask().execute();
		}

	}
	public getkhabar(String html)
	{
		this.html=html;
		hasData=true;
		getThisNews();
	}
	
	
	class MyAsyncTask extends AsyncTask<String, String, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... params) {
			getThisNews();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			listener.onLoadHtml(siteData);
		}

	}
	
	/**
	 * Head metadata is read first because isContainTitle, used while pruning, compares against
	 * siteData. Pruning and the node search change the fetched tree, but the returned node comes
	 * from a parse of html, the copy saved in Skelet_removeSpams before link and list pruning.
	 * Exceptions outside doHead reach the caller.
	 */
	private String setParser()
	{
		try {
			head= document.select("head").first();
			doHead();
		} catch (Exception e) {
		}
		Element content =Skelet_removeSpams();
		content =Skelet_find_main_node(content);
		Element news;
		document=Jsoup.parse(html);
		news=getMainElementFromSelector(content);
		if(!absuloteNode)
			news=Skelet_main_node_cleanup(news);
		siteData.html =Skelet_styler(clear_inner_data(news));
		return siteData.html ;
	}
	Element head;
	/**
	 * Each field is read in its own try, so one failure, such as a null head, does not stop the
	 * rest. A missing meta tag gives an empty string, and the HTML entity for the zero-width
	 * non-joiner becomes the character itself.
	 */
	private void doHead() {
		try {
			siteData=new SiteData();
		} catch (Exception e) {return;}
		try {siteData.title=head.select("title").text().replace("&zwnj;", "\u200c");} catch (Exception e) {}
		try {siteData.description=head.select("meta[name=description]").attr("content").replace("&zwnj;", "\u200c");} catch (Exception e) {}
		try {siteData.headTitle=head.select("meta[name=title]").attr("content").replace("&zwnj;", "\u200c");} catch (Exception e) {}
		try {siteData.image=head.select("meta[name=image]").attr("content").replace("&zwnj;", "\u200c");} catch (Exception e) {}
		try {siteData.author=head.select("meta[name=author]").attr("content").replace("&zwnj;", "\u200c");} catch (Exception e) {}
		try {siteData.rights=head.select("meta[name=rights]").attr("content").replace("&zwnj;", "\u200c");} catch (Exception e) {}
	}
	/**
	 * Example: "news-sport (live)" becomes "news,sport ,live," after the replacements, then
	 * ["news", "sport ", "live"]; a null string throws inside the try and yields an empty list.
	 */
	public List<String> gettags(String Keywords)
	{
		List<String> tags=new ArrayList<String>();
		try
		{
			Keywords=Keywords.replace("-",",").replace(")",",").replace("(",",").replace("@",",").replace("#",",").replace("_",",").replace("\u060c",",").replace(".",",").replace(":", ",");
			List<String> splited=spliter(Keywords,",");
			tags.addAll(splited);
		}catch(Exception e){}
		return tags;
	}
	
	/**
	 * A string in which the separator never occurs is a single keyword, kept unless blank. Blank
	 * pieces are dropped, but kept pieces are not trimmed.
	 */
	private List<String> spliter(String str,String spliter)
	{
		List<String> splited=new ArrayList<String>();
		if(str.contains(spliter))
		{
			String[] Strspliters=str.split(spliter);
			for(String st:Strspliters)
				try{if(!st.trim().equals(""))
						splited.add(st);}catch(Exception ex){}
		}
		else if(!str.trim().equals(""))
			splited.add(str);
		return splited;
	}
	
	/**
	 * Rebuilds a selector for the node found in the stripped document so it can be found in the
	 * re-parsed one. The node's own nth-child part (a ':' in its last step) is cut because
	 * sibling positions differ once elements were removed, and the node's own attributes are
	 * appended to narrow the match instead; an ancestor's index stays.
	 */
	private Element getMainElementFromSelector(Element news) {
		String cssSelector=news.cssSelector().replace("#content >", "");
		try {
			if(cssSelector.lastIndexOf(":")>cssSelector.lastIndexOf(">"))
				cssSelector=cssSelector.substring(0,cssSelector.lastIndexOf(":"));
		} catch (Exception e) {}
		cssSelector+=getAttrCssSelector(news);
		Element content;
		Elements cssSelected = document.select(cssSelector);
		// When the rebuilt selector matches zero or several elements, the first match with at
		// least as much text as the original node wins. Failing that, the original node's full
		// selector is tried, giving null if it matches nothing.
		if(cssSelected.size()!=1)
		{
			int l=news.text().length();
			for(Element em:cssSelected)
				if(em.text().length()>=l)
					return em;
			content=document.select(news.cssSelector()).first();
		}
		else
		{
			content=cssSelected.first();
		}
		return content;
	}
	

	private Element clear_inner_data(Element news) {
		remove_mostly_link(news);
		return news;
	}
	
	/**
	 * Walks top down: a mostly-link child goes with its whole subtree, and any other child is
	 * checked in turn. The loop runs over the child list taken before removals, so every original
	 * child is visited.
	 */
	private void remove_mostly_link(Element content) {
		try {
			Elements links = content.children();
			if(links.size()>0)
			for(Element link:links)
			{
				if(isMostlylink(link.html(),link.text().length()))
				{
					link.remove();
				}
				else
				{
					remove_mostly_link(link);
				}
			}
		} catch (Exception e) {}
	}
	/**
	 * Example: 200 characters of text with 60 inside links give 60*100/200 = 30 > 25, so true. The
	 * division is on integers, so 51 of 200 gives 25 and the element stays; an element with no
	 * text is never mostly link.
	 */
	private boolean isMostlylink(String linkText,int length) {
		boolean r=false;
		if(length!=0)
		{
			Document aparser = Jsoup.parse(linkText);
			Elements as = aparser.select("a");
			for(Element a:as)
				a.remove();
			int linkLen=length-aparser.text().length();
			float linkpercent=linkLen*100/length;
			r=linkpercent>linkPercentege;
		}
		return r;
	}
	/**
	 * Restyles every element of News, itself included, wraps it in a page, then fills an empty
	 * description or image from the article. An element whose width attribute is a number under
	 * 300, a px suffix allowed, is set to 32% and gets dels false, which skips most later steps. A
	 * missing or non-numeric width throws and leaves dels true.
	 */
	private String Skelet_styler(Element News) {
		String html;
		try {
			Elements allElements = News.getAllElements();
			Boolean dels = true;
			for (Element element : allElements) {
				dels=true;
				if(!element.tagName().trim().toLowerCase().equals("ipanel") && !element.tagName().trim().toLowerCase().equals("iframe"))
				{
					try {
						if(Integer.valueOf(element.attr("width").replace("px", ""))<300)
						{
							element.attr("width","32%");
							element.attr("height","auto");
							try {
								element.attr("alt",Tagname);}catch (Exception e) {}
							dels=false;
						}
					} catch (Exception e) {
						
					}
					try {if(dels)
						if(element.attr("src").equals(""))
						{
							element.attr("height","auto");
							element.attr("width","100%");
							try {
							element.attr("alt",Tagname);}catch (Exception e){}
						}
						else
						{
							if(element.tagName().trim().toLowerCase().equals("img"))
								element.attr("height","auto");
							else
								element.attr("height","120px");
							element.attr("width","100%");
							try {						
							element.attr("alt",Tagname);}catch (Exception e) {}
						}
					} catch (Exception e) {}
				}
				try {if(dels)
					if(element.tagName().trim().toLowerCase().equals("ipanel"))
					{
						element.attr("height","120px");
						element.attr("width","100%");
						try {
						element.attr("alt",Tagname);}catch (Exception e) {}
					}
				} catch (Exception  e) {}
				try {if(dels)
					if(element.tagName().trim().toLowerCase().equals("iframe"))
					{
						element.attr("min-height","120px");
						element.attr("width","100%");
					}
				} catch (Exception  e) {}
				
				// Across this and the later steps, an element with dels true ends with an empty
				// class and an empty style, except a p, whose style is only the line height.
				try {if(dels)
				{
					if(element.attr("style").contains("width"))
					{
						element.attr("style","");
					}
					element.attr("style","width:100%; height:auto;");
				}
				} catch (Exception  e) {}
				
				
				try {if(dels)
				if(!element.attr("style").toLowerCase().contains("height"))
				{
					element.attr("style","");
				}
				} catch (Exception  e) {}
				
				try {if(dels)
				if(!element.attr("class").equals(""))
				{
					element.attr("class","");
				}
				} catch (Exception  e) {}
				
				try {if(element.tagName().trim().toLowerCase().equals("font"))
				{
					Attributes fontAttrs = element.attributes();
					for(Attribute attr:fontAttrs)
					{
						attr.setValue("");
					}
					element.tagName("div");
				}
				} catch (Exception  e) {}
				
				try {if(dels)
				element.attr("style","");
				} catch (Exception e) {}
										
				try {if(dels)
					if(element.tagName().toString().trim().toLowerCase().equals("p"))
					{
						element.attr("style","line-height:45px;");
					}
				} catch (Exception e) {}
				
				// Headings turn into p only after the p step above, so they do not get its line
				// height.
				try {if(dels)
				{
					if (element.tagName().trim().toLowerCase().equals("h1"))
						element.tagName("p");
					if (element.tagName().trim().toLowerCase().equals("h2"))
						element.tagName("p");
					if (element.tagName().trim().toLowerCase().equals("h3"))
						element.tagName("p");
					if (element.tagName().trim().toLowerCase().equals("h4"))
						element.tagName("p");
					if (element.tagName().trim().toLowerCase().equals("h5"))
						element.tagName("p");
					if (element.tagName().trim().toLowerCase().equals("h6"))
						element.tagName("p");
					if (element.tagName().trim().toLowerCase().equals("h7"))
						element.tagName("p");
				}
				} catch (Exception  e) {}
			}
		} catch (Exception e) {}
		html = "<html lang=\"he\">"
				+ "<head><meta charset=\"utf-8\" />"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0\">"
				+ "<style type=\"text/css\">.rtl {"+addRtl(News)+"color:black;font:16px tahoma;text-align:justify;margin:15px;"
						+ "line-top: 20px;padding-top: 10px;line-height:30px;line-height:30px} </style>"
						+ "</head>";
		html+="<body class=\"rtl\"><div class=\"rtl\"> "+News.html()+"<div class=\"rtl\">"
				+gettags(siteData.keywords)+"</div>";
		
		html+="</div></body></html>";
		// An empty or missing description becomes the article text, cut past 200 characters: 450
		// characters give the first 200 plus " ...".
		try {
			if(siteData.description==null)
				siteData.description="";
			if(siteData.description.equals(""))
			{
				siteData.description=News.text();
				if(siteData.description.length()>paragraphTextLimit)
					siteData.description=siteData.description.substring(0,paragraphTextLimit)+" ...";
			}
		} catch (Exception e) {}
		try {
			if(siteData.image==null)
				siteData.image="";
			if(siteData.image.equals(""))
			{
				// first() returns null when there is no img. The resulting exception is caught and
				// image stays empty, as it does for a source that does not resolve to an address.
				siteData.image=News.select("img").first().absUrl("src");
			}
		} catch (Exception e) {}
		
		return html;
	}
	/**
	 * Each keyword becomes a colored label link, with a color from a new getColors per keyword; no
	 * keywords give an empty string rather than an empty paragraph.
	 */
	private String gettags(List<String> keywords)
	{
		String tags="";
		for(String tag:keywords)
			{
			String color=new getColors().colors();
				tags += "<a href=\"" + "www.feedsite.example" + "\""
					+ "style=\"" + "margin:2px;"
					+ "background-color:" + color + ";padding:5px;"
					+ "line-height:30px;color:#fff;text-decoration:none;"
					+ "\">" + tag + "</a>";
			}
		return tags.trim().equals("")?"":"<p  style= \"padding-top: 10px;\" >"+tags+"</p>";
	}
	private String addRtl(Element news) {
		Boolean rtl=isRtl(news.text());
		return rtl?"direction: rtl;":"";
	}
	/**
	 * True when characters accepted by isRtl(char) exceed half the length, halved as an integer: 5
	 * of 9 gives 4 < 5, true; 4 of 9 gives false, and so does an empty string.
	 */
	private Boolean isRtl(String string) {
		int rtl=0;
        for(char c : string.toCharArray()){
            if(isRtl(c))
            	rtl++;
        }
        return (string.length()/2<rtl)?true:false;
	}
	private Boolean isRtl(char ch) {
		Boolean v=false;  
		  if (ch < 0x05be)  
		  {  
		  } else if (ch <= 0x085E) {
		    if (ch == 0x05BE)
		     v = true;  
		    else if (ch == 0x05C0)
		     v = true;  
		    else if (ch == 0x05C3)
		     v = true;  
		    else if (ch == 0x05C6)
		     v = true;  
		    else if (0x05D0 <= ch && ch <= 0x05EA)
		     v = true;  
		    else if (0x05F0 <= ch && ch <= 0x05F4)
		     v = true;  
		    else if (ch == 0x0608)
		     v = true;  
		    else if (ch == 0x060B)
		     v = true;  
		    else if (ch == 0x060D)
		     v = true;  
		    else if (ch == 0x061B)
		     v = true;  
		    else if (0x061E <= ch && ch <= 0x064A)
		     v = true;  
		    else if (0x066D <= ch && ch <= 0x066F)
		     v = true;  
		    else if (0x0671 <= ch && ch <= 0x06D5)
		     v = true;  
		    else if (0x06E5 <= ch && ch <= 0x06E6)
		     v = true;  
		    else if (0x06EE <= ch && ch <= 0x06EF)
		     v = true;  
		    else if (0x06FA <= ch && ch <= 0x070D)
		     v = true;  
		    else if (ch == 0x0710)
		     v = true;  
		    else if (0x0712 <= ch && ch <= 0x072F)
		     v = true;  
		    else if (0x074D <= ch && ch <= 0x07A5)
		     v = true;  
		    else if (ch == 0x07B1)
		     v = true;  
		    else if (0x07C0 <= ch && ch <= 0x07EA)
		     v = true;  
		    else if (0x07F4 <= ch && ch <= 0x07F5)
		     v = true;  
		    else if (ch == 0x07FA)
		     v = true;  
		    else if (0x0800 <= ch && ch <= 0x0815)
		     v = true;  
		    else if (ch == 0x081A)
		     v = true;  
		    else if (ch == 0x0824)
		     v = true;  
		    else if (ch == 0x0828)
		     v = true;  
		    else if (0x0830 <= ch && ch <= 0x083E)
		     v = true;  
		    else if (0x0840 <= ch && ch <= 0x0858)
		     v = true;  
		    else if (ch == 0x085E)
		     v = true;  
		  } else if (ch == 0x200F)
		  { v = true;  
		 } else if (ch < 0xFB1D) {
		  } else if (ch == 0xFB1D)
		   v = true;  
		  else if (0xFB1F <= ch && ch <= 0xFB28)
		   v = true;  
		  else if (0xFB2A <= ch && ch <= 0xFB36)
		   v = true;  
		  else if (0xFB38 <= ch && ch <= 0xFB3C)
		   v = true;  
		  else if (ch == 0xFB3E)
		   v = true;  
		  else if (0xFB40 <= ch && ch <= 0xFB41)
		   v = true;  
		  else if (0xFB43 <= ch && ch <= 0xFB44)
		   v = true;  
		  else if (0xFB46 <= ch && ch <= 0xFBC1)
		   v = true;  
		  else if (0xFBD3 <= ch && ch <= 0xFD3D)
		   v = true;  
		  else if (0xFD50 <= ch && ch <= 0xFD8F)
		   v = true;  
		  else if (0xFD92 <= ch && ch <= 0xFDC7)
		   v = true;  
		  else if (0xFDF0 <= ch && ch <= 0xFDFC)
		   v = true;  
		  else if (0xFE70 <= ch && ch <= 0xFE74)
		   v = true;  
		  else if (0xFE76 <= ch && ch <= 0xFEFC)
		   v = true;  
		   else if (0x10800 <= ch && ch <= 0x10805) 
		   v = true;  
		  else if (ch == 0x10808) //(right-to-left)
		   v = true;  
		  else if (0x1080A <= ch && ch <= 0x10835) 
		   v = true;  
		  else if (0x10837 <= ch && ch <= 0x10838) 
		   v = true;  
		  else if (ch == 0x1083C) //(right-to-left)
		   v = true;  
		  else if (0x1083F <= ch && ch <= 0x10855) 
		   v = true;  
		  else if (0x10857 <= ch && ch <= 0x1085F) 
		   v = true;  
		  else if (0x10900 <= ch && ch <= 0x1091B) 
		   v = true;  
		  else if (0x10920 <= ch && ch <= 0x10939) 
		   v = true;  
		  else if (ch == 0x1093F) //(right-to-left)
		   v = true;  
		  else if (ch == 0x10A00) //(right-to-left)
		   v = true;  
		  else if (0x10A10 <= ch && ch <= 0x10A13) 
		   v = true;  
		  else if (0x10A15 <= ch && ch <= 0x10A17) 
		   v = true;  
		  else if (0x10A19 <= ch && ch <= 0x10A33) 
		   v = true;  
		  else if (0x10A40 <= ch && ch <= 0x10A47) 
		   v = true;  
		  else if (0x10A50 <= ch && ch <= 0x10A58) 
		   v = true;  
		  else if (0x10A60 <= ch && ch <= 0x10A7F) 
		   v = true;  
		  else if (0x10B00 <= ch && ch <= 0x10B35) 
		   v = true;  
		  else if (0x10B40 <= ch && ch <= 0x10B55) 
		   v = true;  
		  else if (0x10B58 <= ch && ch <= 0x10B72) 
		   v = true;  
		  else if (0x10B78 <= ch && ch <= 0x10B7F) 
		   v = true;  
		 return v;
	}
	
	private void Skelet_main_node_cleanup_pre(Element Child)
	{
		
	}
	
	/**
	 * Keeps only children with more than 50 characters outside links, then removes what matches
	 * the patterns gathered during Skelet_removeSpams, without collecting new ones.
	 */
	private Element Skelet_main_node_cleanup(Element content) {
		Elements childrens = content.children();
		for (Element child : childrens)
		{
		if(!isArticle(child))
			child.remove();}
		content=removePattern(content,false);
		return content;
	}
	private Element Skelet_removeSpams() {
		/*
		 * Strips form controls and scripts, then drops links and lists
		 * that do not contain the page title or article markers.
		 */
		Skelet_fix_image_src(document);
		Elements allElements = document.getAllElements();
		Elements inputs=allElements.select("input");
		for (Element element : inputs)
		{
				element.remove();
		}
		Elements selects=allElements.select("select");
		for (Element element : selects)
		{
				element.remove();
		}
		Elements options=allElements.select("option");
		for (Element element : options)
		{
				element.remove();
		}
		Elements buttons=allElements.select("button");
		for (Element element : buttons)
		{
				element.remove();
		}
		Elements textareas=allElements.select("textarea");
		for (Element element : textareas)
		{
				element.remove();
		}
		Elements fieldsets=allElements.select("fieldset");
		for (Element element : fieldsets)
		{
				element.remove();
		}
		
		Elements scripts=allElements.select("script");
		for (Element element : scripts)
		{
				element.remove();
		}
		// Saved after scripts and form controls are gone and image sources are absolute, but
		// before the pruning below; setParser re-parses this copy to find the final node.
		html=document.html();
		Element content = document.select("body").first();
		allElements = content.getAllElements();
		// Links, then list items, then whole lists are kept only when isContainTitle finds a
		// title, description, page image or article marker inside them.
		Elements links=allElements.select("a");
		for (Element element : links)
		{
			if(!isContainTitle(element))
				element.remove();
		}
		links=allElements.select("li");
		for (Element element : links)
		{
			if(!isContainTitle(element))
				element.remove();
		}
		links=allElements.select("ol");
		for (Element element : links)
		{
			if(!isContainTitle(element))
				element.remove();
		}
		links=allElements.select("dl");
		for (Element element : links)
		{
			if(!isContainTitle(element))
				element.remove();
		}
		links=allElements.select("ul");
		for (Element element : links)
		{
			if(!isContainTitle(element))
				element.remove();
		}
		content= clear_inner_data(content);
		webTextSize=content.text().length();
		content=removePattern(content,true);
		webTextSize=content.text().length();
		return content;
	}
	private void Skelet_fix_image_src(Document document2) {
		try {
			Elements allElements = document2.getAllElements();
			for (Element element : allElements)
			{
				try {
					// A source that does not resolve, as a relative one with no base, stays as it is.
					if(!element.attr("src").equals("") && !element.absUrl("src").equals(""))
					element.attr("src",element.absUrl("src"));
				} catch (Exception e) {}
			}
		} catch (Exception e) {}
	}
	/**
	 * With s true, patterns are collected afresh and any pattern matching an element that
	 * isContainTitle accepts is dropped; with s false, the list from the last true call is reused.
	 * Every element matching a remaining pattern is then removed, and a selector jsoup rejects
	 * throws and is skipped.
	 */
	private Element removePattern(Element content,Boolean s) {
		if(s)
		{
			patterns.clear();
			getPattern(content);
			List<String> removers=new ArrayList<String>();
			Elements trashs;
			for(String pattern:patterns)
			{
				try{
					trashs=content.select(pattern);
					for(Element t:trashs)
					{
						if(isContainTitle(t))
						{
							removers.add(pattern);
							break;
						}
					}
				}catch(Exception e){}
			}
			patterns.removeAll(removers);
		}
		for(String pattern:patterns)
		{
			try{
				Elements trashs=content.select(pattern);
				for(Element t:trashs)
				{
					t.remove();
				}
			}catch(Exception e){}
			
		}
		return content;
		
	}
	
	/**
	 * Collects selectors of blocks that repeat among siblings, at every level of the tree. p, td
	 * and tr children are never candidates, and only blocks passing isNested are. A classed child
	 * gives tag[class=value]; an unclassed one gives its CSS selector without its own nth-child
	 * part, unless that starts with #. A selector seen more than once among one element's children
	 * becomes a pattern.
	 */
	private void getPattern(Element content) {
		List<String> hardclasses=new ArrayList<String>();
		List<String> classes=new ArrayList<String>();
		String mclass;
		Elements childrens = content.children();
		for(Element Child:childrens)
		{
			try{
				if(Child.tagName().equals("p")||Child.tagName().equals("td")||Child.tagName().equals("tr"))
					continue;
				mclass=Child.attr("class");
				if(!mclass.equals(""))
				{
					if(isNested(Child))
					{
						// Example: three sibling div class="share" blocks, each under 200
						// characters with four or more leaves, add div[class=share] three times,
						// so it becomes a pattern.
						classes.add(Child.tagName()+"[class="+mclass+"]");
					}
					if(webTextSize/2<Child.text().length())
					{
						hardclasses.add(Child.tagName()+"[class="+mclass+"]");
					}
				}
				else
				{
					if(isNested(Child))
						{
						String q=Child.cssSelector();
						try {
							if(q.lastIndexOf(":")>q.lastIndexOf(">"))
								q=q.substring(0,q.lastIndexOf(":"));
						} catch (Exception e) {}
						if(!q.startsWith("#"))
							classes.add(q.replace("html >", ""));
						}
				}
			}catch(Exception e){}
		}
		for(String tag:classes)
		{
			if(Collections.frequency(classes, tag)>1)
			{
				if(!patterns.contains(tag))
				{
					if(tag.contains("\""))
						tag=tag.substring(0,tag.lastIndexOf("\""));
					patterns.add(tag);
				}
			}
		}
		// A classed child holding more than half of webTextSize takes its selector back out even
		// if it repeated. This runs before the children are visited, so patterns they add later
		// are unaffected.
		patterns.removeAll(hardclasses);
		for(Element Child:childrens)
		{
			getPattern(Child);
		}
		
	}
	/**
	 * True when the element or a descendant has a class or id containing "articl", contains the
	 * page title, head title or description text, or has a src containing the page image. Blank
	 * titles and a blank description are not tested.
	 */
	private boolean isContainTitle(Element element) {
		try {
			if(element.getElementsByAttributeValueContaining("class", "articl").size()>0)
				return true;
		} catch (Exception e) {}
		try {
			if(element.getElementsByAttributeValueContaining("id", "articl").size()>0)
				return true;
		} catch (Exception e) {}
		if(!siteData.title.equals(""))
			try {
				if(element.getElementsContainingText(siteData.title).size()>0)
					return true;
			} catch (Exception e) {}
		if(!siteData.headTitle.equals(""))
			try {
				if(element.getElementsContainingText(siteData.headTitle).size()>0)
					return true;
			} catch (Exception e) {}
		try {
			if(element.getElementsByAttributeValueContaining("src",siteData.image).size()>0)
				return true;
		} catch (Exception e) {}
		if(!siteData.description.equals(""))
			try {
				if(element.getElementsContainingText(siteData.description).size()>0)
					return true;
			} catch (Exception e) {}
		return false;
	}
	private String getAttrCssSelector(Element content) {
		String cssSelector="";
		Attributes attributes=content.attributes();
		for(Attribute a:attributes)
			cssSelector+="["+a.getKey()+"="+a.getValue()+"]";
		return cssSelector;
	}
	/**
	 * A nested block has 1 to 200 characters of text and more than three leaf elements beneath it.
	 */
	private boolean isNested(Element Child) {
		return Child.text().length()<=paragraphTextLimit && !Child.text().equals("") && getChildrenCount(Child)>3 ;
	}

	/**
	 * Counts the leaves of the subtree, a leaf counting itself. Example: a div holding one p and a
	 * ul of three li gives 1 + 3 = 4.
	 */
	private int getChildrenCount(Element Child) {
		int c=0;
		Elements children=Child.children();
		if(children.size()!=0)
		{
			for (Element element : children) {
				c+=getChildrenCount(element);
			}
		}
		else
			return 1;
		return c;
	}
	/**
	 * Counts each child once plus the leaves below it: a div with two leaf children gives (1 + 1)
	 * + (1 + 1) = 4, and a leaf gives 0.
	 */
	private int getParentCount(Element Child) {
		int c=0;
		Elements children=Child.children();
		if(children.size()!=0)
		{
			for (Element element : children) {
				c++;
				c+=getChildrenCount(element);
			}
		}
		else
			return 0;
		return c;
	}
	/**
	 * Descends toward the longest text, removing blockquote and q elements on the first call so
	 * quoted text cannot win, and records each visited element's text length in textnodes. Among
	 * several children it follows the longest, the first on ties: lengths 120, 900, 40 choose the
	 * second. It stops where only one leaf is left below and passes that element to getTextNode.
	 */
	private Element Skelet_find_text_node(Element content, int indent) {
		if(indent==0)
		{
			Elements qs = content.select("blockquote");
			for (Element q : qs)
				q.remove();
			qs = content.select("q");
			for (Element q : qs)
				q.remove();
		}
		textnodes.add(content.text().length());
		Elements children=content.children();
		int maxIndex;
		Element MainElement;
		if(getChildrenCount(content)==1)
		{
			MainElement=getTextNode(content);
		}
		else if(children.size()!=1)
		{int[] l=new int[children.size()];
			for (int i = 0; i < children.size(); i++) {
				Element element = children.get(i);
				try {
					l[i]=element.text().length();
				} catch (Exception e) {
					l[i]=0;
				}
			}
			int max=l[0];
			maxIndex=0;
			for(int i=1;i<l.length;i++)
			{
				if(l[i]>max)
				{
					max=l[i];
					maxIndex=i;
				}
			}
			MainElement=Skelet_find_text_node(children.get(maxIndex),indent+1);
		}
		else
		{
			MainElement=Skelet_find_text_node(children.get(0),indent+1);
		}
		return MainElement;
	}
	
	/**
	 * Returns content when it is a p, else content's direct parent when that is a p; later passes
	 * of the loop test the same parent again. Failing both, an element without text is replaced by
	 * its parent and any other is returned as it is.
	 */
	private Element getTextNode(Element content) {
		Element p=content;
		for(int i=0;i<4;i++)
		{
			if(p.tagName().trim().toLowerCase().equals("p"))
			{
				return p;
			}
			p=content.parent();
		}
		if(content.text().length()==0)
			p=getParentofZero(content,0);
		else
			p=content;
		return p;
	}
	
	private Element getParentofZero(Element content,int i) {
		if(i<=1)
			return content.parent();
		if(content.parent().text().length()!=0)
			return content.parent();
		return getParentofZero(content, i+1);
	}
	/**
	 * Picks the longest text among getAllTextNodes' results, the first on ties, then steps back
	 * past blockquote and q elements to earlier entries.
	 */
	private Element Skelet_find_node(Element content) {
		int[] l;
		Elements texts=getAllTextNodes(content);
		l=new int[texts.size()];
		for (int i = 0; i < texts.size(); i++) {
			Element element = texts.get(i);
			try {
				l[i]=element.text().length();
			} catch (Exception e) {
				l[i]=0;
			}
		}
		int max=l[0];
		int maxIndex=0;
		for(int i=1;i<l.length;i++)
		{
			if(l[i]>max)
			{
				max=l[i];
				maxIndex=i;
			}
		}
		while(true)
		{
			if(texts.get(maxIndex).tagName().equals("blockquote"))
				maxIndex--;
			else if(texts.get(maxIndex).tagName().equals("q"))
				maxIndex--;
			else
				break;
		}
		return texts.get(maxIndex);
	}
	
	/**
	 * Collects the deepest descendants that have text, in document order. An element without
	 * children gives null, which the caller reads as a leaf. Children with empty text are skipped,
	 * and a child whose own children all lack text adds nothing.
	 */
	private Elements getAllTextNodes(Element content) {
		Elements ts=new Elements();
		Elements children=content.children();
		if(children.size()==0)
		{
			return null;
		}
		for(Element e:children)
		{
			if(e.text().equals(""))
				continue;
			try {
				Elements AlltextNodes=getAllTextNodes(e);
				if(AlltextNodes==null)
				{
					if(!e.text().equals(""))
						ts.add(e);
				}
				else
					ts.addAll(AlltextNodes);
			} catch (Exception e2) {}
		}
		return ts;
	}
	/**
	 * Finds the block holding the article. The leading 0 in textnodes makes the backward climb's
	 * last comparison fail, so it never rises above content. textTag names the text node by tag
	 * and every attribute but class and id, so sibling paragraphs match it as well.
	 */
	private Element Skelet_find_main_node(Element content) {
		textnodes.add(0);
		content = clear_inner_data(content);		
		Element textnode = Skelet_find_text_node(content, 0);
		String textTag =textnode.tagName();
		Attributes attributes = textnode.attributes();
		Element mainNode=null;
		// Build a selector from the text node's tag and all attributes except class and id
		for(Attribute a:attributes)
		{
			if(!a.getKey().equals("class") && !a.getKey().equals("id"))
			textTag+="["+a.getKey()+"="+a.getValue()+"]";
		}
		// Example: a text node <p dir="rtl" class="x"> gives p[dir=rtl], and totalsize counts such
		// p elements in content with more than 50 characters.
		int totalsize = getsize(content.select(textTag));
		mainNode = Skelet_find_biggest_node(content,textTag,totalsize);
		int size=getsize(textnode.parent().select(textTag));
		// Climbs from the text node to its parent unless the text node is mainNode. It goes on to
		// the grandparent only if the parent is not mainNode and the grandparent holds more long
		// matches. Example: a parent with 3 long paragraphs and a grandparent with 5 give the
		// grandparent; with 3 it stays at the parent.
		Element content2 = Skelet_find_main_node(textnode, textTag, size-1,size,0,mainNode);	
		mainNode = Skelet_find_text_node(mainNode,textnode);
		// Example: content2 with 1000 characters against mainNode with 1300 gives 1200 < 1300, so
		// mainNode is used; with 1150 characters content2 stays.
		if(content2.text().length()+paragraphTextLimit<mainNode.text().length())
			content2=mainNode;
		if(content2.equals(textnode.parent()))
			absuloteNode=true;
		return content2;
	}
	/**
	 * Walks up from textnode one level per recorded length, from the last entry back. Where the
	 * parent's recorded length is larger, the parent is taken if the child's length times 3/2 is
	 * still below it, or if isExtraText finds a long sibling with the same style and class. The
	 * last ancestor taken is returned.
	 */
	private Element Skelet_find_text_node(Element content,Element textnode)
	{
		try {
			Element parent=textnode;
			for(int i=textnodes.size()-1;i>=1;i--)
			{
				Element amparent=parent;
				parent=parent.parent();
				// Example: lengths 0, 5000, 3000, 1200, 1100. For 1100 against 1200, 1650 is not
				// below, so only the sibling test can move up. For 1200 against 3000, 1800 < 3000,
				// so that level is taken; for 3000 against 5000, 4500 < 5000, so the top level is
				// taken.
				if(textnodes.get(i)<textnodes.get(i-1))
				{
					if(textnodes.get(i)*3/2 <textnodes.get(i-1))
					{
						textnode=parent;
					}
					else
					{
						if(isExtraText(parent.children(),amparent))
						{
							textnode=parent;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		
		return textnode;
	}
	/**
	 * True when some sibling other than p has over 200 characters and the same style and class
	 * attributes as p, both of which may be empty.
	 */
	private boolean isExtraText(Elements children,Element p) {
		for(Element e:children)
		{
			if(e.equals(p))
				continue;
			if(e.text().length()>paragraphTextLimit)
			{
				if(e.attr("style").equals(p.attr("style")) && e.attr("class").equals(p.attr("class")))
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns the ancestor three levels above textnode, or content if it is reached sooner.
	 * Example: p in div in section in body, with body as content: section's parent is body, so
	 * body is returned.
	 */
	private Element Skelet_find_biggest_parent(Element content,Element textnode,int i)
	{
		if(i<3)
		{
			if(!textnode.parent().equals(content))
				content=Skelet_find_biggest_parent(content,textnode.parent(),i+1);
		}
		else
			content=textnode;
		return content;
	}
	
	private List<String> getAllTextNodes_text(Element content) {
		List<String> ts=new ArrayList<String>();
		Elements children=content.children();
		if(children.size()==0)
		{
			return null;
		}
		for(Element e:children)
		{
			if(e.text().equals(""))
				continue;
			try {
				List<String> AlltextNodes=getAllTextNodes_text(e);
				if(AlltextNodes==null)
				{
					if(!e.text().equals(""))
						ts.add(e.text());
				}
				else
					ts.addAll(AlltextNodes);
			} catch (Exception e2) {}
		}
		return ts;
	}
	private Element Skelet_find_main_node(Element content, String textTag, int size, int initSize, int j, Element mainNode) {
		if(!content.equals(mainNode) && j<2)
		{
			Element parent=content.parent();
			int s=getsize(parent.select(textTag));
			if(s>size)
				content=Skelet_find_main_node(parent, textTag, s, initSize, j+1, mainNode);
		}
		return content;
	}
	private Element Skelet_find_main_node_old2(Element content, String textTag, int size, int initSize, int j, Element mainNode) {
		if(j<3)
		{
			Element parent=content.parent();
			int s=parent.select(textTag).size();
			if(size>initSize)
			{
				
				if(s - size <3)
					content=parent;
			}
			else
				content=Skelet_find_main_node(parent, textTag, s, initSize, j+1, mainNode);
		}
		return content;
	}
	private Element Skelet_find_main_node_old(Element content, String textTag, int size, int initSize, int j, Element mainNode) {
		if(j<3)
		{
			Element parent=content.parent();
			int s=parent.select(textTag).size();
			if(size>initSize)
			{
				
				if(s - size <3)
					content=parent;
			}
			else
				content=Skelet_find_main_node(parent, textTag, s, initSize, j+1, mainNode);
		}
		return content;
	}
	/**
	 * Gathers the selectors and inner HTML of mainNode and every textTag match, then prunes
	 * content with clean_up so only branches holding one of these fragments stay; any exception
	 * gives null.
	 */
	private Element Skelet_find_main_node(Element content, String textTag, Element mainNode) {
		Element clean;
		List<String> querries=new ArrayList<String>();
		List<String> htmls=new ArrayList<String>();
		querries.add(mainNode.cssSelector());
		if(!mainNode.html().trim().equals(""))
			htmls.add(mainNode.html());
		Elements mainNodes = content.select(textTag);
		for (Element element : mainNodes) {
			querries.add(element.cssSelector());
			if(!element.html().trim().equals(""))
				htmls.add(element.html());
		}
		try {
			clean = clean_up(content,querries,htmls);
		} catch (Exception e) {
			clean=null;
		}
		return clean;
	}
	
	/**
	 * Removes each child whose HTML contains none of the fragments, then descends into the rest,
	 * stopping at a child whose HTML equals a fragment so its inside stays whole. Only the HTML
	 * strings decide.
	 */
	private Element clean_up(Element clean, List<String> querries, List<String> htmls) {
		Element e;
		int i=0;
		try {
			Elements spot_children = clean.children();
			for (Element element : spot_children) {
				if(!hasAllElements(element,querries,htmls))
					try {element.remove();} catch (Exception e2) {}
			}
			spot_children = clean.children();
			while (i < spot_children.size()) {
				e = spot_children.get(i);
				i++;
				if(isFinish(e,querries,htmls))
					continue;
				try {
					e = clean_up(e,querries,htmls);
				} catch (Exception e2) {
				}
			}
		} catch (Exception e2) {
		}
		return clean;
	}

	private boolean isFinish(Element e, List<String> querries, List<String> htmls) {
		String ht=e.html();
		for(String h:htmls)
		{
			if(ht.equals(h))
				return true;
		}
		return false;
	}

	private boolean hasAllElements(Element e, List<String> querries, List<String> htmls) {
		for(String h:htmls)
		{
			if(e.html().contains(h))
				return true;
		}
		return false;
	}
	/**
	 * Descends into the first child whose count of long textTag matches equals maxsize, that is
	 * one holding them all, and stops when no child does. Example: body, main and article each
	 * holding all 6 long paragraphs lead to article, since each p holds only its own 1. With
	 * maxsize 0 every child qualifies, so the first children are followed down to a leaf.
	 */
	private Element Skelet_find_biggest_node(Element content, String textTag, int maxsize) {
		Elements childrens=content.children();
		for(Element child:childrens)
		{

			Elements trashs=child.select(textTag);
			int size=getsize(trashs);
			if(size==maxsize)
			{
				content=Skelet_find_biggest_node(child,textTag,maxsize);
				break;
			}
		}
		return content;
	}
	private int getsize(Elements trashs) {
		int size=0;
		for(Element e:trashs)
		{
			if(e.text().length()>textlimit)
			size++;
		}
		return size;
	}	

	/**
	 * Applies the stored patterns, then joins the inner HTML of children that pass isArticle; no
	 * such child gives an empty string.
	 */
	private String Skelet_main_node_cleanup_html(Element content) {
		String html="";
		content=removePattern(content,false);
		Elements childrens = content.children();
		for(Element child:childrens)
		{
			if(isArticle(child))
				html += child.html();
		}
		return html;
	}
	private boolean isArticle(Element child)
	{
		Document d = Jsoup.parse(child.html());
		Elements links=d.select("a");
		for (Element element : links)
		{
				element.remove();
		}
		return d.text().length()>textlimit;
	}

	public SiteData getSiteData() {
		return siteData;
	}
	
	public String getBody(String url)
	{
		this.url=url;
		try {
			URL eurl = new URL(url);
			// The multi-argument URI constructor quotes characters not allowed in each part, and
			// toASCIIString percent-encodes non-ASCII ones as UTF-8, so spaces and non-Latin paths
			// form a valid request address.
			URI uri = new URI(eurl.getProtocol(), eurl.getUserInfo(), eurl.getHost(), eurl.getPort(), eurl.getPath(), eurl.getQuery(), eurl.getRef());
			String turl = uri.toASCIIString();
			// jsoup timeouts are in milliseconds, so this waits up to 1000 seconds.
			Connection connect = Jsoup.connect(turl)
					.timeout(1000000)
					.userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.152 Safari/537.36");
			// An address whose path is already percent-encoded is encoded again above, so a failed
			// request is tried once more with the address as given, as getThisNews does.
			try {
				document = connect.get();
			} catch (IOException e) {
				document = connect.url(url).get();
			}
			try {
				html = setParser();
			} catch (Exception e) {
				// html holds the page saved midway; a failed extraction returns no article.
				html = "";
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return html;
		
	}
	
	/**
	 * Chooses between fetching and parsing by hasData, then runs setParser, whose failures are
	 * swallowed, leaving html as it was at that point. A fetch error is printed and leaves
	 * siteData unset.
	 */
	private void getThisNews(){
		try {
			if(!hasData)
			{
				if (!url.startsWith("https://") && !url.startsWith("http://"))
					url = "http://" + url;
				URL eurl = new URL(url);
				URI uri = new URI(eurl.getProtocol(), eurl.getUserInfo(), eurl.getHost(), eurl.getPort(), eurl.getPath(), eurl.getQuery(), eurl.getRef());
				String turl = uri.toASCIIString();
				try {
					Connection connect = Jsoup.connect(turl)
							.timeout(1000000)
							.userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.152 Safari/537.36");
					document = connect.get();
				} catch (Exception e) {
					// Retried with the address as given after any failure of the encoded one, not
					// only an I/O error.
					Connection connect = Jsoup.connect(url)
							.timeout(1000000)
							.userAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_2) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.152 Safari/537.36");
					document = connect.get();
				}
			}
			else
			{
				document=Jsoup.parse(html);
			}
			try {
				html = setParser();
			} catch (Exception e) { }
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Example: ["a", "b"] gives ",a,b", then "a,b" after dropping the first character; an empty
	 * list makes substring fail, which is caught, giving "".
	 */
	String gettag(List<String> ps)
	{
		String p="";
		for(String P:ps)
		{
			p+=","+P;
		}
		try {
			p = p.substring(1);
		} catch (Exception e) {
		}
		return p;
	}
	public String getTagValue(String html,String tag)
	{
		
		return html;
		
	}
}
