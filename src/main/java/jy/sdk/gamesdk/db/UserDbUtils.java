/*
 * Stores usernames and their passwords in a local SQLite table where each username is unique. init
 * must run before getInstance is usable. All reads and writes synchronize on the single instance
 * built on the application context.
 */
package jy.sdk.gamesdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import jy.sdk.gamesdk.entity.UserInfo;

/**
 * 本机登录过的账号（用户名和加密后的密码）
 */
public class UserDbUtils extends SQLiteOpenHelper {
    private static final String DB_NAME = "jy_user.db";
    private static final String TABLE = "jy_user";
    private static UserDbUtils instance;

    private UserDbUtils(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new UserDbUtils(context.getApplicationContext());
        }
    }

    public static UserDbUtils getInstance() {
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint allows only one row per username.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT UNIQUE NOT NULL, password TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * @return 该用户名是否已存储
     */
    public synchronized boolean queryByUsername(String userName) {
        // String.valueOf turns a null name into the text "null", and that text is what gets
        // searched for.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM " + TABLE + " WHERE username = ?", new String[]{String.valueOf(userName)});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public synchronized void addUser(UserInfo userInfo) {
        ContentValues values = new ContentValues();
        values.put("username", userInfo.getUserName());
        values.put("password", userInfo.getPassword());
        // SQLiteDatabase.insert reports a constraint failure by returning -1 instead of throwing,
        // so adding a username that is already stored leaves its row unchanged; updateUserPass
        // changes the password of an existing row.
        getWritableDatabase().insert(TABLE, null, values);
    }

    public synchronized void updateUserPass(UserInfo userInfo) {
        ContentValues values = new ContentValues();
        values.put("password", userInfo.getPassword());
        // Changes no row if the username is not stored.
        getWritableDatabase().update(TABLE, values, "username = ?", new String[]{userInfo.getUserName()});
    }

    /**
     * @return 存储的账号，最先存入的在前
     */
    public synchronized List<UserInfo> queryUser() {
        List<UserInfo> users = new ArrayList<UserInfo>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT username, password FROM " + TABLE + " ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                UserInfo userInfo = new UserInfo();
                userInfo.setUserName(cursor.getString(0));
                userInfo.setPassword(cursor.getString(1));
                users.add(userInfo);
            }
        } finally {
            cursor.close();
        }
        return users;
    }

    public synchronized void deleteByUserName(String userName) {
        getWritableDatabase().delete(TABLE, "username = ?", new String[]{userName});
    }
}
