/*
 * Keeps a local SQLite copy of partner categories and refreshes it from the server. On first use
 * the singleton copies a prebuilt database from the app's assets into the app database directory,
 * then opens it for the life of the process. The query methods read rows in order_number order.
 * checkData decides whether to download, using a timestamp kept in shared preferences. A
 * successful download writes that timestamp, wipes the table and inserts the new rows in one
 * transaction.
 */
package com.evdazo.huilin.yiye.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.ResponseClient;
import com.evdazo.huilin.yiye.async_http.JsonHttpResponseHandler;
import com.evdazo.huilin.yiye.db.bean.DBPartnerCategory;
import com.evdazo.huilin.yiye.manager.PartnerCategoryManager;
import com.evdazo.huilin.yiye.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/***
 * @描述：本地数据库跟服务器数据同步接口
 */
public class DBPartnerCategoryManager {
    private final String TAG = DBPartnerCategoryManager.class.getSimpleName();

    /**
     * One name serves both as the asset to copy from and as the file name under the app's database
     * directory.
     */
    private final String DB_FILE_NAME = "partner_category.sqlite";
    /**
     * Preferences file and key that hold the time, in milliseconds, of the last successful
     * download.
     */
    private final String PREF_FILE_NAME = "DBPartnerCategoryManager";
    private final String PREF_DOWNLOAD_TIME = "download_time";

    /**
     * Opened once in the constructor and used by every method for the lifetime of the singleton.
     */
    private SQLiteDatabase db;

    private static DBPartnerCategoryManager instance = null;

    private DBPartnerCategoryManager(Context applicationContext){
        // getDatabasePath only builds the path; the file may not exist yet, which initDatabase
        // handles.
        File dbFile = applicationContext.getDatabasePath(DB_FILE_NAME);
        initDatabase(applicationContext, dbFile);
        // The flags ask for read-write access without CREATE_IF_NECESSARY, so the file must
        // already exist at this point.
        db = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    private void initDatabase(Context context, File dbFile){
        // A file that already exists is never overwritten, so rows saved by earlier downloads
        // survive restarts.
        if(!dbFile.exists()){
            copyDBFileToFile(context, dbFile);
        }
    }

    /**复制assets中的数据库文件到dbFile文件中*/
    private void copyDBFileToFile(Context context, File dbFile){
        File dbDir = dbFile.getParentFile();
        if(!dbDir.exists()){
            dbDir.mkdirs();
        }
        FileOutputStream dbFileOutputStream = null;
        InputStream inputStream = null;
        try {
            dbFileOutputStream = new FileOutputStream(dbFile);
            inputStream = context.getAssets().open(DB_FILE_NAME);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, and only length bytes are written, so a short
            // final chunk is copied without padding.
            while ((length = inputStream.read(buffer)) != -1){
                dbFileOutputStream.write(buffer, 0, length);
            }
        } catch(Exception e) {
            // A copy error is printed and the partial file is removed so a later run copies again.
            // The constructor still goes on to open dbFile afterwards.
            e.printStackTrace();
            dbFile.delete();
        } finally {
            // Each stream is closed separately, and close errors are ignored so that one failure
            // does not stop the other close.
            if(dbFileOutputStream != null){
                try {
                    dbFileOutputStream.close();
                } catch (IOException ioe){

                }
            }
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException ioe){

                }
            }
        }
    }

    public static DBPartnerCategoryManager getSharedInstance(Context context){
        // The instance is built on the first call only; later calls ignore their context and
        // return the same object.
        if(instance == null){
            instance = new DBPartnerCategoryManager(context.getApplicationContext());
        }
        return instance;
    }

    public void savePartnerCategory(DBPartnerCategory category){
        // insert returns -1 on a constraint or SQL error rather than throwing, and that result is
        // discarded here.
        db.insert("partner_category", null, category.getContentValusWithoutAutoId());
    }

    public void savePartnerCategorys(List<DBPartnerCategory> categoryList){
        LogUtil.i(TAG,"savePartnerCategorys");
        // All inserts share one transaction, so they are committed together when endTransaction
        // sees setTransactionSuccessful.
        db.beginTransaction();
        for(DBPartnerCategory category:categoryList){
            savePartnerCategory(category);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void clearPartnerCategories() {
        // A null where clause removes every row.
        db.delete("partner_category", null, null);
    }

    public List<DBPartnerCategory> getAllBigCategories(){
        List<DBPartnerCategory> list = new ArrayList<DBPartnerCategory>();
        LogUtil.i(TAG,"getAllBigCategories");
        // Top-level categories are the rows whose parent_id is 0, sorted by order_number
        // ascending.
        Cursor cursor = db.query("partner_category", null,
                "parent_id = ?" , new String[] {"0"}, null, null, "order_number asc");
        // On an empty result moveToFirst leaves isAfterLast true, so the loop is skipped and an
        // empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new DBPartnerCategory(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public List<DBPartnerCategory> getSubCategoriesWithParentId(int parentId){
        List<DBPartnerCategory> list = new ArrayList<DBPartnerCategory>();
        // Uses the same query as getAllBigCategories with the given parent id; passing 0 returns
        // the same top-level rows.
        Cursor cursor = db.query("partner_category", null,
                "parent_id = ?" , new String[] {String.valueOf(parentId)}, null, null, "order_number asc");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new DBPartnerCategory(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public List<DBPartnerCategory> getAllCategories(){
        List<DBPartnerCategory> list = new ArrayList<DBPartnerCategory>();
        Cursor cursor = db.query("partner_category", null,
                null, null, null, null, "order_number asc");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(new DBPartnerCategory(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public DBPartnerCategory getCategoriesWithId(int categoryId){
        DBPartnerCategory categoriy = null;
        Cursor cursor = db.query("partner_category", null,
                "id = ?" , new String[] {String.valueOf(categoryId)}, null, null, "order_number asc");
        // Only the first matching row is read; null is returned when no row has this id.
        if(cursor.moveToFirst()){
            categoriy = new DBPartnerCategory(cursor);
        }
        cursor.close();
        return categoriy;
    }

    /**
     * Called only after a successful download has been stored; failures never reach it.
     */
    public static interface DownloadDataListener {
        public void onDataDownloaded();
    }

    /**
     * 检查数据是否需要下载,如果没有数据，则直接下载；如果有数据则取出下载时间判断是否超过24小时,如果超过24小时则再下载数据
     * @return 之前本地数据库中是否已经有数据
     * */
    public boolean checkData(Context context) {
        LogUtil.d(TAG, "checkData");
        boolean hasData;
        // Only top-level rows are counted, so a table holding only child rows is treated as empty.
        List<DBPartnerCategory> categoryList = getAllBigCategories();
        if(categoryList.size() == 0){
            hasData = false;
            LogUtil.d(TAG, "no data will download");
            downloadData(context, null);
        } else {
            hasData = true;
            long downloadTime = getDownloadTime(context);
            long nowTime = System.currentTimeMillis();
            // The limit is 86,400,000 ms. If no time is stored, downloadTime is 0 and the data
            // counts as expired. A download 25 hours ago gives 90,000,000 and triggers a refresh.
            if(nowTime - downloadTime > 24 * 3600 * 1000){
                LogUtil.d(TAG, "has data but expired,will download new");
                downloadData(context, null);
            } else {
                LogUtil.d(TAG, "has data and not expired");
            }
        }
        // The download is asynchronous, so a false result means the table is still empty when this
        // returns.
        return hasData;
    }

    /**下载伴侣类别数据*/
    public void downloadData(final Context context, final DownloadDataListener listener) {
        LogUtil.d(TAG, "downloadData");
        // The request carries the device identifier and mobile number held in Constants.
        Bundle paramsBundle = new Bundle();
        paramsBundle.putString("imei", Constants.imei);
        paramsBundle.putString("msisdn", Constants.userMobile);
        ResponseClient.post("getcategorylist", paramsBundle, false, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                super.onSuccess(statusCode, response);
                LogUtil.d(TAG, "onSuccess:" + response);
                Log.i("wzc",""+response);
                PartnerCategoryManager.Result result = new PartnerCategoryManager().parseJson(response);
                // If parsing fails or the server reports failure, nothing is stored and the
                // timestamp is left unchanged, so the next checkData retries.
                if(result != null && result.isSucceed()){
                    // The timestamp is written before the rows are replaced.
                    setDownloadTime(context, System.currentTimeMillis());
                    // The old rows are removed first, so the table ends up holding exactly the
                    // downloaded list.
                    clearPartnerCategories();
                    savePartnerCategorys(result.getCategoryList());
                    if(listener != null){
                        listener.onDataDownloaded();
                    }
                }
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                // Both failure callbacks only log; stored data and the listener are left
                // untouched.
                super.onFailure(e, errorResponse);
                LogUtil.d(TAG, "onFailure:" + errorResponse);
            }

            @Override
            public void onStart() {
                super.onStart();
                LogUtil.d(TAG, "onStart");
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LogUtil.d(TAG, "onFinish");
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                LogUtil.d(TAG, "onFailure:" + content);
            }
        });
    }

    private long getDownloadTime(Context context){
        // Returns 0 when no download has ever been recorded.
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getLong(PREF_DOWNLOAD_TIME, 0);
    }

    private void setDownloadTime(Context context, long time){
        // commit writes to disk synchronously before returning.
        context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putLong(PREF_DOWNLOAD_TIME, time).commit();
    }

}
