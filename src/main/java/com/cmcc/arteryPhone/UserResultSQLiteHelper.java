/*
 * Stores and reads analysis results in a single SQLite table through Android's SQLiteOpenHelper.
 * Callers turn a ResultValue into ContentValues with createContentValues and insert it themselves.
 * The two select overloads append at most seven rows for one user name to a caller-owned list.
 * checkRecord tests whether a timestamp already exists, and clearTable may empty the table
 * depending on the current weekday. Every method except the constructor and lifecycle callbacks
 * takes an already opened SQLiteDatabase from the caller.
 */
package com.cmcc.arteryPhone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.cmcc.arteryPhone.dataManage.ResultValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserResultSQLiteHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME="ipta_analysis_result.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, so every stored result is
	 * lost.
	 */
	public static final int DATABASE_VERSION=9;
	
	public static final String RESULT_ID="id";
	public static final String RESULT_TIME="date_time";
	public static final String RESULT_USERNAME="user_name";
	public static final String RESULT_USERAGE="user_age";
	public static final String RESULT_USERSEX="user_sex";
	public static final String RESULT_USERHEIGHT="user_height";
	public static final String RESULT_USERHR="user_hr";
	public static final String RESULT_USERSI="user_si";
	public static final String RESULT_USERRI="user_ri";
	public static final String RESULT_USERSDNN="user_sdnn";
	public static final String RESULT_USERTP="user_tp";
	public static final String RESULT_USERLF="user_lf";
	public static final String RESULT_USERHF="user_hf";
	public static final String RESULT_USERLFHF="user_lfhf";
	public static final String RESULT_BLOODLEVEL="user_bloodlevel";
	public static final String RESULT_FATIGUELEVEL="user_fatiguelevel";
	
	public static final String TABLE_NAME="ipta_result";
	
	/**
	 * The id column is an integer primary key, so SQLite assigns it when an insert leaves it out.
	 * The "if not exists" clause lets createTable run this statement again without error.
	 */
	public static final String SQL_CREATE_TABLE="create table if not exists ipta_result("+"id integer primary key not null,"
	+"date_time date not null,"+"user_name varchar not null,"+"user_age integer not null,"+"user_sex varchar not null,"+"user_height integer not null,"
	+"user_hr integer not null,"+"user_si real not null,"+"user_ri real not null,"+"user_sdnn real not null,"+"user_tp real not null,"+"user_lf real not null,"
	+"user_hf real not null,"+"user_lfhf real not null);";
		

	public UserResultSQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(UserResultSQLiteHelper.class.getName(),
				"upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Upgrades copy no data: the old table is dropped and rebuilt from SQL_CREATE_TABLE.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	/**
	 * No id is put here, so the database supplies it on insert. Every value that is put matches a
	 * not-null column, so a null name, sex or time makes the insert fail.
	 */
	public ContentValues createContentValues(ResultValue r) {
		ContentValues values=new ContentValues();
		values.put(RESULT_TIME, r.testtime);
		values.put(RESULT_USERAGE, r.age);
		values.put(RESULT_USERSEX, r.sex);
		values.put(RESULT_USERNAME, r.name);
		values.put(RESULT_USERHEIGHT, r.height);
		values.put(RESULT_USERHR, r.hr);
		values.put(RESULT_USERSI, r.si);
		values.put(RESULT_USERRI, r.ri);
		values.put(RESULT_USERSDNN, r.sdnn);
		values.put(RESULT_USERTP, r.tp);
		values.put(RESULT_USERLF, r.lf);
		values.put(RESULT_USERHF, r.hf);
		values.put(RESULT_USERLFHF, r.lfhf);
		return values;
	}
	
	public void select(SQLiteDatabase db,String userName,ArrayList<ResultValue> resultValueSet){
		
		// Rows are ordered by date_time ascending with a limit of "7". A user with more than seven
		// results therefore gets the seven earliest, not the latest. Age and height are not
		// selected, so they are never filled in on the returned objects.
		Cursor c=db.query(TABLE_NAME, new String[]{RESULT_USERNAME,RESULT_USERSEX,RESULT_TIME,RESULT_USERHR,RESULT_USERSI,
				RESULT_USERRI,RESULT_USERSDNN,RESULT_USERTP,RESULT_USERLF,RESULT_USERHF,RESULT_USERLFHF},RESULT_USERNAME+"=?", 
				new String[]{userName}, null, null, RESULT_TIME, "7");
		
		Log.d("cmcc", "rows: "+c.getCount());
		
		// Rows are appended to resultValueSet without clearing it first, so the caller's earlier
		// contents stay in the list.
		while(c.moveToNext()){
			ResultValue r=new ResultValue();
			
			r.sex=c.getString(c.getColumnIndex(RESULT_USERSEX));
			r.name=c.getString(c.getColumnIndex(RESULT_USERNAME));
			r.testtime=c.getString(c.getColumnIndex(RESULT_TIME));
			r.hr=c.getInt(c.getColumnIndex(RESULT_USERHR));
			r.si=c.getFloat(c.getColumnIndex(RESULT_USERSI));
			r.ri=c.getFloat(c.getColumnIndex(RESULT_USERRI));
			r.sdnn=c.getFloat(c.getColumnIndex(RESULT_USERSDNN));
			r.tp=c.getFloat(c.getColumnIndex(RESULT_USERTP));
			r.lf=c.getFloat(c.getColumnIndex(RESULT_USERLF));
			r.hf=c.getFloat(c.getColumnIndex(RESULT_USERHF));
			r.lfhf=c.getFloat(c.getColumnIndex(RESULT_USERLFHF));
			r.log("read db");
			resultValueSet.add(r);
		}
		c.close();
	}
	
	public void select(SQLiteDatabase db,String userName,String lastSunday,
			ArrayList<ResultValue> resultValueSet){
		
		// date_time is compared as stored text, so lastSunday must use the same format as testtime
		// for ">=" to order correctly. Ordering and the limit of seven match the other overload.
		Cursor c=db.query(TABLE_NAME, new String[]{RESULT_USERNAME,RESULT_USERSEX,RESULT_TIME,RESULT_USERHR,RESULT_USERSI,
				RESULT_USERRI,RESULT_USERSDNN,RESULT_USERTP,RESULT_USERLF,RESULT_USERHF,RESULT_USERLFHF},RESULT_USERNAME+"=?"
				+" and "+RESULT_TIME+">=?", 
				new String[]{userName,lastSunday}, null, null, RESULT_TIME, "7");
		
		Log.d("cmcc", "rows: "+c.getCount());
		
		while(c.moveToNext()){
			ResultValue r=new ResultValue();
			
			r.sex=c.getString(c.getColumnIndex(RESULT_USERSEX));
			r.name=c.getString(c.getColumnIndex(RESULT_USERNAME));
			r.testtime=c.getString(c.getColumnIndex(RESULT_TIME));
			r.hr=c.getInt(c.getColumnIndex(RESULT_USERHR));
			r.si=c.getFloat(c.getColumnIndex(RESULT_USERSI));
			r.ri=c.getFloat(c.getColumnIndex(RESULT_USERRI));
			r.sdnn=c.getFloat(c.getColumnIndex(RESULT_USERSDNN));
			r.tp=c.getFloat(c.getColumnIndex(RESULT_USERTP));
			r.lf=c.getFloat(c.getColumnIndex(RESULT_USERLF));
			r.hf=c.getFloat(c.getColumnIndex(RESULT_USERHF));
			r.lfhf=c.getFloat(c.getColumnIndex(RESULT_USERLFHF));
			r.log("read db: ");
			resultValueSet.add(r);
		}
		c.close();
	}
	
	/**
	 * Returns true when at least one row has exactly this date_time, letting a caller skip a
	 * duplicate insert.
	 */
	public boolean checkRecord(SQLiteDatabase db,String time){
		
		String sql="select * from "+TABLE_NAME+" where "
					+RESULT_TIME+"=?";
		
		Cursor c=db.rawQuery(sql, new String[]{String.valueOf(time)});
		
		try {
			// Only the first row is checked, so any number of matches gives true.
			if(c.moveToNext())
				return true;
			else
				return false;
		} finally {
			c.close();
		}
	}
	
	/**
	 * Always returns true. Failures from execSQL surface as exceptions rather than as a false
	 * result.
	 */
	public boolean createTable(SQLiteDatabase db){
		db.execSQL(SQL_CREATE_TABLE);
		
		return true;
	}
	
	public boolean clearTable(SQLiteDatabase db){
		
		String sql="select "+RESULT_TIME+" from "+TABLE_NAME;
		// The cursor is used only for its row count.
		Cursor c=db.rawQuery(sql, null);
		
		Date toDay=new Date();
		// The "E" pattern uses the default locale, so the weekday check only matches when that
		// locale's short weekday name contains the tested character.
		SimpleDateFormat df=new SimpleDateFormat("E");
		String weekDay=df.format(toDay);
		
		// On Sundays, delete all results unless exactly one record exists
		if(weekDay.contains("日")&&c.getCount()!=1){
			db.delete(TABLE_NAME, null, null);
		}
		c.close();
		// Returns true whether or not anything was deleted.
		return true;
	}
}
