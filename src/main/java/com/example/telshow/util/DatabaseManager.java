/*
 * Keeps one shared DAO session over the "contacts_db" database. init has to be the first call,
 * because getInstance creates an instance without opening the database.
 */
package com.example.telshow.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.telshow.entity.DaoMaster;
import com.example.telshow.entity.DaoSession;

public class DatabaseManager {

    private static DatabaseManager instance = null;

    private SQLiteDatabase database;
    private DaoMaster.DevOpenHelper openHelper;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    /**
     * 获取单例
     * @return
     */
    public static DatabaseManager getInstance() {
        if(instance==null){
            instance = new DatabaseManager();
        }
        return instance;
    }

    /**
     * 初始化数据库
     * @param context
     * @return
     */
    public static DatabaseManager init(Context context) {
        // If getInstance ran first, instance is already set and initDatabase is skipped, so
        // getSession throws until initDatabase is called directly.
        if(instance==null){
            instance = new DatabaseManager();
            instance.initDatabase(context);
        }
        return instance;
    }

    /**
     * 获取 DaoSession
     * @return
     */
    public DaoSession getSession() {
        if(daoSession==null){
            // Thrown whenever initDatabase has not run on this instance.
            throw new RuntimeException("please init");
        }
        return daoSession;
    }

    /**
     * 初始化数据库
     * @param context
     */
    public void initDatabase(Context context) {
        openHelper = new DaoMaster.DevOpenHelper(context, "contacts_db", null);
        // getWritableDatabase opens or creates the database file on the calling thread.
        database = openHelper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }



}
