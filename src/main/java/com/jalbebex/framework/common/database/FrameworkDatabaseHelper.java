/*
 * Creates and versions the local SQLite database through SQLiteOpenHelper. onCreate builds six
 * tables for devices, device attributes, device commands, events, user profiles and smart-scale
 * entries. onUpgrade drops all six and calls onCreate again, so any version change discards every
 * stored row.
 */
package com.jalbebex.framework.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FrameworkDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which wipes
	 * all tables.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "hubble_db";

	private static final String TAG = FrameworkDatabaseHelper.class.getName();

	public FrameworkDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
	@Override
	public void onCreate(SQLiteDatabase db) {
		// device_id is unique, so inserting a second row with the same device_id fails, and status
		// defaults to the text Offline when none is given.
		db.execSQL("CREATE TABLE device_table ( _id integer primary key autoincrement, device_id text unique "
                + ", name text , registration_id text DEFAULT NULL, address text " + ", status text DEFAULT Offline "
                + ", type text "
                + ", manufacturer text "
                + ", model text "
                + ", firmware_version text "
                + ", device_api_key text " + ", api_key text " + ");");
		
		// The attribute, command and event tables link to devices only through a plain device_id
		// text column; no foreign key or unique constraint is declared.
		db.execSQL("CREATE TABLE device_attribute_table ( _id integer primary key AUTOINCREMENT, device_id text "
                + ", item text " + ");");
		db.execSQL("CREATE TABLE device_command_table ( _id integer primary key AUTOINCREMENT , device_id text "
                + ", name text " + ", value text " + ");");
		
		db.execSQL("CREATE TABLE event_table ( _id integer primary key AUTOINCREMENT , device_id text "
                + ", api_key text " + ", name text " + ", value text " + ", time_stamp long " + ");");
		
		// Unlike the other tables this one has no _id column; its text id is unique, so a
		// duplicate profile id is rejected.
		db.execSQL("create table profileTable ( id text unique "
                + ", first_name text" + ", last_name text " + ", email text "
                + ", phone_number text" + ", dob text"
				+ ",  city text " + ", country text" + ", image text "
                + ", device_count integer " + ", api_key text " + ");");
		
		db.execSQL("CREATE TABLE smartscale_table ( _id integer primary key AUTOINCREMENT , name text"
		+", geder text "
		+", dob text "
		+", pic text "
		+", type text "
		+",  weight text "
		+", height text "
		+", alias_name text "
		+", time_stamp text "
 		+ ");");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each drop uses IF EXISTS so the upgrade still works when a table is missing, and
		// onCreate then rebuilds the same schema empty.
		db.execSQL("DROP TABLE IF EXISTS device_table");
		db.execSQL("DROP TABLE IF EXISTS device_attribute_table");
		db.execSQL("DROP TABLE IF EXISTS device_command_table");
		db.execSQL("DROP TABLE IF EXISTS event_table");
		db.execSQL("DROP TABLE IF EXISTS profileTable");
		db.execSQL("DROP TABLE IF EXISTS smartscale_table");
		onCreate(db);
	}

}
