package com.welneria.anyfeed.net;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits keyword meta content into a list of tags.
 */
public class Tager
{ public static String select="meta[name=Keywords]";
	public static String attr="content";

	public List<String> Tags=new ArrayList<String>();

	/**
	 * Trims the spaces around each tag, then removes duplicates.
	 */
	public void cleantags(){
		for(int i=0;i<Tags.size();i++){
			
			String s=Tags.get(i);
			try {
			while(s.startsWith(" "))
			  s=s.substring(1);
			} catch(Exception exception) {}
			
			try {
			while(s.endsWith(" "))
			  s=s.substring(0,s.length()-1);
			} catch(Exception exception) {}
			Tags.set(i,s);
			
		}
			for(int i=0;i<Tags.size();i++){
				
				String s=Tags.get(i);
				// Removes the earlier copy, then checks again the item that shifts into its place,
				// so the last copy of each tag remains and no entry is skipped.
				if (Tags.indexOf(s)!=Tags.lastIndexOf(s)) {
				Tags.remove(s);
				i--;
				}
				
		}
		
	}
	/**
	 * Input with no separator is a single keyword, kept unless blank.
	 */
	private List<String> spliter(String meta,String spliter){
		List<String> list=new ArrayList<String>();
		if(meta.contains(spliter)){

				String[] strings=meta.split(spliter);
			
						
						for(String string:strings)
						{
							try {
							if( !string.trim().equals(""))
							list.add(string);
							} catch(Exception ex){}
						}
						
		}
		else if(!meta.trim().equals(""))
			list.add(meta);
		
		return list;
	}

	/**
	 * Turns common punctuation, including the Arabic comma, into commas before splitting. Empty
	 * pieces are dropped.
	 */
	public void getMeta(String meta)
	{
		this.Tags.clear();

		meta=meta.replace("-",",");

		meta=meta.replace(")",",");

		meta=meta.replace("(",",");

		meta=meta.replace("@",",");

		meta=meta.replace("#",",");

		meta=meta.replace("_",",");

		meta=meta.replace("،",",");

		meta=meta.replace(".",",");

		meta=meta.replace(":",",");

		List<String> list1=spliter(meta,",");

		Tags.addAll(list1);


	}
	public List<String> gettag()
	{
		cleantags();
		return Tags;
	}


}
