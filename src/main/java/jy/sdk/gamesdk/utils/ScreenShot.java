/*
 * Saves a view's current drawing as a PNG under <external storage>/<Global.SD_DIR>/jy_accounts_img
 * and makes it visible in the gallery. viewShot copies the view's drawing cache into a new bitmap
 * and writes it to a file. It then registers the file with MediaStore and sends a scan broadcast.
 * If MediaStore gives no URI, the inner MediaScanner connects to the media scanner service and
 * scans the file instead. Results are shown to the user as toasts. The private static helpers at
 * the end build MediaStore rows by hand and are marked deprecated.
 */
package jy.sdk.gamesdk.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.Global;

public class ScreenShot {

	private Activity activity;
	
	public ScreenShot(Activity a){
		activity = a;
		// subDir is initialized before the constructor body runs, so it is already set here even
		// though it is declared below.
		IMAGE_DIR = Environment.getExternalStorageDirectory() + File.separator+Global.SD_DIR+File.separator+subDir;
	}
	
	private  String IMAGE_DIR;
	private String subDir = "jy_accounts_img";

	public void viewShot(View curView,String imgName){
		
        // Left and top are only logged; the copy below starts at the cache's origin.
        int mCutLeft = curView.getLeft() ;
        int mCutTop = curView.getTop() ;
        
        int viewWidth = curView.getWidth();
        int viewHeight = curView.getHeight();
        
        FLogger.w("jy_sdk", "mCutLeft:"+mCutLeft+" mCutTop"+mCutTop+" viewWidth:"+viewWidth+" viewHeight:"+viewHeight);
        
        // The drawing cache must be enabled and built before getDrawingCache is called; a null
        // result goes to the else branch.
        curView.setDrawingCacheEnabled(true);
        curView.buildDrawingCache();
        Bitmap bmp = curView.getDrawingCache();
        if(bmp != null) {
            try {
//                创建缓存位图
                Bitmap saveBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
//                创建画布
                Canvas canvas = new Canvas(saveBitmap);
                Paint mPaint = new Paint();
//                将需要绘制的内容绘制到画布上
                canvas.drawBitmap(bmp, new Rect(0, 0, viewWidth, viewHeight), new Rect(0,0,viewWidth,viewHeight), mPaint);
                
                final File dir = new File(IMAGE_DIR);
                FLogger.d("jy_sdk", "account image dir :"+dir);
                if(!dir.exists()) dir.mkdirs();
                
                File file = new File(dir, imgName);
                // An existing file with the same name is replaced, so repeated saves under one
                // imgName keep a single image.
                if(file.exists()) file.delete();
                file.createNewFile();
                FLogger.d("jy_sdk", "fileName :"+file.getAbsolutePath());
                
                FileOutputStream os = new FileOutputStream(file);
                // The stream is closed in finally even if compress or flush throws. Quality 100
                // has little effect because PNG is lossless.
                try {
                    saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    os.flush();
                } finally {
                    os.close();
                }
                FLogger.i("jy_sdk", "截图保存成功");
                
                FLogger.e("jy_sdk", file.getAbsolutePath()+"  --  "+dir.getAbsolutePath());
                String uriString = null;
                try {
                	// insertImage adds the image to MediaStore and returns its URI. If it returns
                	// null or throws, uriString stays empty and the fallback below runs.
                	uriString = MediaStore.Images.Media.insertImage(activity.getContentResolver(), file.getAbsolutePath(), imgName, null);
                	activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file))); 
				} catch (Exception e) {
					e.printStackTrace();
				}
                //If we can not access storage api.
                if(TextUtils.isEmpty(uriString)){
                	MediaScanner mediaScanner = new MediaScanner(activity.getApplicationContext());
                	String[] filePaths = new String[]{file.getAbsolutePath()};
                	String[] mimeTypes = new String[]{MimeTypeMap.getSingleton().getMimeTypeFromExtension("png")};
                	mediaScanner.scanFiles(filePaths, mimeTypes);
                }
                
                UIUtil.toastShortOnMain(activity, "注册信息已截图保存至相册.");
            } catch (Exception e) {
            	UIUtil.toastShortOnMain(activity, "注册信息保存至相册失败,确认有sd卡权限 "+e.getMessage());
                FLogger.e("jy_sdk", "截图保存失败");
                FLogger.Ex("jy_sdk", e);
            }
        } else {
        	FLogger.e("jy_sdk", "截图保存失败");
        	UIUtil.toastShortOnMain(activity, "注册信息保存至相册异常,bitmap null");
        }
	}
	
	
	/**
	 * 通过MediaScannerConnection扫描文件加入媒体库
	 */
	class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		
		/**
		 * Connects on scanFiles, scans each path once connected, and disconnects after as many
		 * onScanCompleted callbacks as there are paths. filePaths and mimeTypes are parallel
		 * arrays, indexed together.
		 */
		private MediaScannerConnection mediaScanConn = null;
		private String[] filePaths;
		private String[] mimeTypes;
		public MediaScanner(Context context){
			mediaScanConn = new MediaScannerConnection(context, this);
		}
		public void scanFiles(String[] filePaths, String[] mimeTypes){
			this.filePaths = filePaths;
			this.mimeTypes = mimeTypes;
			mediaScanConn.connect();
		}
		
		@Override
		public void onMediaScannerConnected() {
			for(int i=0;i<filePaths.length;i++){
				FLogger.i("app_log", filePaths[i]+"  ____  "+mimeTypes[i]);
				mediaScanConn.scanFile(filePaths[i], mimeTypes[i]);
			}
		}

		private int  scanTimes = 0;//当前扫描的次数
		
		@Override
		public void onScanCompleted(String path, Uri uri) {
			scanTimes++;
			// For the single PNG that viewShot passes, this disconnects after the first callback,
			// then resets the counter so the object can scan again.
			if(scanTimes==filePaths.length){
				mediaScanConn.disconnect();
				scanTimes = 0;
			}
		}
		
	}
	

	/**
	 * @deprecated 
	 * @param filePath
	 * @return
	 */
	private static ContentValues initCommonContentValues(String filePath) {
		// Fills the columns shared by image rows: the file name as title and display name, the
		// same current time for added and modified, the absolute path, and the current file
		// length.
		ContentValues values = new ContentValues();

		File saveFile = new File(filePath);
		long dataTaken = System.currentTimeMillis();
		values.put(Images.Media.TITLE, saveFile.getName());
		values.put(Images.ImageColumns.DISPLAY_NAME, saveFile.getName());
		values.put(Images.Media.DATE_MODIFIED, dataTaken);
		values.put(Images.Media.DATE_ADDED, dataTaken);
		values.put(Images.ImageColumns.DATA, saveFile.getAbsolutePath());
		values.put(Images.ImageColumns.SIZE, saveFile.length());

		return values;
	}

	/**
	 * 把本机图库中新拍摄的照片，加入到“照片”列表中去。
	 * 
	 * @param context
	 *            应用程序上下文
	 * @param filePath
	 *            图片绝对路径
	 * @deprecated 
	 */
	private static void insertImageToMediaStore(Context context,
			String filePath) {
		long dataTaken = System.currentTimeMillis();
		ContentValues values = initCommonContentValues(filePath);

		values.put(Images.Media.DATE_TAKEN, dataTaken);
		values.put(Images.ImageColumns.ORIENTATION, 0);
		values.put(Images.Media.ORIENTATION, 0);
		values.put(Images.Media.WIDTH, 0);
		values.put(Images.Media.HEIGHT, 0);

		values.put(Images.Media.MIME_TYPE, getPhotoMimeType(filePath));

		// Inserts into the internal images table, with width, height and orientation written as 0.
		context.getApplicationContext().getContentResolver().insert(
				Images.Media.INTERNAL_CONTENT_URI, values);
	}

	/**
	 * 根据文件路径来获取mime类型
	 * 
	 * @param filepath
	 *            文件路径
	 * @deprecated 
	 * @return
	 * 
	 */
	private static String getPhotoMimeType(String filepath) {
		// Matching uses the lowercased suffix without a dot, so "A.PNG" gives image/png and any
		// unknown extension falls back to image/jpeg.
		filepath = filepath.toLowerCase();
		if (filepath.endsWith("jpg") || filepath.endsWith("jpeg")) {
			return "image/jpeg";
		} else if (filepath.endsWith("png")) {
			return "image/png";
		} else if (filepath.endsWith("gif")) {
			return "image/gif";
		}
		return "image/jpeg";
	}

}
