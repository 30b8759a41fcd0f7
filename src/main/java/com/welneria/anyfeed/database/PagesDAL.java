/*
 * Wraps a writable SQLite handle to store, read and update feed pages, and tells registered
 * listeners when rows of a given source change. Each instance opens the database in its
 * constructor and keeps that handle for all later calls. Listeners live in a static list shared by
 * every instance. Inserts of enabled rows, deletes and notifying updates call the listeners whose
 * source matches the row's source or is empty, while seenAllNews calls all of them. List queries
 * return enabled rows only, newest id first, without html; the single-row lookups by id and url
 * load html as well.
 */
package com.welneria.anyfeed.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages DAL class this class handles the databases manipulation.
 * 
 */
public class PagesDAL 
{
	public final String TAG = "pagesDal";
	/**
	 * Set by open in the constructor. If opening fails the error is only logged and this stays
	 * null, so every later query throws.
	 */
	private SQLiteDatabase _dataBase;
	private Context _context;
	private DbHelper _dbHelper;
	/**
	 * Row cap passed as the LIMIT of the two paged queries.
	 */
	private String limit = "24";
	
	/**
	 * Static, so listeners registered through any instance are seen by all; at most one entry is
	 * kept per source string.
	 */
	private static List<PagesDataBaseListener> listeners = new ArrayList<PagesDataBaseListener>();
	
	
	/**
	 * Order does not matter to the readers, which look columns up by name.
	 */
	private String[] _allColumns = { 	
			

		  DbHelper.COLUMN_PAGES_ID,
		  DbHelper.COLUMN_PAGES_URL,
		  DbHelper.COLUMN_PAGES_DESCRIPTION,
		  DbHelper.COLUMN_PAGES_HTML,
		  DbHelper.COLUMN_PAGES_IMAGE,
		  DbHelper.COLUMN_PAGES_TITLE,
		  DbHelper.COLUMN_PAGES_ISSEEN ,
		  DbHelper.COLUMN_PAGES_SOURCE,
		  DbHelper.COLUMN_PAGES_ISNOTIFIED ,
		  DbHelper.COLUMN_PAGES_DATE,
		  DbHelper.COLUMN_PAGES_enable,
		  DbHelper.COLUMN_PAGES_LOGO,
		  DbHelper.COLUMN_PAGES_ISNEW




	};

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public PagesDAL(Context context) {
		_context = context;
		_dbHelper = new DbHelper(_context);

		try {

			open();

		} catch (SQLException ex) {
			Log.e(TAG, "SQLException on openning database "
					+ ex.getMessage());
			ex.printStackTrace();
		}

	}

	private void open() throws SQLException {

		_dataBase = _dbHelper.getWritableDatabase();

	}

	private void close() {

		_dbHelper.close();

	}

	public void clearListeners() {

	}

	/*
	 * Adds a listener, replacing any existing one for the same source.
	 */
	public void addOnChangedListener(PagesDataBaseListener _listener) {
		
			// Replacing in place keeps the list position, so listeners are still called in the
			// order each source was first registered.
			for(int i=0;i<listeners.size();i++){
			
				if(listeners.get(i).getSource().equals(_listener.getSource()))
				{
					listeners.set(i, _listener);
					return;
				}
			}
			listeners.add(_listener);
	

	}
	
	
	/**
	 * Calls each listener whose source equals the page's source, plus every listener registered
	 * with an empty source. An exception from one listener is swallowed so the rest still run.
	 */
	private void listenersUpdate(Pages temp)
	{for(PagesDataBaseListener listener:listeners)
	{	try
	{			if (listener.getSource().equals(temp.getSource()) || listener.getSource().equals(""))
			{
				listener.getListener().onDbChanged();
			}
	}catch (Exception e) {
	}
	}
		
	}
	/**
	 * Inserts one row and returns null in every case. When enable is true, an existing row with
	 * the same source and title makes the new row be stored with enable false, which hides it from
	 * the list queries. Listeners are told only when the stored row is enabled.
	 */
	public Pages insertPage(String DESCRIPTION,String HTML,String URL,String IMAGE,String ISNEW,String ISNOTIFIED,String ISSEEN,String SOURCE,String TITLE,String date,String LOGO,Boolean enable) {
		
		
		try{
		if(enable)
		{

			Cursor _cursor = _dataBase.query(DbHelper.TABLE_PAGES, _allColumns,
					DbHelper.COLUMN_PAGES_SOURCE + " = ?" +" AND "+ DbHelper.COLUMN_PAGES_TITLE + " = ?", new String[] {SOURCE, TITLE}, null, null,
					DbHelper.COLUMN_PAGES_ID + " DESC");
			if (_cursor != null) {
			_cursor.moveToFirst();
			
			
				if (!_cursor.isAfterLast()) {
					Pages temp = cursorToPagesWithoutHtml(_cursor);

					// Compares against the newest matching row. A non-numeric date throws here,
					// and the catch below then leaves enable as passed.
					long timeDiff = Long.valueOf(date) -Long.valueOf(temp.getDate());
					if(timeDiff<0){timeDiff = timeDiff*-1;}
					
					// Both branches set enable to false, so any earlier row with this source and
					// title disables the new one, whatever the time gap.
					if(timeDiff <(60l*60l*24l*7l))
					{
						enable = false;
	
					}
					else
					{
						_cursor.moveToNext();
						enable = false;
					}
				}
				
				_cursor.close();
				}
			
		}
		}catch (Exception e) {
		}
		
		
		ContentValues _value = new ContentValues();
		
		
		_value.put(DbHelper.COLUMN_PAGES_DESCRIPTION, DESCRIPTION);
		_value.put(DbHelper.COLUMN_PAGES_HTML, HTML);
		// The url is trimmed here and in every lookup by url, so stored and searched values agree.
		// A repeated url fails the UNIQUE constraint, and insert then returns -1.
		_value.put(DbHelper.COLUMN_PAGES_URL, URL.trim());
		_value.put(DbHelper.COLUMN_PAGES_IMAGE, IMAGE);
		_value.put(DbHelper.COLUMN_PAGES_ISNEW, ISNEW);
		_value.put(DbHelper.COLUMN_PAGES_ISNOTIFIED, ISNOTIFIED);
		_value.put(DbHelper.COLUMN_PAGES_ISSEEN, ISSEEN);
		_value.put(DbHelper.COLUMN_PAGES_SOURCE, SOURCE);
		_value.put(DbHelper.COLUMN_PAGES_DATE, date);
		// Stored as the text true or false, matching the enable = 'true' filters in the queries.
		_value.put(DbHelper.COLUMN_PAGES_enable, String.valueOf(enable));
		_value.put(DbHelper.COLUMN_PAGES_LOGO, LOGO);
		_value.put(DbHelper.COLUMN_PAGES_TITLE, TITLE);
		
		long insertId = _dataBase.insert(DbHelper.TABLE_PAGES, null, _value);

		if(enable)
			try{
				Pages temp = new Pages(_context);
				// The id passes through String because insertId is a long; listenersUpdate only
				// reads the source.
				temp.setId(Integer.valueOf(String.valueOf(insertId)));
				temp.setSource(SOURCE);
				listenersUpdate(temp);
			}	catch (Exception e) {
		}
		return null;
	}

	/**
	 * Delete pages from database
	 * 
	 * @param _pages
	 */
	public int pagesDelete(Pages _pages) {
		
		System.out.println("the deleted pages has the id: " +_pages .getId());
		
		// Deletes by id alone and returns the number of rows removed, which is 0 when the id is
		// absent; listeners for the page's source are told either way.
		int output =_dataBase.delete(DbHelper.TABLE_PAGES,
		DbHelper.COLUMN_PAGES_ID + " = ?", new String[] {(String.valueOf(_pages.getId()))});
		
		try{
			listenersUpdate(_pages);
		}	catch (Exception e) {
	}
		return output;
	}
	/**
	 * Writes every column from the object to the row with the same id and returns the affected row
	 * count, without notifying listeners. seenAllNews relies on this to mark many rows before one
	 * combined notification.
	 */
	public int pagesUpdateNoNotif(Pages pages) {

		int result =0;
		ContentValues _values = new ContentValues();

		// A null url throws NullPointerException here before anything is written.
		_values.put(DbHelper.COLUMN_PAGES_URL, pages.geturl().trim());

		_values.put(DbHelper.COLUMN_PAGES_TITLE, pages.gettitle());


		_values.put(DbHelper.COLUMN_PAGES_SOURCE,pages.getSource());


		_values.put(DbHelper.COLUMN_PAGES_LOGO, pages.getLogo());


		_values.put(DbHelper.COLUMN_PAGES_DATE, pages.getDate());
		
		_values.put(DbHelper.COLUMN_PAGES_enable, pages.getEnable());

		_values.put(DbHelper.COLUMN_PAGES_ISSEEN, pages.getisSeen());


		_values.put(DbHelper.COLUMN_PAGES_ISNOTIFIED, pages.getisNotified());
		
		_values.put(DbHelper.COLUMN_PAGES_ISNEW, pages.getisNew());
			


			_values.put(DbHelper.COLUMN_PAGES_IMAGE, pages.getimage());


			// An empty or null html leaves the stored html untouched. This lets objects read
			// without html, as the list queries return them, be written back without erasing it.
			try{
				if(!pages.gethtml().equals("")){
					_values.put(DbHelper.COLUMN_PAGES_HTML, pages.gethtml());
				}
			}catch (Exception e) {
			}

		_values.put(DbHelper.COLUMN_PAGES_DESCRIPTION, pages.getdescription());
			
		
		
		
			
		if(pages != null){
			result =_dataBase.update(DbHelper.TABLE_PAGES,_values, DbHelper.COLUMN_PAGES_ID
				+ " = ?", new String[] {(String.valueOf(pages.getId()))});
		
		}
		
		return result;

	}
	/**
	 * Update pages. returns 1 on success and 0 on failure
	 * 
	 * @param pages
	 */
	public int pagesUpdate(Pages pages) {

		// Makes the same writes as pagesUpdateNoNotif. The result is the count of rows matched by
		// id, and listeners for the page's source are told after the update.
		int result =0;
		ContentValues _values = new ContentValues();

		_values.put(DbHelper.COLUMN_PAGES_URL, pages.geturl().trim());

		_values.put(DbHelper.COLUMN_PAGES_TITLE, pages.gettitle());


		_values.put(DbHelper.COLUMN_PAGES_SOURCE,pages.getSource());


		_values.put(DbHelper.COLUMN_PAGES_LOGO, pages.getLogo());


		_values.put(DbHelper.COLUMN_PAGES_DATE, pages.getDate());
		
		_values.put(DbHelper.COLUMN_PAGES_enable, pages.getEnable());

		_values.put(DbHelper.COLUMN_PAGES_ISSEEN, pages.getisSeen());


		_values.put(DbHelper.COLUMN_PAGES_ISNOTIFIED, pages.getisNotified());
		
		_values.put(DbHelper.COLUMN_PAGES_ISNEW, pages.getisNew());
			


			_values.put(DbHelper.COLUMN_PAGES_IMAGE, pages.getimage());


			try{
				if(!pages.gethtml().equals("")){
					_values.put(DbHelper.COLUMN_PAGES_HTML, pages.gethtml());
				}
			}catch (Exception e) {
			}

		_values.put(DbHelper.COLUMN_PAGES_DESCRIPTION, pages.getdescription());
			
		
		
		
			
		if(pages != null){
			result =_dataBase.update(DbHelper.TABLE_PAGES,_values, DbHelper.COLUMN_PAGES_ID
				+ " = ?", new String[] {(String.valueOf(pages.getId()))});
		
			try{
				listenersUpdate(pages);
			}	catch (Exception e) {
		}
		}else
			{
				try{
					listenersUpdate(pages);
				}	catch (Exception e) {
			}
			}
		return result;

	}


	/**
	 * Get all pages
	 * 
	 * @return
	 */
	public List<Pages> getAllPages() {

		List<Pages> pagess = new ArrayList<Pages>();
		
		// Only enabled rows, newest id first, with no row limit; html is not loaded.
		Cursor _cursor = _dataBase.query(DbHelper.TABLE_PAGES, _allColumns, DbHelper.COLUMN_PAGES_enable +" = 'true' ", null, null, null,
				DbHelper.COLUMN_PAGES_ID +" DESC");
		if (_cursor != null) {

			
			_cursor.moveToFirst();
			while (!_cursor.isAfterLast()) {
				Pages _page = cursorToPagesWithoutHtml(_cursor);
				pagess.add(_page);
				_cursor.moveToNext();
			}
			_cursor.close();
			return pagess;
		}
		return pagess;

	}
	/**
	 * Keyset paging: pass -1 for the first page, then the smallest id seen so far to fetch the
	 * next older page of up to 24 rows. The rows of hiddenSources are left out.
	 */
	public List<Pages> getAllPages(int lastID, String... hiddenSources) {

		List<Pages> pagess = new ArrayList<Pages>();
		String querry ="";
		// Example: lastID 120 and hidden source "a" give enable = 'true' AND source != ? AND id <
		// 120, bound with {"a"}, returning up to 24 rows with ids below 120.
		querry =   DbHelper.COLUMN_PAGES_enable +" = 'true' ";
		// Adds one placeholder per hidden source in array order, so hiddenSources can be passed
		// directly as the bound arguments.
		for (String source : hiddenSources)
			querry = querry + " AND " + DbHelper.COLUMN_PAGES_SOURCE + " != ? ";

		if (lastID != -1){
			querry = querry + " AND " +  DbHelper.COLUMN_PAGES_ID + " < " +  lastID + " ";

		}

		Cursor _cursor = _dataBase.query(DbHelper.TABLE_PAGES, _allColumns,querry, hiddenSources, null, null,
				DbHelper.COLUMN_PAGES_ID +" DESC",limit);
		if (_cursor != null) {

			_cursor.moveToFirst();
			while (!_cursor.isAfterLast()) {
				Pages _page = cursorToPagesWithoutHtml(_cursor);
				pagess.add(_page);
				_cursor.moveToNext();
			}
			_cursor.close();
			return pagess;
		}
		return pagess;

	}
	
	public void seenAllNews() {
		
		try{
		// Picks enabled rows that were notified but not yet seen, and marks each one seen through
		// the non-notifying update.
		Cursor _cursor = _dataBase.query(DbHelper.TABLE_PAGES, _allColumns,
				" "+DbHelper.COLUMN_PAGES_enable +" =  'true' "
	+" AND "+DbHelper.COLUMN_PAGES_ISSEEN +" = 'false' "+" AND "+DbHelper.COLUMN_PAGES_ISNOTIFIED +" = 'true' ", null, null, null, DbHelper.COLUMN_PAGES_ID +" DESC");
		if (_cursor != null) {

			_cursor.moveToFirst();
			while (!_cursor.isAfterLast()) {
				// A row that fails to convert or update is skipped; the cursor advances either way.
				try{
					Pages _page = cursorToPagesWithoutHtml(_cursor);
					_page.setisSeen(String.valueOf(true));
					pagesUpdateNoNotif(_page);
				}catch (Exception e) {
				}
				_cursor.moveToNext();
			}
			_cursor.close();
		}
		}catch (Exception e) {
		}
		
		
		
		
		try{
		// Every listener is called once at the end, whatever its source, even when no row changed.
		for(PagesDataBaseListener listener:listeners){
			try{
				listener.getListener().onDbChanged();
			}catch (Exception e) {
			}
		}
		}catch (Exception e) {
		}
	}


	/**
	 * Get pages by id
	 * 
	 * @param id
	 * @return
	 */
	public Pages getPageById(int id) {

		// If no row has this id, reading columns from the empty cursor throws, so callers must
		// know the id exists.
		Cursor _cursor = _dataBase.query(DbHelper.TABLE_PAGES, _allColumns,
				DbHelper.COLUMN_PAGES_ID + " = " + id, null, null, null, DbHelper.COLUMN_PAGES_ID +" DESC");
		if (_cursor != null) {

			_cursor.moveToFirst();

		}
		Pages _page = cursorToPages(_cursor);
		_cursor.close();

		return _page;
	}

	public Pages getPageByUrl(String url) {
		String trmedurl =url.trim();
		// Matches the trimmed url exactly; like getPageById, this loads html and throws when
		// nothing matches.
		Cursor _cursor = _dataBase.query(DbHelper.TABLE_PAGES, _allColumns,
				DbHelper.COLUMN_PAGES_URL + " = ?", new String[] {trmedurl}, null, null, DbHelper.COLUMN_PAGES_ID +" DESC");

		if (_cursor != null) {

			_cursor.moveToFirst();

		}
		Pages _page = cursorToPages(_cursor);
		_cursor.close();

		return _page;
	}

	/**
	 * Read the pages' objects, without their html
	 * 
	 * @param cursor
	 * @return
	 */
	protected Pages cursorToPagesWithoutHtml(Cursor cursor) {



		// Leaves html null, which the update methods treat as keeping the stored html.
		Pages _pages = new Pages(_context);
		

		_pages.setId( cursor.getInt(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_ID)));


		_pages.setdescription(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_DESCRIPTION)));
		_pages.setimage(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_IMAGE)));


		_pages.setisNew(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_ISNEW)));


		_pages.setisNotified(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_ISNOTIFIED)));


		_pages.setisSeen(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_ISSEEN)));


		_pages.setSource(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_SOURCE)));


		_pages.settitle(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_TITLE)));


		_pages.setDate(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_DATE)));


		_pages.setEnable(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_enable)));


		_pages.setLogo(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_LOGO)));


		_pages.seturl(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_URL)));
		
		
			


		return _pages;
	}

	

	/**
	 * Read the pages' objects
	 * 
	 * @param cursor
	 * @return
	 */
	protected Pages cursorToPages(Cursor cursor) {



		Pages _pages = new Pages(_context);
		

		_pages.setId( cursor.getInt(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_ID)));


		_pages.setdescription(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_DESCRIPTION)));

		// This html read is the only difference from cursorToPagesWithoutHtml.
		_pages.sethtml(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_HTML)));

		_pages.setimage(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_IMAGE)));


		_pages.setisNew(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_ISNEW)));


		_pages.setisNotified(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_ISNOTIFIED)));


		_pages.setisSeen(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_ISSEEN)));


		_pages.setSource(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_SOURCE)));


		_pages.settitle(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_TITLE)));


		_pages.setDate(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_DATE)));


		_pages.setEnable(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_enable)));


		_pages.setLogo(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_LOGO)));


		_pages.seturl(cursor.getString(cursor.getColumnIndex(DbHelper.COLUMN_PAGES_URL)));
		
		
			


		return _pages;
	}
	
	
	
	/**
	 * Returns an empty string for the exact text " WHERE " and " OR " for anything else, including
	 * WHERE with other spacing.
	 */
	private String orMaker(String orFlag)
	{
		if(orFlag.equals(" WHERE ")){
			return "";
		}else
		{
			return " OR ";
		}
	}
	public List<Pages> getUnnotifiedNews() {

		List<Pages> pagess = new ArrayList<Pages>();
		

		// Enabled rows whose isnotified text is exactly false; rows with a null flag are not
		// returned.
		Cursor _cursor = _dataBase.query(DbHelper.TABLE_PAGES, _allColumns,DbHelper.COLUMN_PAGES_enable +" = 'true'  "+ "AND "+DbHelper.COLUMN_PAGES_ISNOTIFIED +" = '"+String.valueOf(false)+"'", null, null, null,
				DbHelper.COLUMN_PAGES_ID +" DESC");
		if (_cursor != null) {

			
			_cursor.moveToFirst();
			while (!_cursor.isAfterLast()) {
				Pages _page = cursorToPagesWithoutHtml(_cursor);
				pagess.add(_page);
				_cursor.moveToNext();
			}
			_cursor.close();
			return pagess;
		}
		return pagess;

	}
	
	
	public List<Pages> getUnnotifiedNews(String currentSource) {

		List<Pages> pagess = new ArrayList<Pages>();
		

		// Same filter as getUnnotifiedNews(), narrowed to one source bound as a parameter.
		Cursor _cursor = _dataBase.query(DbHelper.TABLE_PAGES, _allColumns,DbHelper.COLUMN_PAGES_enable +" = 'true'  "+ "AND "+DbHelper.COLUMN_PAGES_ISNOTIFIED +" = '"+String.valueOf(false)+"' AND "+DbHelper.COLUMN_PAGES_SOURCE +" = ?" , new String[] {String.valueOf(currentSource)}, null, null,
				DbHelper.COLUMN_PAGES_ID +" DESC");
		if (_cursor != null) {

			
			_cursor.moveToFirst();
			while (!_cursor.isAfterLast()) {
				Pages _page = cursorToPagesWithoutHtml(_cursor);
				pagess.add(_page);
				_cursor.moveToNext();
			}
			_cursor.close();
			return pagess;
		}
		return pagess;

	}
	
	
	/**
	 * Checks if it is the first time to fetch this url.
	 * 
	 * @param url
	 * @return
	 */
	public boolean isFirstFetch(String url) {

		String trimmedUrl =url.trim(); 
		List<Pages> pagess = new ArrayList<Pages>();
		// Matches the trimmed argument against the source column, not url, so it tells whether any
		// row exists for that feed source; enable is not checked.
		Cursor _cursor = _dataBase.query(DbHelper.TABLE_PAGES, _allColumns, DbHelper.COLUMN_PAGES_SOURCE + " = ?", new String[] {trimmedUrl}, null, null,
				DbHelper.COLUMN_PAGES_ID +" DESC");
		try {
			if (_cursor != null) {
			
				_cursor.moveToFirst();
				if (!_cursor.isAfterLast()) {
					Pages _page = cursorToPagesWithoutHtml(_cursor);
					pagess.add(_page);
					_cursor.close();
					return false;
				}
				_cursor.close();

		}
		} catch (Exception e) {
		}
		// Also returned when reading the first row throws.
		return true;

	}

	/*
	 * Checks if there is any new ones
	 */
	public boolean hasNew() {
		
		List<Pages> pagess = new ArrayList<Pages>();
		// Looks at every row, enabled or not, and stops at the first whose isnew text is true.
		Cursor _cursor = _dataBase.query(DbHelper.TABLE_PAGES, _allColumns, " "+DbHelper.COLUMN_PAGES_ISNEW +" = '"+String.valueOf(true)+"'" , null, null, null,
				DbHelper.COLUMN_PAGES_ID +" DESC");
		try {
			if (_cursor != null) {
			
				_cursor.moveToFirst();
				if (!_cursor.isAfterLast()) {
					Pages _page = cursorToPagesWithoutHtml(_cursor);
					pagess.add(_page);
					_cursor.close();
					return true;
				}
				_cursor.close();

		}
		} catch (Exception e) {
		}
		return false;

	}

	/**
	 * Get pages by Source
	 * 
	 * @param source
	 * @return
	 */
	public List<Pages> getPageBySource(String source) {

		List<Pages> pagess = new ArrayList<Pages>();
		

		// All enabled rows of one source with no limit, newest id first.
		Cursor _cursor = _dataBase.query(DbHelper.TABLE_PAGES, _allColumns,DbHelper.COLUMN_PAGES_enable +" = 'true'  "+ "AND "+DbHelper.COLUMN_PAGES_SOURCE +" = ?" , new String[] {String.valueOf(source)}, null, null,
				DbHelper.COLUMN_PAGES_ID +" DESC");
		if (_cursor != null) {

		
			_cursor.moveToFirst();
			while (!_cursor.isAfterLast()) {
				Pages _page = cursorToPagesWithoutHtml(_cursor);
				pagess.add(_page);
				_cursor.moveToNext();
			}
			_cursor.close();
			return pagess;
		}
		return pagess;

	}
	
	public List<Pages> getPageBySource(String source,int lastID) {

		List<Pages> pagess = new ArrayList<Pages>();
		String querry ="";
		

		// Same keyset paging as getAllPages(int, String...): -1 fetches the newest 24 rows of the
		// source, and any other id fetches up to 24 rows just below it.
		if (lastID != -1){
			querry = " AND " +  DbHelper.COLUMN_PAGES_ID + " < " +  lastID + " ";

		}

		
		Cursor _cursor = _dataBase.query(DbHelper.TABLE_PAGES, _allColumns,DbHelper.COLUMN_PAGES_enable +" = 'true'  "+ "AND "+DbHelper.COLUMN_PAGES_SOURCE +" = ?" +querry, new String[] {String.valueOf(source)}, null, null,
				DbHelper.COLUMN_PAGES_ID +" DESC",limit);
		if (_cursor != null) {

		
			_cursor.moveToFirst();
			while (!_cursor.isAfterLast()) {
				Pages _page = cursorToPagesWithoutHtml(_cursor);
				pagess.add(_page);
				_cursor.moveToNext();
			}
			_cursor.close();
			return pagess;
		}
		return pagess;

	}

	/**
	 * Check if pages URl exists
	 * 
	 * @param pagesURL
	 * @return
	 */
	public boolean pageUrlExist(String pagesURL) {
		try{
		String trimmedURL =pagesURL.trim(); 
		Cursor _cursor = _dataBase.query(DbHelper.TABLE_PAGES, _allColumns,
				DbHelper.COLUMN_PAGES_URL + " = ?", new String[] {trimmedURL}, null, null, DbHelper.COLUMN_PAGES_ID +" DESC");

		// getCount runs the query to count all matches. Any exception, such as one from a null
		// argument, makes the method return false.
		if (_cursor != null && _cursor.getCount() > 0) //there is at least one news that has the URL
		{
			_cursor.close();
			return true;
		}
		else
		{
			if (_cursor != null) {
				_cursor.close();
			}
			return false;
		}
		}catch (Exception e) {
		}
return false;
	}




}
