/*
 * Tracks downloaded ad APKs stored through ApkAdDbUtils until they appear as installed, then
 * reports them through ApiClient. init must run first, because it stores the application context
 * and opens the database; without it startTask does nothing. startTask starts a scheduled producer
 * that scans the database into uploadQueue and a consumer thread that checks each entry's package.
 * A row stays in the database until its upload succeeds or it expires, so each pass queues pending
 * rows again.
 */
package jy.sdk.gamesdk.utils;

import android.content.Context;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.api.IApiCallBack;
import jy.sdk.gamesdk.db.ApkAdDbUtils;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.update.UpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟踪应用第三方广告是否在本地安装.
 * 时间间隔内回传安装信息.
 */
public class ApkAdChecker {
		private static String TAG = "jy_sdk";
		private ApkAdChecker(){
		};
		private volatile static ApkAdChecker instance = null;
		
        private static ScheduledExecutorService queryThreadPool = Executors.newScheduledThreadPool(1);
        private static BlockingQueue<DataInfo> uploadQueue = new LinkedBlockingDeque<DataInfo>();
        
        private static boolean hasInited = false;
		private static Context context;
		
        /**
         * Double-checked locking; because instance is volatile, no thread sees a partly built
         * object.
         */
        public static ApkAdChecker getInstance(){
			if(instance==null){
				synchronized (ApkAdChecker.class) {
					if(instance==null){
						instance = new ApkAdChecker();
					}
				}
			}
			return instance;
		}
		
		public static void init(Context context){
			ApkAdChecker.context = context.getApplicationContext();
			ApkAdDbUtils.init(context);
			hasInited = true;
		}
		
        private static void collectionLocal(){
			// The first pass runs after 30 seconds, then every 10 minutes.
			queryThreadPool.scheduleAtFixedRate(new Runnable() {

				@Override
				public void run() {
					// This catch keeps the scheduled task alive, since an exception escaping run
					// would stop all later executions. One bad row, such as a non-numeric extend6,
					// still ends the rest of that pass.
					try {
						List<DataInfo> hasDownloadedInfo = ApkAdDbUtils.getInstance().queryData();
						if(hasDownloadedInfo==null || hasDownloadedInfo.size()==0){
							FLogger.w(TAG, "hasDownloadedInfo is null");
							return;
						}
						
						// 下载日期在一周以上的数据，从库中删除并以optCode 7上报，不再检查安装。
						long maxScanTime = 1000*60*60*24*7;
						for(DataInfo dataInfo : hasDownloadedInfo){
							// Only rows with module 1 and opt code 6 are tracked. extend6 holds
							// the download time in epoch milliseconds.
							if(dataInfo.getModuleId()!=1 || dataInfo.getOptCode()!=6) continue;
							long nowTime = System.currentTimeMillis();
							long downloadTime = Long.parseLong(dataInfo.getExtend6());
							if(nowTime - downloadTime> maxScanTime){
								FLogger.w(TAG, "abandon the overdue dataInfo");
								ApkAdDbUtils.getInstance().delete(dataInfo);
								dataInfo.setOptCode(7);
								ApiClient.getInstance().sdkDataUpload(context, dataInfo);
								continue;
							}
							uploadQueue.put(dataInfo);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 30, 10*60, TimeUnit.SECONDS);
			
		}
		
		public void startTask(){
			if(!hasInited) return;
			collectionLocal();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
						while(true){
							try {
								// take blocks until the scan queues an entry, and the catch keeps
								// this endless loop running after a failed check.
								final DataInfo dataInfo = uploadQueue.take();
								checkLocalInstalledApp(dataInfo);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						}
				}
			}).start();
		}
		
		protected static void checkLocalInstalledApp(final DataInfo dataInfo) throws JSONException {
			// extend1 is the package name being looked up; extend2 appears only in log text.
			boolean ret = UpdateManager.checkLocalInstalledApp(context, dataInfo.getExtend1());
			if(ret){
				ApiClient.getInstance().sdkDataUpload(context, dataInfo,new IApiCallBack() {
					
					@Override
					public void onFinish(JSONObject resultJson) {
						if("0".equals(resultJson.optString("code"))){
							FLogger.i("jy_sdk", dataInfo.getModuleId()+"_"+dataInfo.getOptCode()+" upload suc");
							// The row is removed only when the server answers code "0"; otherwise
							// it stays in the database and is queued again on the next scan.
							ApkAdDbUtils.getInstance().delete(dataInfo);
						}else{
							FLogger.i("jy_sdk", dataInfo.getModuleId()+"_"+dataInfo.getOptCode()+" upload fail");
						}
					}
				});
				FLogger.e(TAG, dataInfo.getExtend2()+" has been installed...");
			}else{
				FLogger.v(TAG, dataInfo.getExtend2()+" has not installed...");
			}
		}
}
