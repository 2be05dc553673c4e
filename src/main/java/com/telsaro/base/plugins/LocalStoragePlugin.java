/*
 * Key/value storage for page JavaScript, backed by a SQLite table in which each key is unique. The
 * constructor opens a writable database through the inner helper, which creates the table the
 * first time. If opening throws SQLException, initialized stays false and database stays null.
 * Every later call then fails inside its own try, is logged, and yields an empty map, null or no
 * change, so JavaScript should check isInitialized. getData returns every pair at once as
 * URL-encoded JSON.
 */
package com.telsaro.base.plugins;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;

import java.util.HashMap;
import java.util.Map;

public class LocalStoragePlugin extends AndroidWebViewPlugin {
    private final static String TAG = LocalStoragePlugin.class.getSimpleName();

    private final String databaseName = "jsb.sqlite";
    private final int databaseVersion = 1;

    private final String tableName = "data";

    private DBOpenHelper databaseOpenHelper = null;
    private SQLiteDatabase database = null;

    private boolean initialized = false;

    public LocalStoragePlugin(WebView webView, BaseAppActivity baseAppActivity) {
        super(webView, baseAppActivity);
        try {
            this.databaseOpenHelper = new DBOpenHelper();
            // getWritableDatabase creates the file and runs onCreate the first time.
            this.database = this.databaseOpenHelper.getWritableDatabase();
            this.initialized = true;
        }
        catch (SQLException e) {
            Log.d(TAG, "initialize error", e);
        }
    }

    public void destroy(){
        // Afterwards, every data method fails inside its own try and only logs.
        if(this.database!=null)
            this.database.close();
    }

    @JavascriptInterface
    public String getData() {
        Log.d(TAG, "getData start");
        Map<String, String> dataMap = new HashMap<>();
        try {
            final String sqlStatement = "select key, value from " + this.tableName;
            Cursor cursor = this.database.rawQuery(sqlStatement , new String[]{});
            while (cursor.moveToNext()) {
                dataMap.put(cursor.getString(cursor.getColumnIndex("key")),cursor.getString(cursor.getColumnIndex("value")));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getData", e);
        }
        Log.d(TAG, "getData finish entries - " + dataMap.size());
        // The JSON is passed through encode, so spaces arrive as %20 and other reserved characters
        // percent-escaped.
        return encode(Utils.convertMapToJson(dataMap).toString());
    }

    @JavascriptInterface
    public boolean isInitialized() {
        return this.initialized;
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        try {
            // REPLACE deletes any row with the same primary key before inserting, so this works as
            // an insert-or-update.
            final String sqlStatement = "replace into " + tableName + " (key,value) values (?,?)";
            this.database.execSQL(sqlStatement, new Object[]{key, value});
        } catch (Exception e) {
            Log.e(TAG, "setItem", e);
        }
    }

    @JavascriptInterface
    public String getItem( String key ) {
        String result = null;
        try {
            final String sqlStatement = "select value from " + this.tableName + " where key=?";
            Cursor cursor = this.database.rawQuery(sqlStatement, new String[] { key });
            while (cursor.moveToNext()) {
                // The primary key allows at most one row per key, so this guard keeps only the
                // first value.
                if(result != null){
                    Log.e(TAG, "The key contains more than one value.");
                    break;
                }
                result = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getItem", e);
        }

        // Null means the key is absent or the query failed.
        return result;
    }

    @JavascriptInterface
    public void removeItem(String key) {
        try {
            final String sql = "delete from " + this.tableName + " where key=?";
            this.database.execSQL(sql, new Object[]{key});
        } catch (Exception e) {
            Log.e(TAG, "removeItem", e);
        }
    }

    @JavascriptInterface
    public void clear() {
        try {
            final String sql = "delete from " + this.tableName ;
            this.database.execSQL(sql);
        } catch (Exception e) {
            Log.e(TAG, "clear", e);
        }
    }

    private class DBOpenHelper extends SQLiteOpenHelper {
        DBOpenHelper() {
            super(activity, databaseName, null, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "onCreate");
            // The PRIMARY KEY on key enforces one value per key. IF NOT EXISTS keeps a re-run from
            // failing on an existing table.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + "(key TEXT PRIMARY KEY,value TEXT);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs; the table and its rows are left as they are.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "+ newVersion + ", which will destroy all old data");
        }
    }
}
