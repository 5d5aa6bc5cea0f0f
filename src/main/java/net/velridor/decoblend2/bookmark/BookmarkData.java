/*
 * Holds one bookmark as an id, a title, a URL and two date strings, matching the columns of the
 * bookmark table. A static helper writes one record's fields to the info log.
 */
package net.velridor.decoblend2.bookmark;

import android.util.Log;

/**
 * ブックマークのデータを保持するクラス.<br>
 * 各種ゲッターを保有する.<br>
 */
public class BookmarkData {

    // メンバー変数
    protected int mId;
    protected String mTitle;
    protected String mUrl;
    protected String mSubmitDate;
    protected String mUpdateDate;

    /**
     * コンストラクタ
     *
     * @param id ID
     * @param title タイトル
     * @param url URL
     * @param submitDate 登録日
     * @param updateDate 更新日
     */
    public BookmarkData(int id, String title, String url, String submitDate, String updateDate) {
        // Values are stored exactly as given; nothing is checked or converted here.
        mId = id;
        mTitle = title;
        mUrl = url;
        mSubmitDate = submitDate;
        mUpdateDate = updateDate;
    }

    /** ID */
    public int getId() {
        return mId;
    }

    /** Title */
    public String getTitle() {
        return mTitle;
    }

    /** URL */
    public String getUrl() {
        return mUrl;
    }

    /** 登録日 */
    public String getSubmitDate() {
        return mSubmitDate;
    }

    /** 更新日 */
    public String getUpdateDate() {
        return mUpdateDate;
    }

    /** 出力 */
    public static void print(BookmarkData data){

        // Every line is logged with an empty tag. A null argument logs this header and a single
        // null notice in place of the fields.
        Log.i("", "--- Debug BookmarkData Print ---");

        if( data != null ){
            Log.i("", "Debug Id         = " + String.valueOf(data.getId()));
            Log.i("", "Debug Title      = " + data.getTitle());
            Log.i("", "Debug Url        = " + data.getUrl());
            Log.i("", "Debug SubmitDate = " + data.getSubmitDate());
            Log.i("", "Debug UpdateDate = " + data.getUpdateDate());
        }
        else{
            Log.i("", "Debug Data is NULL.");
        }
    }

}
