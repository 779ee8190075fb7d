/*
 * Manages the update APK on the device. The constructor sets where the downloaded package lives.
 * showUpdateDialogFragment passes the ApkInfo to a non-cancelable UpdateTipsFragment. The static
 * helpers decide whether a download is needed and query installed packages. checkLocalFile reads
 * info.appPath, so it depends on the path the constructor wrote into that same ApkInfo.
 */
package jy.sdk.gamesdk.update;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.gamesdk.ui.UpdateTipsFragment;

/**
 * 自动更新主类
 * 
 */

public class UpdateManager {
	public static final String TAG = "jy_sdk";
	private Activity activity;
	private ApkInfo info;
	
    
    /**
     * 设置安装包的本地保存路径
     */
    public UpdateManager(Activity act, ApkInfo apkInfo){
    	activity = act;
    	info = apkInfo;
    	// Writes the path back into the caller's ApkInfo, so every later user of that object sees
    	// <external files dir>/upload/<appName>.apk.
    	info.appPath = act.getExternalFilesDir("upload").getAbsolutePath()+File.separator+apkInfo.appName+".apk";
    	Log.w(TAG, "appPath:"+info.appPath);
    }
    

	/**
	 * 显示对话框方法
	 */
    public void showUpdateDialogFragment() {
        UpdateTipsFragment fragment = new UpdateTipsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("apkInfo", info);
        fragment.setArguments(bundle);
        
        // Non-cancelable, so back presses and touches outside the dialog do not dismiss it.
        fragment.setCancelable(false);
        fragment.show(activity.getFragmentManager(), "UpdateManager");
	}
	
	
    /**
     * 验证本地的安装包,删除过期的安装包
     * @param info
     * @return true 需要下载
     */
    public static boolean checkLocalFile(Activity act, ApkInfo info){
    	
         // 本地存在安装包
    	File apkFile = new File(info.appPath);
    	// Returns true when a download is needed, deleting any unusable copy first. For example, a
    	// local versionCode of 5 against a server value of 6 deletes the file and returns true,
    	// while 6 against 6 keeps the file and returns false.
    	if (apkFile.exists() && apkFile.isFile()) {

    		try {
    			PackageManager pm = act.getPackageManager();
    			PackageInfo packageInfo = pm.getPackageArchiveInfo(info.appPath, PackageManager.GET_ACTIVITIES);
	
    			 // 本地安装包的信息
	             if (packageInfo == null) {
	            	 Log.i(TAG, "获取不到本地apk的信息,删除原有,下载!");
	                 apkFile.delete();
	                 return true;
	                 
	             }else if(packageInfo.versionCode < info.versionCode){
	            	 Log.i(TAG, "本地版本:"+packageInfo.versionCode+" 网络版本: "+info.versionCode+" 本地apk的版本比较小,删除原有,下载!");
	                 apkFile.delete();
	                 return true;
	                 
	             }else{
	            	 Log.i(TAG, "本地版本:"+packageInfo.versionCode+" 网络版本: "+info.versionCode+" 本地apk的版本比较大或者相等,不用下载");
	            	 return false;
	             } 

    		} catch (Exception e) {
    			e.printStackTrace();
    			
                // Any failure while reading the archive is treated like a corrupt file: the file
                // is deleted and a fresh download is requested.
                try {
					apkFile.delete();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
    			Log.i(TAG, "异常,删除原有,下载!");
    			return true;
    		}

    	} 
    	
		Log.e(TAG, "本地文件不存在,下载");
		return true;
    }

    
    /**
     * 判断手机中是否安装了指定的软件
     * @param packageName: 应用程序的包名
     * 
     * @return true 为已安装, 或false 为未安装。
     */
    public static boolean checkLocalInstalledApp(Context mContext,String packageName) {
    	PackageManager pm = mContext.getPackageManager();
        try {
			// getApplicationInfo throws for a package that is not installed, so the catch below is
			// the usual not-installed path.
			ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
			if (applicationInfo == null) {
				return false;
			}
		} catch (Exception e) {
			FLogger.e(TAG, "checkLocalInstalledApp :"+e.getMessage());
			return false;
		}
        return true;
    }

    public static String getAppName(Context context){
    	String appName = "";
    	try {
    		PackageManager packageManager = context.getPackageManager();
    		ApplicationInfo info = context.getApplicationInfo();
    		// Returns the app's display label, or the empty string if any step of the lookup
    		// throws.
    		appName = (String) info.loadLabel(packageManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return appName;
    }
}
