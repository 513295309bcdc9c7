/*
 * Defines the Documents table, its column names shared with DocumentDataSource, and the
 * dashboard.db file that holds it. SQLiteOpenHelper calls onCreate the first time the file is
 * opened and onUpgrade when DATABASE_VERSION exceeds the version stored in the file.
 */
package no.np.dashboardhandbook.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import no.garteto.dashboard.utils.CommonUtils;

public class HandbookSQLiteHelper extends SQLiteOpenHelper{
  
  public static final String TABLE_DOCUMENTS = "Documents";
  /**
   * INTEGER PRIMARY KEY makes _id the rowid, which insertDocument uses to read back a new row.
   */
  public static final String COLUMN_ID = "_id";
  /**
   * Required but not unique, so several rows may share one DocumentId.
   */
  public static final String COLUMN_DOCUMENT_ID = "DocumentId";
  public static final String COLUMN_TITLE = "Title";
  public static final String COLUMN_HTML_CONTENT = "Content";
  public static final String COLUMN_APPROVED_DATE = "ApprovedDate";
  public static final String COLUMN_PARENT_ID = "ParentId";
  public static final String COLUMN_ISCHAPTER = "IsChapter";
  
  
  public static final String DATABASE_NAME = "dashboard.db";
  /**
   * Raising this runs onUpgrade on existing installs, which discards every cached document.
   */
  private static final int DATABASE_VERSION = 1;

  // Database creation sql statement
  private static final String DATABASE_CREATE = "create table "
      + TABLE_DOCUMENTS + "(" 
	  +  COLUMN_ID+ " integer "+" primary key autoincrement, " 
      +  COLUMN_DOCUMENT_ID + " text not null, "
      +  COLUMN_TITLE + " text, "
      +  COLUMN_HTML_CONTENT+" text, "
      +  COLUMN_APPROVED_DATE+" text,"
      + COLUMN_PARENT_ID+ " text, "
      + COLUMN_ISCHAPTER+" integer);";

  public HandbookSQLiteHelper(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    database.execSQL(DATABASE_CREATE);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    CommonUtils.logInfo(HandbookSQLiteHelper.class.getName(), "Upgrading database from version "
        + oldVersion + " to " + newVersion 
        + ", which will destroy all old data");
    // No migration: the table and all its rows are dropped and rebuilt empty.
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOCUMENTS);
    onCreate(db);
  }
  

}
