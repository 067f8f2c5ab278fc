/*
 * Sends every query, insert, update, delete and raw SQL through one DatabaseHelper held by a
 * process-wide instance. No method keeps a database of its own; each asks the helper for its
 * writable database when called. The one lock on this object orders all the calls against each
 * other.
 */
package com.dorranix.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One shared helper over the database that DatabaseHelper opens. Its methods are synchronized,
 * because loader threads and the UI thread use it at the same time. After close() the next call
 * opens the database again.
 */
public class DatabaseService {
	private static DatabaseService instance;
	private DatabaseHelper helper;

	private DatabaseService(Context context) {
		// The application context is kept, when there is one, so the long-lived instance does not
		// hold on to the Activity that first asked for it.
		Context app = context.getApplicationContext();
		helper = new DatabaseHelper(app != null ? app : context);
	}

	public static synchronized DatabaseService getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseService(context);
		}
		return instance;
	}

	/**
	 * Replaces the shared instance for all later getInstance calls. Passing null makes the next
	 * getInstance build a new one.
	 */
	public static synchronized void setInstance(DatabaseService service) {
		instance = service;
	}

	private SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}

	public synchronized Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		// The lock is released once the Cursor is returned. Reading and closing it are up to the
		// caller and fall outside this synchronization.
		return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}

	public synchronized long insert(String table, String nullColumnHack, ContentValues values) {
		// Returns the new row id, or -1 when SQLite rejects the row.
		return getDatabase().insert(table, nullColumnHack, values);
	}

	public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return getDatabase().update(table, values, whereClause, whereArgs);
	}

	public synchronized int delete(String table, String whereClause, String[] whereArgs) {
		return getDatabase().delete(table, whereClause, whereArgs);
	}

	public synchronized void clearTable(String table) {
		// A null where clause removes every row; unlike delete, the number of removed rows is
		// discarded.
		getDatabase().delete(table, null, null);
	}

	public synchronized void execSQL(String sql) {
		getDatabase().execSQL(sql);
	}

	public synchronized void close() {
		helper.close();
	}
}
