/*
 * Defines the SQLite schema for a single table of feed pages and opens it through Android's
 * SQLiteOpenHelper. The helper calls onCreate when the database file is first made and onUpgrade
 * when the stored version is older than DATABASE_VERSION. PagesDAL builds its queries from the
 * column name constants here. An upgrade keeps no data: it drops the table and builds it again
 * empty.
 */
package com.welneria.anyfeed.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

	public class DbHelper extends SQLiteOpenHelper {

	  public static final String TABLE_PAGES = "pages";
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


	  public static final String TAG = "DBHelper";
	  /**
	   * Raising this number makes the next open run onUpgrade, which deletes every stored page.
	   */
	  private static final int DATABASE_VERSION = 22;
	  private static final String DATABASE_NAME = "NEWS.db";

	  // Database creation sql statement
	  private static final String SQL_CREATE_TABLE_PAGES = "CREATE TABLE " + TABLE_PAGES
	      + "("
	      + COLUMN_PAGES_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
	      + COLUMN_PAGES_URL + " TEXT UNIQUE , "
	      + COLUMN_PAGES_DESCRIPTION + " TEXT , "
	      + COLUMN_PAGES_HTML + " TEXT , "
	      + COLUMN_PAGES_IMAGE + " TEXT , "
	      + COLUMN_PAGES_TITLE + " TEXT , "
	      + COLUMN_PAGES_ISSEEN + " TEXT , "
	      + COLUMN_PAGES_SOURCE + " TEXT NOT NULL, "
	      + COLUMN_PAGES_ISNOTIFIED + " TEXT , "
	      + COLUMN_PAGES_DATE + " TEXT , "
	      + COLUMN_PAGES_enable + " TEXT , "
	      + COLUMN_PAGES_LOGO + " TEXT , "
	      + COLUMN_PAGES_ISNEW + " TEXT "
	      + " "
	      + ");";


	  public DbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
	    super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	  }

	public DbHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  @Override
	  public void onCreate(SQLiteDatabase database) {
	    // Only the pages table is created. SQLite fills in id, and the UNIQUE url column makes a
	    // second insert with the same url fail.
	    database.execSQL(SQL_CREATE_TABLE_PAGES);
	  }



	public String getDBName() {
	    return DATABASE_NAME;
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion);
	    // The drop must come before onCreate because CREATE TABLE without IF NOT EXISTS would fail
	    // on the existing table.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAGES);
	    onCreate(db);
	  }

	}
