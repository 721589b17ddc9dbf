/*
 * Keeps a small SQLite table of IP addresses, each with an is_local flag, in the app's files
 * directory, behind a lazily created singleton. Each public call first goes through openDb, which
 * reopens the database if needed and creates the table if it is missing. The private helpers close
 * the database when they finish. saveIp keeps one row per ip by deleting earlier rows before
 * inserting, and queryIp reads the flag back.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class IpRecordDbUtil {
    private static IpRecordDbUtil _instance;
    SQLiteDatabase db;
    /**
     * SQLite does not enforce the varchar sizes; they only give both columns text affinity.
     */
    String createDatabaseSql = "create table pritatix_sdk_ip_record (_id Integer primary key autoincrement, ip varchar(50), is_local varchar(10))";
    String insertDatabaseSql = "insert into pritatix_sdk_ip_record (ip,is_local) values (?,?)";
    String queryDatabaseSql = "select * from pritatix_sdk_ip_record";
    String queryByIp = "select * from pritatix_sdk_ip_record where ip=?";
    /**
     * Counts the sqlite_master entries that name the table, which gives 1 if it exists and 0
     * otherwise.
     */
    String tableExistSql = "SELECT COUNT(*) FROM sqlite_master where type='table' and name='pritatix_sdk_ip_record'";
    String dropDatabaseSql ="DROP TABLE IF EXISTS pritatix_sdk_ip_record";

    /**
     * synchronized so that concurrent first calls still produce a single instance.
     */
    synchronized static public IpRecordDbUtil defaultDB() {
        if (_instance == null) {
            _instance = new IpRecordDbUtil();
        }
        return _instance;
    }

    public void saveIp(Activity aty,String ip,String is_local) {
        openDb(aty);
        try {
            insertData(db, ip,is_local);
        } catch (Exception ex) {
            // Reopens the database in case it was closed. It then drops the table, discarding
            // every stored ip, recreates it and tries the insert once more. A second failure is
            // ignored.
            openDb(aty);
            try {
                // 有异常则直接删除表，重新创建
                db.execSQL(dropDatabaseSql);
                db.execSQL(createDatabaseSql);
                insertData(db,ip,is_local);
            } catch (Exception e) {

            }
        }
        close();
    }

    /**
     * Returns the is_local stored for ip, or null when no row matches.
     */
    public String queryIp(Activity aty,String ip){
        openDb(aty);
        return queryByIp(db,ip);
    }



    /**
     * 打开数据库连接
     *
     * @param aty
     * @return
     */
    private boolean openDb(Activity aty) {
        try {
            if (null == db || !db.isOpen()) {
                db = SQLiteDatabase.openOrCreateDatabase(aty.getFilesDir()
                        .toString() + "/leitingsdk.db3", null);
            }
            Cursor c = db.rawQuery(tableExistSql, null);
            // An empty result and a count of 0 both mean the table is missing, and either case
            // creates it.
            if (!c.moveToNext() || c.getInt(0) <= 0) {
                db.execSQL(createDatabaseSql);
            }
            c.close();
            return true;
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "openDb  异常信息", e);
        }
        return false;
    }

    /**
     * 保存该IP记录
     *
     * @param db
     * @param ip
     */
    private void insertData(SQLiteDatabase db, String ip,String is_local) {
        // Scans every row for an exact match before writing. The delete then removes all rows for
        // that ip, so after the insert exactly one row holds it.
        Cursor cursor = db.rawQuery(queryDatabaseSql, null);
        boolean isExist = false;
        while (cursor.moveToNext()) {
            String storedIp = cursor.getString(cursor.getColumnIndex("ip"));
            if (storedIp.equals(ip)) {
                isExist = true;
                break;
            }
        }
        // Closed before the writes, so a failing insert (which saveIp recovers from) leaks no cursor.
        cursor.close();
        if (isExist) {
            db.delete("pritatix_sdk_ip_record", "ip=?", new String[]{ip});
        }
        db.execSQL(insertDatabaseSql, new Object[]{ip,is_local});
        // insertData closes the database itself, so the close in saveIp finds it already closed.
        close();
    }

    /**
     * 查询该IP对应的is_local
     *
     * @param db
     * @param ip
     * @return
     */
    private String queryByIp(SQLiteDatabase db, String ip) {
        Cursor cursor = db
                .rawQuery(queryByIp, new String[]{ip});
        String is_local = null;
        // If several rows share the ip, the loop keeps the last one read.
        while (cursor.moveToNext()) {
            is_local = cursor.getString(cursor.getColumnIndex("is_local"));
        }
        cursor.close();
        close();
        return is_local;
    }

    /**
     * 关闭数据库连接
     */
    private void close() {
        if (null != db && db.isOpen())
            db.close();
    }
}
