/*
 * Manages saved phone entries in the my_phone table, which its own DBhelper creates. Each call
 * opens the database and runs one statement with bound arguments. The query methods return an open
 * Cursor for the caller to read and close.
 */
package com.jaltevex.businfo.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 我经常使用的电话
 */
public class MyPhoneDao {
	public DBhelper helper;
	public MyPhoneDao(Context context) {
		 helper = new DBhelper(context);
	}

	/**
	 * 添加用户
	 * 
	 * @param number
	 * @param name
	 * @param tilte
	 */
	public void insert(String number,String name,String tilte) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// _id is left out, so SQLite assigns it as the integer primary key. Repeated inserts with
		// the same title add separate rows.
		String sql = "insert into my_phone(number,name,title) values(?,?,?)";
		db.execSQL(sql, new String[] { number, name, tilte });
	}

	/**
	 * 查询所有的常用联系人
	 * @return
	 */
	public Cursor findAllMyPhone() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from my_phone";
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * 根据用户标题来查询用户
	 * @param title
	 * @return
	 */
	public Cursor getMyPhoneByName(String title) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Matches on the title column, not on name, and returns every row whose title is exactly
		// equal.
		String sql = "select * from my_phone where title = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { title });
		return cursor;
	}

	/**
	 * 根据用户标题来删除用户
	 * @param title
	 */
	public void deleteMyPhoneByName(String title) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "delete from my_phone where title = ?";
		db.execSQL(sql, new String[]{title});
	}
	
	/**
	 * 清空所有的用户信息
	 */
	public void deleteAllMyPhone() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "delete from my_phone";
		db.execSQL(sql);
	}
}
