/*
 * Keeps DataInfo records in a local SQLite table until they are deleted. init must run before
 * getInstance returns anything but null, and the single instance is built on the application
 * context. addData, queryData and delete map fields through COLUMNS and values, which list them in
 * the same order, and all three synchronize on that instance.
 */
package jy.sdk.gamesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jy.sdk.gamesdk.entity.DataInfo;

/**
 * 已下载、等待上报安装结果的推广应用
 */
public class ApkAdDbUtils extends SQLiteOpenHelper {
    private static final String DB_NAME = "jy_apk_ad.db";
    private static final String TABLE = "jy_apk_ad";
    private static final String[] COLUMNS = {"moduleId", "optCode", "extend1", "extend2", "extend3", "extend4",
            "extend5", "extend6", "extend7", "extend8", "extend9", "extend10"};
    private static ApkAdDbUtils instance;

    private ApkAdDbUtils(Context context) {
        // Schema version 1 with an empty onUpgrade, so a schema change needs both a version bump
        // and upgrade code.
        super(context, DB_NAME, null, 1);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new ApkAdDbUtils(context.getApplicationContext());
        }
    }

    public static ApkAdDbUtils getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, moduleId INTEGER, optCode INTEGER, "
                + "extend1 TEXT, extend2 TEXT, extend3 TEXT, extend4 TEXT, extend5 TEXT, "
                + "extend6 TEXT, extend7 TEXT, extend8 TEXT, extend9 TEXT, extend10 TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns twelve strings in COLUMNS order, with the two integers as decimal text; DataInfo
     * never yields a null extend.
     */
    private static String[] values(DataInfo info) {
        return new String[]{info.getModuleId() + "", info.getOptCode() + "", info.getExtend1(), info.getExtend2(),
                info.getExtend3(), info.getExtend4(), info.getExtend5(), info.getExtend6(), info.getExtend7(),
                info.getExtend8(), info.getExtend9(), info.getExtend10()};
    }

    public synchronized void addData(DataInfo dataInfo) {
        ContentValues cv = new ContentValues();
        String[] values = values(dataInfo);
        for (int i = 0; i < COLUMNS.length; i++) {
            cv.put(COLUMNS[i], values[i]);
        }
        getWritableDatabase().insert(TABLE, null, cv);
    }

    public synchronized List<DataInfo> queryData() {
        List<DataInfo> list = new ArrayList<DataInfo>();
        // Rows come back in insertion order. Cursor index 0 is moduleId, 1 is optCode, and 2 to 11
        // are extend1 to extend10, hence i + 2.
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                String[] extend = new String[10];
                for (int i = 0; i < extend.length; i++) {
                    extend[i] = cursor.getString(i + 2);
                }
                list.add(new DataInfo(cursor.getInt(0), cursor.getInt(1), extend));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 删除与该记录各字段相同的数据
     */
    public synchronized void delete(DataInfo dataInfo) {
        // Produces "moduleId = ? AND optCode = ? AND extend1 = ? ..." with twelve placeholders
        // bound to values(dataInfo), so every stored row equal in all fields is removed,
        // duplicates included.
        StringBuilder where = new StringBuilder();
        for (String column : COLUMNS) {
            where.append(where.length() == 0 ? "" : " AND ").append(column).append(" = ?");
        }
        getWritableDatabase().delete(TABLE, where.toString(), values(dataInfo));
    }
}
