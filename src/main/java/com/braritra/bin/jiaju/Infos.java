/*
 * Opens the shuju.db SQLite database at version 1 and, on first creation, builds one chengshiinfo
 * table holding three region ids and a name per row.
 */
package com.braritra.bin.jiaju;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Infos extends SQLiteOpenHelper{

	public Infos(Context context) {
		super(context, "shuju.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table chengshiinfo(_id integer primary key autoincrement, weaidsheng int(10),weaidshi int(10),weaidxian int(10),citynm varchar(50) );");
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
