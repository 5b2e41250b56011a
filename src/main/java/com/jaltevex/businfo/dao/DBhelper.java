/*
 * Opens the local SQLite database named collection and, when it is first created, builds the
 * my_phone and my_collection tables that the DAO classes here read and write.
 */
package com.jaltevex.businfo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * sqlite创建表
 */
public class DBhelper extends SQLiteOpenHelper {

	public DBhelper(Context context) {
		super(context, "collection", null, 1);
	}

	// 第一次创建时被调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		String createPhoneSql = "create table my_phone(_id integer primary key,"
				+ "number text,name text,title text)";
		String createCollectionSql = "create table my_collection (_id integer primary key autoincrement ,articleId varchar,typeId varchar,listTitle varchar,action varchar)";
		db.execSQL(createPhoneSql);
		db.execSQL(createCollectionSql);
	}

	/**
	 * Empty, so raising the version passed in the constructor keeps the existing tables as they
	 * are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
