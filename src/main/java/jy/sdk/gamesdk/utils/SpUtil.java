/*
 * Reads and writes typed values in one private SharedPreferences file, jy_sdk_data, which every
 * method here uses. The public constants are key names for saved login state. Every method is
 * static synchronized on the class, so calls from different threads run one at a time, and each
 * setter commits synchronously.
 */
package jy.sdk.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存信息类
 * 
 */

public class SpUtil {
	private static final String SHARE_INFO = "jy_sdk_data";
	
	public static final String LAST_USER_NAME = "last_user_name";	
	public static final String LAST_USER_PASS = "last_user_pass";
	public static final String LAST_SID = "last_sid";
	public static final String LAST_SID_USERNAME = "last_sid_username";
	public static final String AUTO_LOGIN_CHECK = "auto_login_check";
	public static final String USE_APP_TOKEN = "use_app_token";
	
	/**
	 * 保存string类型数据到sp文件
	 * @param context
	 * @param key
	 * @param value
	 */
	public synchronized static boolean setString(Context context,
			String key,String value) {
		
		// MODE_PRIVATE limits the file to this app; SharedPreferences creates it on the first
		// write.
		SharedPreferences shp = context.getSharedPreferences(SHARE_INFO,Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = shp.edit();
		
		editor.putString(key, value);
		// Only setString returns the commit result; the other setters discard it.
		return editor.commit();
	}
	
	
	public synchronized static String getString(Context context,String key,String def) {
		SharedPreferences shp = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
		return shp.getString(key, def);
	}
	
	public synchronized static String getString(Context context,String key) {
		SharedPreferences shp = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
		// Without a default, a missing key reads as the empty string; getBoolean without a default
		// reads it as false.
		return shp.getString(key, "");
	}
	
	/**
	 * 保存long类型数据到sp文件
	 * @param context
	 * @param key
	 * @param value
	 */
	public synchronized static void setLong(Context context,String key,long value){
		SharedPreferences shp = context.getSharedPreferences(SHARE_INFO,Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = shp.edit();
		editor.putLong(key, value);
		// commit blocks the caller until the write is persisted, and with synchronized, concurrent
		// callers wait their turn.
		editor.commit();
	}
	
	public synchronized static long getLong(Context context,String key,long def){
		SharedPreferences shp = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
		// Reading a key that was stored under a different type throws ClassCastException instead
		// of returning def.
		return shp.getLong(key, def);
	}
	
	/**
	 * 保存int类型数据到sp文件
	 * @param context
	 * @param key
	 * @param value
	 */
	public synchronized static void setInt(Context context,String key,int value){
		SharedPreferences shp = context.getSharedPreferences(SHARE_INFO,Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = shp.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public synchronized static int getInt(Context context,String key,int def){
		SharedPreferences shp = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
		return shp.getInt(key, def);
	}
	
	/**
	 * 保存boolean类型数据到sp文件
	 * @param context
	 * @param key
	 * @param value
	 */
	public synchronized static void setBoolean(Context context,String key,boolean value){
		SharedPreferences shp = context.getSharedPreferences(SHARE_INFO,Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = shp.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public synchronized static boolean getBoolean(Context context,String key,boolean def){
		SharedPreferences shp = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
		return shp.getBoolean(key, def);
	}
	
	public synchronized static boolean getBoolean(Context context,String key){
		SharedPreferences shp = context.getSharedPreferences(SHARE_INFO, Context.MODE_PRIVATE);
		return shp.getBoolean(key, false);
	}
}
