/*
 * Stores the app's local state in one SQLite database, "Pritenor.db", at schema version 2. Most
 * tables hold a single current value: the user profile, login name, registration id, access code,
 * full name and default location. Each is written by deleting every row and inserting one new row,
 * and read by keeping the last row a cursor returns. Two flag tables are seeded with one '0' row
 * and are only ever updated in place. The test and location tables are lists that are replaced as
 * a whole and read back as GetterSetter objects.
 */
package com.pritenor.cnc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SqlController extends SQLiteOpenHelper 
{

	public SqlController(Context applicationcontext)
	{
		// Version 2 is compared with the version stored in the file. A new file triggers onCreate,
		// and an older stored version triggers onUpgrade.
		super(applicationcontext, "Pritenor.db", null, 2);
		
	}

	 @Override
	  public void onCreate(SQLiteDatabase database)
	  {
	  // Column order matters: getDetails reads UserInfo by position, with 0 as UserID through 4 as
	  // Photo.
	  String query = "Create Table UserInfo (UserID TEXT,Name TEXT,MobileNo TEXT,EmailID TEXT,Photo TEXT)";
	 
	  database.execSQL(query);
	  
	  query="CREATE TABLE Login ( Username TEXT)";
	  database.execSQL(query);
	  
	  query="CREATE TABLE REGISTRATION_ID(GCM_ID TEXT)";
	  database.execSQL(query);
	  
	  query="CREATE TABLE TEST_MASTER(TestName TEXT)";
	  database.execSQL(query);
	  
	  // addAllLocation inserts positionally with VALUES(?,?), so LocationName must stay first and
	  // CityName second.
	  query="CREATE TABLE LOCATION_MASTER(LocationName TEXT,CityName TEXT)";
	  database.execSQL(query);
	  
	  query="CREATE TABLE UPDATE_FLAG(FLAG TEXT)";
	  database.execSQL(query);
	  
	  // This seed row is required because setFlag runs an UPDATE with no WHERE clause. Without a
	  // row, that update changes nothing and getFlag returns "".
	  query="INSERT INTO UPDATE_FLAG VALUES('0')";
	  database.execSQL(query);
	  
	  query="CREATE TABLE USERNAME(Fullname TEXT)";
	  database.execSQL(query);
	  
	  query="CREATE TABLE IMAGING_TEST_MASTER(TestName TEXT)";
	  database.execSQL(query);
	  
	  query="CREATE TABLE UPDATE_FLAG_CONTACTS(FLAG TEXT)";
	  database.execSQL(query);
	  
	  // Seeded for the same reason as UPDATE_FLAG: setContactFlag only updates existing rows.
	  query="INSERT INTO UPDATE_FLAG_CONTACTS VALUES('0')";
	  database.execSQL(query);
	  
	 query="CREATE TABLE DEFAULT_LOCATION(LocationName TEXT,CityName TEXT)";
	  database.execSQL(query);
	  
	  query="CREATE TABLE AccessCode(AccessCodeValue TEXT)";
	  database.execSQL(query);
	  
	  }

	 @Override
	  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	  {
		 String query;
	    // Any schema version change drops all eleven tables that onCreate makes and rebuilds them.
	    // Every stored value is lost, and both flags go back to '0'.
	    query = "DROP TABLE IF EXISTS UserInfo";
	    database.execSQL(query);
	    
	    query = "DROP TABLE IF EXISTS Login";
	    database.execSQL(query);
	    
	    query = "DROP TABLE IF EXISTS REGISTRATION_ID";
	    database.execSQL(query);
	    
	    query= "DROP TABLE IF EXISTS TEST_MASTER";
	    database.execSQL(query);
	    
	    query= "DROP TABLE IF EXISTS LOCATION_MASTER";
	    database.execSQL(query);
	    
	    query = "DROP TABLE IF EXISTS UPDATE_FLAG";
	    database.execSQL(query);
	    
	    query = "DROP TABLE IF EXISTS USERNAME";
	    database.execSQL(query);
	    
	    query = "DROP TABLE IF EXISTS IMAGING_TEST_MASTER";
	    database.execSQL(query);
	    
	    query = "DROP TABLE IF EXISTS UPDATE_FLAG_CONTACTS";
	    database.execSQL(query);
	    
	    query = "DROP TABLE IF EXISTS DEFAULT_LOCATION";
	    database.execSQL(query);
	    
	    query = "DROP TABLE IF EXISTS AccessCode";
	    database.execSQL(query);
	    
	    
	    // Recreating through onCreate keeps the upgraded schema and seed rows the same as on a
	    // fresh install.
	    onCreate(database);
	  }

	 public void insertUser(String id, String name, String contact, String emailid, String photo)
	 	{
		  SQLiteDatabase database = this.getWritableDatabase();
	 	  // Clearing the table first keeps UserInfo to at most one row, which is what
	 	  // directLogin's count and getDetails rely on.
	 	  String query = "Delete from UserInfo";
	 	  database.execSQL(query);
	 	  
	 	  ContentValues values = new ContentValues();
	  values.put("UserID", id);
	  values.put("Name", name);
	  values.put("MobileNo", contact);
	  values.put("EmailID", emailid);
	  values.put("Photo", photo);
	  database.insert("UserInfo", null, values);
	 }
	 
	 public void insertAccessCode(String accesscode)
	 {
		  SQLiteDatabase database = this.getWritableDatabase();
	 	  // Delete-then-insert keeps one access code, and getAccessCode returns the last row it
	 	  // reads.
	 	  String query = "Delete from AccessCode";
	 	  database.execSQL(query);
	 	  
	 	  ContentValues values = new ContentValues();
	  	  values.put("AccessCodeValue", accesscode);
	  	  database.insert("AccessCode", null, values);
	 }
	
	 public String getAccessCode()
	 {
		 // An empty AccessCode table returns "". With several rows, the loop overwrites the value
		 // each pass, so the last row read wins.
		 String accesscode = "";
		 SQLiteDatabase database = this.getReadableDatabase();
		 String selectQuery = "SELECT * FROM AccessCode";
		 Cursor cursor = database.rawQuery(selectQuery, null);
		 
		 if (cursor.moveToFirst()) 
		 {
			 do 
			 {
				 accesscode = cursor.getString(0);
			 } 
			 while (cursor.moveToNext());
		 }
		 
		 cursor.close();
		 database.close();
		 return accesscode;
	 }
	
	 public void insertDefaultLocation(String location, String city)
	 	{
		 	SQLiteDatabase database = this.getWritableDatabase();
		 	// Replaces the single default location. getDefaultCity and getDefaultLocation each
		 	// read one column of this row.
		 	String query = "Delete from DEFAULT_LOCATION";
		 	database.execSQL(query);	 	  
		 	ContentValues values = new ContentValues();
		 	values.put("LocationName", location);
		 	values.put("CityName", city);
		 	database.insert("DEFAULT_LOCATION", null, values);
	 }
	 
	 public void checkLogin(String username)
	 {
		 
		 	SQLiteDatabase database = this.getWritableDatabase();
		 	// The Login table keeps only the latest username, and returnUsername reads it back.
		 	String deleteQuery = "DELETE FROM Login";
		 	database.execSQL(deleteQuery);
		 	ContentValues values = new ContentValues();
		 	values.put("Username",username );
		 	database.insert("Login", null, values);
		 	database.close();
	 }

	public void logout()
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// Only UserInfo is cleared. The Login, USERNAME and AccessCode rows stay until they are
		// overwritten.
		String qry = "Delete from UserInfo";
		db.execSQL(qry);
	}
	/**
	 * Returns the UserInfo row count. Because insertUser keeps at most one row, this is 0 or 1 for
	 * data written through this class.
	 */
	public int directLogin()
	{
		// The count comes from stepping through every row, so an empty table gives 0.
		int cnt=0;
		SQLiteDatabase db = this.getReadableDatabase();
		String qry="Select * from UserInfo";
		Cursor cursor = db.rawQuery(qry,null);
		if (cursor.moveToFirst()) 
		{
			do 
			{
				cnt++;
			}
			while (cursor.moveToNext());
		}
		cursor.close();
		return cnt;
		
		
	}
	
	public void insertUserFullName(String name)
	{
		SQLiteDatabase database = this.getWritableDatabase();
		// Same replace pattern as the other single-value tables; getUserName returns this value or
		// "" if none was stored.
		String deleteQuery = "DELETE FROM USERNAME";
		database.execSQL(deleteQuery);
		ContentValues values = new ContentValues();
		values.put("Fullname",name);
		database.insert("USERNAME", null, values);
		database.close();
	}
	
	
	public String getUserName()
	{
		String name = "";
		SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM USERNAME";
		Cursor cursor = database.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) 
		{
			do 
			{
				name = cursor.getString(0);
			} 
			while (cursor.moveToNext());
		}

		cursor.close();
		database.close();
		return name;
	}
	
	
	public void insertGCMID(String gcm_id)
	{
		Log.d("REGISTRATION","ORVEN registration id stored");
		 SQLiteDatabase database = this.getWritableDatabase();
		 // Only one registration id is kept; getGCMID returns it or "" when none has been stored.
		 String deleteQuery = "DELETE FROM REGISTRATION_ID";
		 database.execSQL(deleteQuery);
		 ContentValues values = new ContentValues();
		 values.put("GCM_ID",gcm_id );
		 database.insert("REGISTRATION_ID", null, values);
		 database.close();
	}
	 
	public String getGCMID()
	{
		String gcmid= "";
		SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM REGISTRATION_ID";
		Cursor cursor = database.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) 
		{
			do 
			{
				// Logged once per row read, so several log lines would mean the table held more
				// than one row.
				Log.d("COUNT REC", "record found");
				gcmid = cursor.getString(0);
			} 
			while (cursor.moveToNext());
		}
		 cursor.close();
		 database.close();
		return gcmid;
	}
	
	
	public String returnUsername()
	{
		String val = "";
	 	SQLiteDatabase database = this.getReadableDatabase();
	 	// Reads the username stored by checkLogin. The loop keeps the last row, and an empty table
	 	// gives "".
	 	String selectQuery = "SELECT * FROM Login";
	 	Cursor cursor = database.rawQuery(selectQuery, null);
	 	
	 	if (cursor.moveToFirst()) 
	 	{
	 		do 
	 		{
	 			val = cursor.getString(0);
	 		} 
	 		while (cursor.moveToNext());
	 	}

	 	cursor.close();
	 	database.close();
	 	return val;
	}
	//INSERT DATA FOR ALL TESTS
	public void addAllTest(ArrayList<GetterSetter> arr_gs)
	{
		// The whole list replaces the previous one. An empty list leaves TEST_MASTER empty, and
		// getAllTest then returns an empty list.
		SQLiteDatabase database = this.getWritableDatabase();
		String deleteQuery = "DELETE FROM TEST_MASTER";
		database.execSQL(deleteQuery);
		
		for(int i =0;i<arr_gs.size();i++)
		{
			 ContentValues values = new ContentValues();
			 // Only the test name is stored; other GetterSetter fields are dropped here.
			 values.put("TestName", arr_gs.get(i).getTestName());
			 database.insert("TEST_MASTER", null, values);
		}

		database.close();
	}
	
	public void addAllLocation(ArrayList<GetterSetter> arr_gs)
	{
		SQLiteDatabase database = this.getWritableDatabase();
		// Replaces the whole location list before inserting, so duplicate rows come only from
		// duplicates in arr_gs.
		String deleteQuery = "DELETE FROM LOCATION_MASTER";
		database.execSQL(deleteQuery);
		
		for(int i =0;i<arr_gs.size();i++)
		{
			 String query = "INSERT INTO LOCATION_MASTER VALUES(?,?)";
			 GetterSetter gs = arr_gs.get(i);
			 // Bound arguments follow column order: location name, then city name.
			 database.execSQL(query, new Object[]{gs.getLocationName(), gs.getCityName()});
		}
		
		database.close();
	}
	//GET FLAG
	public String getFlag()
	{
		SQLiteDatabase database = this.getReadableDatabase();
		String flag_val="";
		// Returns the single seeded UPDATE_FLAG value, normally '0' until setFlag changes it.
		String selectQuery = "Select * FROM UPDATE_FLAG";
		Cursor cursor = database.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) 
		{
			do 
			{
				flag_val = cursor.getString(0);
			} 
			while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return flag_val;
	}
	
	//SET FLAG
	public void setFlag(String flag)
	{
		SQLiteDatabase database = this.getWritableDatabase();
		// Without a WHERE clause, every row is updated. Correctness depends on the one row seeded
		// in onCreate.
		String query = "UPDATE UPDATE_FLAG SET FLAG=?";
		database.execSQL(query, new Object[]{flag});
		database.close();
	}
	
	//GET DATA FOR ALL TESTS
	public ArrayList<GetterSetter> getAllTest(){
        
		ArrayList<GetterSetter> arr_gs = new ArrayList<>();
		SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM TEST_MASTER";
		Cursor cursor = database.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) 
		{
			do 
			{
				GetterSetter gs = new GetterSetter();
				gs.setTestName(cursor.getString(0));
				arr_gs.add(gs);
			} 
			while (cursor.moveToNext());
		}

		cursor.close();
		database.close();
		return arr_gs;
	}
	
	
	public ArrayList<GetterSetter> getAllLocation(){
        
		ArrayList<GetterSetter> arr_gs = new ArrayList<>();
		SQLiteDatabase database = this.getReadableDatabase();
		// DISTINCT plus ORDER BY gives one entry per city, sorted. For example, rows (A, Pune),
		// (B, Agra) and (C, Pune) give Agra, then Pune. Only the city name is filled in each
		// result.
		String selectQuery = "SELECT DISTINCT(CityName) FROM LOCATION_MASTER order by CityName";
		Cursor cursor = database.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) 
		{
			do 
			{
				GetterSetter gs = new GetterSetter();
				gs.setCityName(cursor.getString(0));
				arr_gs.add(gs);
			} 
			while (cursor.moveToNext());
		}

		cursor.close();
		database.close();
		return arr_gs;
	}
	
	public ArrayList<GetterSetter> getAllLocationCityWise(String City){
        
		ArrayList<GetterSetter> arr_gs = new ArrayList<>();
		SQLiteDatabase database = this.getReadableDatabase();
		// Matches the city exactly as stored, with a bound parameter rather than string
		// concatenation.
		String selectQuery = "SELECT * FROM LOCATION_MASTER where CityName=?";
		// String.valueOf turns a null City into the text "null", so a null argument matches only
		// rows stored with that literal city name.
		Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(City)});
		
		if (cursor.moveToFirst()) 
		{
			do 
			{
				GetterSetter gs = new GetterSetter();
				// Column 0 is LocationName, so each result carries only the location name, not the
				// city.
				gs.setLocationName(cursor.getString(0));
				arr_gs.add(gs);
			} 
			while (cursor.moveToNext());
		}

		cursor.close();
		database.close();
		return arr_gs;
	}
	
	
	//INSERT DATA FOR ALL IMAGING TESTS
	public void addAllImagingTest(ArrayList<GetterSetter> arr_gs)
	{
		SQLiteDatabase database = this.getWritableDatabase();
		// Same whole-list replacement as addAllTest, but for the separate imaging test table.
		String deleteQuery = "DELETE FROM IMAGING_TEST_MASTER";
		database.execSQL(deleteQuery);
		
		for(int i =0;i<arr_gs.size();i++)
		{
			 ContentValues values = new ContentValues();
			 values.put("TestName", arr_gs.get(i).getTestName());
			 database.insert("IMAGING_TEST_MASTER", null, values);
		}

		database.close();
	}
	
	//GET DATA FOR ALL IMAGING TESTS
	public ArrayList<GetterSetter> getAllImagingTest(){
        
		ArrayList<GetterSetter> arr_gs = new ArrayList<>();
		SQLiteDatabase database = this.getReadableDatabase();
		String selectQuery = "SELECT * FROM IMAGING_TEST_MASTER";
		Cursor cursor = database.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) 
		{
			do 
			{
				GetterSetter gs = new GetterSetter();
				gs.setTestName(cursor.getString(0));
				arr_gs.add(gs);
			} 
			while (cursor.moveToNext());
		}

		cursor.close();
		database.close();
		return arr_gs;
	}
	
	//GET CONTACT FLAG
	public String readContactFlag()
	{
		SQLiteDatabase database = this.getReadableDatabase();
		String flag_val="";
		// Reads the contact flag seeded as '0' in onCreate. If the row were missing, this returns
		// "".
		String selectQuery = "Select * FROM UPDATE_FLAG_CONTACTS";
		Cursor cursor = database.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) 
		{
			do 
			{
				flag_val = cursor.getString(0);
			} 
			while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return flag_val;
	}
	
	//SET CONTACT FLAG
	public void setContactFlag(String flag)
	{
		SQLiteDatabase database = this.getWritableDatabase();
		// Unconditional UPDATE of the seeded row, mirroring setFlag for UPDATE_FLAG.
		String query = "UPDATE UPDATE_FLAG_CONTACTS SET FLAG=?";
		database.execSQL(query, new Object[]{flag});
		database.close();
	}
	
	public List<GetterSetter> getDetails()
	{
		SQLiteDatabase db=this.getReadableDatabase();
		List<GetterSetter> arr_gs = new ArrayList<>();
		String qry="Select * from UserInfo";
		// Each row becomes one GetterSetter, with columns mapped by position in the order onCreate
		// declares.
		Cursor cursor = db.rawQuery(qry,null);
		if(cursor.moveToFirst())
		{
			do
			{
				GetterSetter gs = new GetterSetter();
				gs.setId(cursor.getString(0));
				gs.setName(cursor.getString(1));
				gs.setContact(cursor.getString(2));
				gs.setEmailID(cursor.getString(3));
				gs.setPhoto(cursor.getString(4));
				arr_gs.add(gs);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		return arr_gs;
	}
	
	public String getDefaultCity()
	{
		SQLiteDatabase database = this.getReadableDatabase();
		String flag_val="";
		// DISTINCT has little effect here because insertDefaultLocation keeps one row. The method
		// returns that city or "".
		String selectQuery = "Select DISTINCT(CityName) FROM DEFAULT_LOCATION";
		Cursor cursor = database.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) 
		{
			do 
			{
				flag_val = cursor.getString(0);
			} 
			while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return flag_val;
	}
	
	public String getDefaultLocation()
	{
		SQLiteDatabase database = this.getReadableDatabase();
		String flag_val="";
		// Returns the stored default location name, or "" when no default has been saved.
		String selectQuery = "Select DISTINCT(LocationName) FROM DEFAULT_LOCATION";
		Cursor cursor = database.rawQuery(selectQuery, null);
		
		if (cursor.moveToFirst()) 
		{
			do 
			{
				flag_val = cursor.getString(0);
			} 
			while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return flag_val;
	}
	
}
