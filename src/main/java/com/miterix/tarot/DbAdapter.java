/*
 * Wraps a SQLite database holding one table of saved birthday records. A DbAdapter must be opened
 * before any query and closed when done; on first open, the nested helper creates the schema.
 * Inserts and updates stamp times from the device clock. fetchRecords sorts by the order clause
 * kept in the order fields, which starts as name ascending.
 */
package com.miterix.tarot;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.Timestamp;
import java.util.Date;

public class DbAdapter {

	 private static final String DATABASE_NAME = "tarot_db";
	 private static final int DATABASE_VERSION = 1;
	 private static final String TABLE_RECORD = "record";

	private final Context mCtx;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	/**
	 * This is the full clause appended to the list query, so it must begin with a space:
	 * fetchRecords puts it straight after the table name.
	 */
	private String order = ""; //排列方式
	private String orderBy = ""; //以什麼來排序
	private String orderDirection = ""; //排序方向 ASC, DESC
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		
		DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_RECORD + " ("
                    + "_id \t\tinteger primary key autoincrement, " 
            		+ "name \t\ttext not null, "
            		+ "year \t\tinteger not null default 0, "
            		+ "month \t\tinteger not null default 0, "
            		+ "day \t\tinteger not null default 0, "
            		+ "soul \t\tinteger not null default 0, "
            		+ "personality integer not null default 0, "
            		+ "shadow \tinteger not null default 0, "
            		+ "is_hidden  integer not null default 0, "
                    + "createtime \ttimestamp NOT NULL default CURRENT_TIMESTAMP, "                   
                    + "lastmodified \ttimestamp NOT NULL default CURRENT_TIMESTAMP "                    
                    + ");");           
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // A version change drops the record table and recreates it, so every saved record is
            // discarded.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORD);
            onCreate(db);
        }
        
	}
	
	public DbAdapter(Context ctx) {
        this.mCtx = ctx;
        this.setOrder("name", "ASC");
    }
	
	/**
	 * Must run before any other query method, since mDb stays null until then.
	 */
	public DbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }
	
	public void close() {
        mDbHelper.close();
    }
	
	public long createRecord(String name, int year, int month, int day, int soul, boolean isHidden){
		Date d = new Date();
        Timestamp ts = new Timestamp(d.getTime());
		
		// personality and shadow are left at their default 0; is_hidden is written only when true,
		// otherwise its default 0 stands.
		ContentValues cv = new ContentValues();
        cv.put("name",name);                
        cv.put("year",year);
        cv.put("month",month);
        cv.put("day",day);
        cv.put("soul",soul);       
        cv.put("createtime",ts.toString());
        cv.put("lastmodified",ts.toString());
        if (isHidden) cv.put("is_hidden", 1);
        
        // Returns the new row id, or -1 when SQLite reports an insert failure.
        return mDb.insert(TABLE_RECORD, null, cv);
	}
	
	public boolean deleteRecord(long id){
		// True only if a row with that id existed and was removed.
		return mDb.delete(TABLE_RECORD, "_id=" + id, null) > 0;
	}
	
	/**
	 * The caller must close the returned cursor; it is empty when no row has that id.
	 */
	public Cursor fetchRecord(long id){
		return mDb.rawQuery("SELECT * FROM " + TABLE_RECORD + " WHERE _id=" + id, null);
	}
	
	public Cursor fetchRecords(){
		return mDb.rawQuery("SELECT * FROM " + TABLE_RECORD + this.order, null);
	}
	
	public boolean updateRecord(long id, String name){
		Date d = new Date();
        Timestamp ts = new Timestamp(d.getTime());
		
		// Only the name and lastmodified change; the birthday and other columns keep their values.
		ContentValues cv = new ContentValues();
        cv.put("name",name);
        cv.put("lastmodified",ts.toString());
        return mDb.update(TABLE_RECORD, cv, "_id="+id, null) > 0;
	}
	
	public String getOrder() {
		return order;
	}

	/**
	 * Stores the clause as given and leaves orderBy and orderDirection unchanged.
	 */
	public void setOrder(String order) {
		this.order = order;
	}
	
	public void setOrder(String colName, String direction) {		
		// For example, ("name", "ASC") yields " ORDER BY name ASC ". setOrderBy and
		// setOrderDirection below change only these parts and do not rebuild the clause.
		this.order = " ORDER BY " + colName + " " + direction + " ";	
		this.orderBy = colName;
		this.orderDirection = direction;
	}
	
	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getOrderDirection() {
		return orderDirection;
	}

	public void setOrderDirection(String orderDirection) {
		this.orderDirection = orderDirection;
	}

}
