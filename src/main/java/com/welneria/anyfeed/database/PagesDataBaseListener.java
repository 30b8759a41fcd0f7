/*
 * Pairs a source with a callback that PagesDAL calls on changes to rows of that source, or on
 * every change when the source is empty.
 */
package com.welneria.anyfeed.database;

public class PagesDataBaseListener {
	
	DataBaseListener listener;
	String source;
	
	
	
	public interface DataBaseListener{
		public void onDbChanged();
	}
	public PagesDataBaseListener(String source,DataBaseListener listener) {
		super();
		this.listener = listener;
		this.source = source;
	}
	public DataBaseListener getListener() {
		return listener;
	}
	public String getSource() {
		return source;
	}
	
	
	

}
