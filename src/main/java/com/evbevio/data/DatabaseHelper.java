/*
 * SQLite storage for the saved user, network mode, rooms, devices and camera entries, reached
 * through one shared instance. Every write goes through exec with bound arguments. Every read goes
 * through query, which selects all columns, so cursor column indexes follow the column order in
 * onCreate. Callers build DeviceData, RoomData and MonitoringInfo from the rows. The schema is
 * version 1, and onUpgrade does nothing.
 */
package com.evbevio.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evbevio.model.DeviceData;
import com.evbevio.model.MonitoringInfo;
import com.evbevio.model.RoomData;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String[] TABLES = { "user", "mode", "room", "device", "monitoring" };
	private static DatabaseHelper instance;
	private Context mContext;

	private DatabaseHelper(Context context) {
		super(context, "evbevio.db", null, 1);
		mContext = context;
	}

	/**
	 * Keyed to the application context. A different application context, as each new application
	 * instance under test brings, replaces the cached helper instead of reusing one bound to a
	 * stale context.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.mContext != app)
			instance = new DatabaseHelper(app);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table user(name text,psd text)");
		db.execSQL("create table mode(mode integer)");
		db.execSQL("create table room(id integer primary key,name text)");
		db.execSQL("create table device(id integer primary key,roomId integer,roomName text,typeName text,state blob)");
		db.execSQL("create table monitoring(name text,address text,unm text,pwd text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private void exec(String sql, Object... args) {
		getWritableDatabase().execSQL(sql, args);
	}

	private Cursor query(String table) {
		return getReadableDatabase().rawQuery("select * from " + table, null);
	}

	public int queryMode() {
		Cursor c = query("mode");
		// An empty mode table yields mode 0. Only the first row is read, so deleteMode is expected
		// before insertMode to keep a single row.
		int mode = c.moveToFirst() ? c.getInt(0) : 0;
		c.close();
		return mode;
	}

	public void deleteMode() {
		exec("delete from mode");
	}

	public void insertMode(int mode) {
		exec("insert into mode values(?)", mode);
	}

	public void deleteUser() {
		exec("delete from user");
	}

	public void InsertUser(String user, String psd) {
		exec("insert into user values(?,?)", user, psd);
	}

	public ArrayList<String> queryUser() {
		ArrayList<String> list = new ArrayList<String>();
		Cursor c = query("user");
		// Only the first row is read, giving [name, password], or an empty list when no user is
		// stored. Callers replace the user by calling deleteUser and then InsertUser.
		if (c.moveToFirst()) {
			list.add(c.getString(0));
			list.add(c.getString(1));
		}
		c.close();
		return list;
	}

	public void InsertRoom(int roomId, String roomName) {
		// id is the primary key, so sending a room id again renames that room instead of adding a
		// row. For example, room 2 stored as 卧室 and then as 书房 leaves one row named 书房.
		exec("insert or replace into room values(?,?)", roomId, roomName);
	}

	public ArrayList<RoomData> QueryRoom() {
		ArrayList<RoomData> list = new ArrayList<RoomData>();
		Cursor c = query("room");
		while (c.moveToNext())
			list.add(new RoomData(c.getInt(0), c.getString(1)));
		c.close();
		return list;
	}

	public void RecInsertDeviceState(int deviceId, int roomId, String roomName, String typeName, byte[] state) {
		// insert or replace on the primary key id means a repeated device id overwrites its room,
		// type and state blob.
		exec("insert or replace into device values(?,?,?,?,?)", deviceId, roomId, roomName, typeName, state);
	}

	public ArrayList<DeviceData> QueryDevice() {
		ArrayList<DeviceData> list = new ArrayList<DeviceData>();
		Cursor c = query("device");
		while (c.moveToNext())
			list.add(new DeviceData(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3), c.getBlob(4)));
		c.close();
		return list;
	}

	public void InsertMonitoring(String name, String address, String unm, String pwd) {
		exec("insert into monitoring values(?,?,?,?)", name, address, unm, pwd);
	}

	public ArrayList<MonitoringInfo> queryMonitoring() {
		ArrayList<MonitoringInfo> list = new ArrayList<MonitoringInfo>();
		Cursor c = query("monitoring");
		while (c.moveToNext())
			list.add(new MonitoringInfo(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
		c.close();
		return list;
	}

	public void deleteVideo(String name) {
		// monitoring has no key, so every row with this name is removed.
		exec("delete from monitoring where name=?", name);
	}

	public void AllDelete() {
		// Empties the five tables listed in TABLES but keeps the schema.
		for (String table : TABLES)
			exec("delete from " + table);
	}
}
