/*
 * Stores bookmarks in a single SQLite table and offers insert, update, delete and read-all
 * operations on it. A caller builds the adapter, calls open to get a writable database, uses the
 * data methods, then calls close. Every data method goes through the db field, which is null until
 * open runs. The nested helper creates the table the first time the database is used, and when the
 * version number rises it drops and recreates the table.
 */
package net.velridor.decoblend2.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * ブックマーク用のDBヘルパークラス.<br>
 */
public class BookmarkDBAdapter {
    // データベース関連
    protected SQLiteDatabase db;
    protected final Context context;
    protected DatabaseHelper dbHelper;

    // カラム名
    public static final String TABLE_NAME = "bookmark";         // テーブル名
    /**
     * The id is an autoincrement primary key, so its values keep growing, and the descending order
     * in getAllBookmark puts the most recently inserted row first.
     */
    public static final String COL_ID = "id";                   // ID
    public static final String COL_TITLE = "title";             // タイトル
    public static final String COL_URL = "url";                 // URL
    public static final String COL_SUBMIT_DATE = "submit_date"; // 登録日
    public static final String COL_UPDATE_DATE = "update_date"; // 更新日

    // データベース名
    static final String DATABASE_NAME = "decoblend_bookmark.db";

    // テーブルのバージョン
    static final int DATABASE_VERSION = 1;

    // データベース生成SQL文の宣言
    private static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ("
            + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COL_TITLE + " TEXT NOT NULL,"
            + COL_URL + " TEXT NOT NULL,"
            + COL_SUBMIT_DATE + " TEXT NOT NULL,"
            + COL_UPDATE_DATE + " TEXT NOT NULL"
            + ");";

    // コンストラクタ
    public BookmarkDBAdapter(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(this.context);
    }

    /** データベースの読み込み */
    public BookmarkDBAdapter open(){
        // getWritableDatabase creates the file and runs onCreate the first time it is called, and
        // the database it returns also serves the reads in getAllBookmark.
        db = dbHelper.getWritableDatabase();
        return this;
    }

    /** データベースの接続を解除 */
    public void close(){
        // Closing the helper closes the database that open obtained, so open must run again before
        // any further data call.
        dbHelper.close();
    }

    /** データを1件追加 */
    public void addBookmark(BookmarkData bookmarkData){

        // 値セット
        ContentValues values = new ContentValues();
        values.put(COL_TITLE, bookmarkData.getTitle());
        values.put(COL_URL, bookmarkData.getUrl());
        values.put(COL_SUBMIT_DATE, bookmarkData.getSubmitDate());
        // Both dates are stored as text exactly as the data object gives them. All four columns
        // are NOT NULL, so a null value here makes insertOrThrow throw an SQLException.
        values.put(COL_UPDATE_DATE, bookmarkData.getUpdateDate());

        // Insert
        db.insertOrThrow(TABLE_NAME, null, values);
    }

    /** データを1件更新 */
    public void editBookmark(BookmarkData bookmarkData){

        // 値セット
        ContentValues values = new ContentValues();
        // Only the argument's id selects the row, and its other fields overwrite all four columns.
        // An id with no matching row changes nothing and raises no error.
        String UPDATE_WHERE = COL_ID + " = " + bookmarkData.getId();
        values.put(COL_TITLE, bookmarkData.getTitle());
        values.put(COL_URL, bookmarkData.getUrl());
        values.put(COL_SUBMIT_DATE, bookmarkData.getSubmitDate());
        values.put(COL_UPDATE_DATE, bookmarkData.getUpdateDate());

        // Update
        db.update(TABLE_NAME, values, UPDATE_WHERE, null);
    }

    /** データを1件削除 */
    public boolean deleteBookmark(int id){
        // Returns true only when at least one row was removed.
        return db.delete(TABLE_NAME, COL_ID + "=" + id, null) > 0;
    }

    /** 全データを取得 */
    public Cursor getAllBookmark(){
        // Returns every column. The caller owns the cursor and must close it.
        return db.query(TABLE_NAME,
                        null,
                        null,
                        null,
                        null,
                        null,
                        COL_ID + " desc");
    }

    /** ヘルパークラス */
    private static class DatabaseHelper extends SQLiteOpenHelper{

        //コンストラクタ
        public DatabaseHelper(Context context){
            // Raising DATABASE_VERSION above the stored version runs onUpgrade, which drops every
            // saved bookmark.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created.
            db.execSQL(CREATE_TABLE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
