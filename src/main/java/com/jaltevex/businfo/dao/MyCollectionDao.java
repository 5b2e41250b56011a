/*
 * Stores and queries saved articles in the my_collection table through its own DBhelper instance.
 * Each method opens the database from the helper and runs one SQL statement with bound arguments.
 * The query methods return an open Cursor, and the caller reads and closes it.
 */
package com.jaltevex.businfo.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 我的收藏
 */
public class MyCollectionDao {

	public DBhelper helper;
	public MyCollectionDao(Context context) {
		 helper = new DBhelper(context);
	}

	/**
	 * 添加收藏
	 * 
	 * @param articleId
	 * @param typeId
	 * @param listTitle
	 * @param action
	 */
	public void insert(String articleId,String typeId,String listTitle,String action) {
		// The table has no uniqueness rule on articleId, so inserting the same article twice adds
		// two rows. The _id column is filled by autoincrement.
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "insert into my_collection(articleId,typeId,listTitle,action) values(?,?,?,?)";
		db.execSQL(sql, new String[] { articleId, typeId, listTitle,action });
	}

	/**
	 * 查询所有的收藏
	 * @return
	 */
	public Cursor findAllMyCollection() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from my_collection";
		Cursor cursor = db.rawQuery(sql, null);
		return cursor;
	}

	/**
	 * 根据文章id来查询收藏记录
	 * @param articleId
	 * @return
	 */
	public Cursor getMyCollectionById(String articleId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from my_collection where articleId = ?";
		// Returns several rows if the same articleId was inserted more than once. An empty cursor
		// means no saved row has this id.
		Cursor cursor = db.rawQuery(sql, new String[] { articleId });
		return cursor;
	}

	/**
	 * 根据文章id来删除收藏记录
	 * @param articleId
	 */
	public void deleteMycollectionById(String articleId) {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "delete from my_collection where articleId = ?";
		db.execSQL(sql, new String[]{articleId});
	}
	
	/**
	 * 清空所有的收藏信息
	 */
	public void deleteAllMyCollection() {
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "delete from my_collection";
		db.execSQL(sql);
	}

}
