/*
 * Hosts an account web page inside a sized frame: it sends payment-scheme links and links to other
 * hosts out to other apps, exposes a JavaScript bridge, and answers the page's file and photo
 * upload requests. onCreate takes the page url from the intent extra or from ApiClient, then
 * initView wires the keyboard scrolling. Next resetLayout builds the WebView and progress bar
 * inside fl_content, and initWeb installs the clients and loads the page. For uploads,
 * MyWebChromeClient stores the page's callback and starts a gallery or camera activity.
 * onActivityResult later hands the chosen Uri back through that stored callback. onDestroy tears
 * the WebView down.
 */
package jy.sdk.gamesdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.util.Arrays;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.Global;
import jy.sdk.gamesdk.api.ApiClient;
import jy.sdk.gamesdk.entity.DataInfo;
import jy.sdk.gamesdk.floatview.FloatWindowManager;
import jy.sdk.gamesdk.update.JyFileProvider;
import jy.sdk.gamesdk.update.Spread;
import jy.sdk.gamesdk.update.UpdateManager;
import jy.sdk.gamesdk.utils.AppUtils;
import jy.sdk.gamesdk.utils.SpUtil;
import jy.sdk.gamesdk.widget.KeyboardLayout;
import jy.sdk.gamesdk.widget.MyWebView;
import jy.sdk.shell.proxy.JyUserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends Activity {

    /**
     * Set to this in onCreate before initView, so it is ready when MyWebChromeClient's field
     * initializer reads it and when the bridge methods use it as their Context.
     */
    private Activity activity;

    /**
     * Holds the home page url; shouldOverrideUrlLoading compares every link's host against it.
     */
    private String url = "";

    private String TAG = "jy_sdk";
    private FrameLayout fl_content;

    ProgressBar progressBar;
    private MyWebView webView;
    private MyWebChromeClient mWebChromeClient;
    private KeyboardLayout root_keyboard;
    /**
     * Captured once in initView and used only by the keyboard listener; it is not refreshed when
     * the configuration changes.
     */
    private int screenHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.O) {
            // orientation is left unchanged on API 26 when targetSdk is above 26
        } else {
            setRequestedOrientation(Global.GAME_ORITATION);
            FLogger.w(TAG, "setRequestedOrientation:" + Global.GAME_ORITATION);
        }

        // The layout is resolved by name and must contain the fl_content and root_keyboard ids
        // that initView looks up.
        setContentView(ResUtils.getInstance().getLayoutResByName("jy_account"));
        activity = this;
        url = getIntent().getStringExtra("url");
        // A missing or empty extra falls back to the ApiClient url built with 0 and null.
        if (TextUtils.isEmpty(url)) {
            url = ApiClient.getInstance().sdkGetBuoyCenterUrl(activity, 0, null);
        }
        FLogger.d(TAG, "url:" + url);
        // Must come after url is assigned, since initWeb loads that field.
        initView();
    }


    /**
     * 当屏幕发生变化的时候调用
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only logs; the frame size set in resetLayout is not recomputed for the new
        // configuration.
        FLogger.d(TAG, "onConfigurationChanged");
    }

    @SuppressLint("NewApi")
    private void initView() {
        fl_content = findViewById(ResUtils.getInstance().getIdResByName("fl_content"));
        root_keyboard = findViewById(ResUtils.getInstance().getIdResByName("root_keyboard"));
        // A click that reaches the root view itself finishes the activity.
        root_keyboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        screenHeight = UIUtil.getScreenHeight(activity);
        // When the keyboard shows, t is the gap between the last touched row and the screen
        // bottom, and the root scrolls up by the overlap plus 80 px. Example: screenHeight 1920,
        // touch row 1500, t = 420; keyboard 800 scrolls by 800 - 420 + 80 = 460. When the keyboard
        // hides, the scroll resets to 0.
        root_keyboard.setKeyboardListener(new KeyboardLayout.KeyboardLayoutListener() {
            @Override
            public void onKeyboardStateChanged(boolean isActive, int keyboardHeight) {
                FLogger.d(TAG, "isActive:" + isActive + " keyboardHeight:" + keyboardHeight);
                if (isActive) {
                    int t = screenHeight - webView.getLastTouchRowY();
                    if (keyboardHeight > t) {
                        root_keyboard.scrollTo(0, keyboardHeight - t + 80);
                    }
                } else {
                    root_keyboard.scrollTo(0, 0);
                }
            }
        });
        // resetLayout creates webView, so it has to run before initWeb, which dereferences it.
        resetLayout(fl_content);
        initWeb();
    }

    private void initWeb() {
        // Checks run in order: the weixin pay scheme, then parsezfb, then a host comparison.
        // Returning true keeps the WebView from loading the url, and false loads it in place.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                FLogger.d("jy_sdk", "准备加载:" + url);
                // On failure it toasts only when the message contains "No Activity found". It
                // uploads the exception text and url either way, and still returns true so the
                // WebView never tries to load the scheme itself.
                if (url.startsWith("weixin://wap/pay?")) {
                    FLogger.d(TAG, "start wx");
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        if (e.getMessage() != null && e.getMessage().contains("No Activity found")) {
                            UIUtil.toastShortOnMain(activity, "微信未安装或者版本太低。");
                        }
                        ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(
                                2, 4, e.toString(), activity.getPackageName(), url));
                        FLogger.Ex(TAG, e);
                        return true;
                    }
                } else if (parsezfb(url)) {
                    FLogger.d(TAG, "start zfb");
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        if (e.getMessage() != null && e.getMessage().contains("No Activity found")) {
                            UIUtil.toastShortOnMain(activity, "支付宝未安装或者版本太低。");
                        }
                        ApiClient.getInstance().sdkDataUpload(activity, new DataInfo(
                                2, 5, e.toString(), activity.getPackageName(), url));
                        FLogger.Ex(TAG, e);
                        return true;
                    }
                }
                // Passes the outer home url field, not the parameter, so hosts are compared
                // against the start page.
                return openOtherSite(activity, AccountActivity.this.url, url);
            }
        });
        // JavaScript sees this activity as the object named android, but only its
        // @JavascriptInterface methods are callable.
        webView.addJavascriptInterface(this, "android");
        mWebChromeClient = new MyWebChromeClient();
        webView.setWebChromeClient(mWebChromeClient);
        webView.loadUrl(url);
    }

    public boolean parsezfb(String url) {
        if (url.startsWith("alipays:")
                || url.startsWith("alipay")) {
            return true;
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                && url.contains("platformapi")
                && url.contains("startapp")) {
            return true;
        }
        return false;
    }

    /**
     * 与首页不同站点的链接交给浏览器打开, 不在带android接口的WebView里加载
     */
    public static boolean openOtherSite(Context context, String home, String url) {
        if (TextUtils.equals(Uri.parse(home).getHost(), Uri.parse(url).getHost())) {
            return false;
        }
        // If no app can take the url, the failure is only logged and true is still returned, so
        // the link is dropped.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            FLogger.Ex("jy_sdk", e);
        }
        return true;
    }

	/**
	 * Does nothing unless GameService.currentUser has a non-empty sid. An empty url is allowed,
	 * because onCreate then falls back to the ApiClient url.
	 */
	public static void showAccountActivity(Context context, String url) {
		if (TextUtils.isEmpty(GameService.currentUser.getSid())) {
			FLogger.d("jy_sdk", "sid is null");
			return;
		}

		Intent intent = new Intent(context, AccountActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	/**
	 * Drives the progress bar and serves upload requests. uploadMessage holds the single-Uri
	 * callback and uploadMessageAboveL the Uri array callback. Cancel and failure paths pass null
	 * to the pending callback so the page's request gets an answer.
	 */
	class MyWebChromeClient extends WebChromeClient {

		/**
		 * The two request codes let onActivityResult tell a gallery result from a camera result.
		 */
		private static final int FILE_CHOOSER_RESULT_CODE = 128;
		private static final int FILE_CAMERA_RESULT_CODE = 129;
		/**5.0以下的打开和回调*/
		public ValueCallback<Uri> uploadMessage;

		/** 上传图片路径 */
		private String tmpImgPath = activity.getExternalFilesDir("upload").getAbsolutePath() + File.separator + "IMG_tmp.jpg";
		/**5.0以上的打开和回调*/
		public ValueCallback<Uri[]> uploadMessageAboveL;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// progressBar is created in resetLayout, which runs before this client is installed.
			progressBar.setProgress(newProgress);
		}

        @SuppressLint("NewApi")
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
			uploadMessageAboveL = filePathCallback;
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            String ck = Arrays.toString(acceptTypes);
            FLogger.d(TAG, "onShowFileChooser");
            if (!ck.contains("image")) {
                //选择文件.
                openImageChooserActivity();
            } else {
                chooseMethod();
            }
			return true;
		}

		/**
		 * Keeps the single-Uri callback; onActivityResult answers it when the chooser returns with
		 * code 128.
		 */
		public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
	        uploadMessage = valueCallback;
	        openImageChooserActivity();
	    }

		@SuppressLint("NewApi")
		public void takePhotoActivity() {

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            try {
                // cameraUseable has already answered the callback with null when it returns false.
                if (!cameraUseable(takePictureIntent)) {
                    return;
                }
                // 删除缓存文件
                File tmpFile = new File(tmpImgPath);
                // Every capture reuses the same fixed file path, so the previous image is removed
                // first.
                if (tmpFile.exists()) {
                    FLogger.d(TAG, "delete...");
                    tmpFile.delete();
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getOutTmpUri(tmpImgPath));
                    startActivityForResult(takePictureIntent, FILE_CAMERA_RESULT_CODE);
                } else {
                    Uri uri = getOutTmpUri(tmpImgPath);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(takePictureIntent, FILE_CAMERA_RESULT_CODE);
                }
            } catch (Exception e) {
                // Any failure while starting the camera answers the array callback with null.
                UIUtil.toastShortOnMain(activity, "error~");
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                }
                e.printStackTrace();
            }
        }

        @SuppressLint("NewApi")
        private boolean cameraUseable(Intent takePictureIntent) {
            try {
                if (!getPackageManager().hasSystemFeature("android.hardware.camera.any")) {
                    UIUtil.toastShortOnMain(activity, "未检测到摄像头...");
                    if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(null);
                    }
                    return false;
                }
                if (takePictureIntent.resolveActivity(getPackageManager()) == null) {
                    UIUtil.toastShortOnMain(activity, "未检测到可用的摄像头...");
                    if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(null);
                    }
                    return false;
                }
                CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
                String[] strings = manager.getCameraIdList();
                if (strings == null || strings.length == 0) {
                    UIUtil.toastShortOnMain(activity, "未检测到可用的摄像头");
                    if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(null);
                    }
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                UIUtil.toastShortOnMain(activity, "check camera error");
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                }
                return false;
            }
            return true;
        }

        /**
         * Called once when the capture starts and again in onActivityResult, rebuilding the same
         * Uri for the same path so the page receives the file the camera wrote.
         */
        public Uri getOutTmpUri(String tmpImgPath) {
			Uri tmpOutTmpUri = null;
            File fullpath = new File(tmpImgPath);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                tmpOutTmpUri = Uri.fromFile(fullpath);
            } else {
                tmpOutTmpUri = JyFileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".jyfileprovider", fullpath);
            }
			return tmpOutTmpUri;
		}

		@SuppressLint("NewApi")
		private void chooseMethod() {
			AlertDialog.Builder builder = null;
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
				builder = new AlertDialog.Builder(activity, 16974394);
			}else{
				builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
			}
			View view = View.inflate(activity, ResUtils.getInstance().getLayoutResByName("jy_photo_dialog"), null);
			builder.setView(view);
			builder.setCancelable(false);
			final AlertDialog dialog = builder.create();
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int vId = v.getId();

					// Ids are resolved by name at click time and compared with the clicked view's
					// id.
					if (vId == ResUtils.getInstance().getIdResByName("jy_take_photo")) {
						takePhotoActivity();
						dialog.dismiss();
					} else if (vId == ResUtils.getInstance().getIdResByName("jy_take_pic")) {
						openImageChooserActivity();
						dialog.dismiss();
					} else if (vId == ResUtils.getInstance().getIdResByName("jy_cancel")) {
						dialog.dismiss();
						// mWebChromeClient is the same instance as this client, so these are its
						// own pending callbacks.
						if (mWebChromeClient.uploadMessageAboveL != null) {
							mWebChromeClient.uploadMessageAboveL.onReceiveValue(null);
						}
						if (mWebChromeClient.uploadMessage != null) {
							mWebChromeClient.uploadMessage.onReceiveValue(null);
						}
					}
				}
			};
			view.findViewById(ResUtils.getInstance().getIdResByName("jy_take_photo")).setOnClickListener(listener);
			view.findViewById(ResUtils.getInstance().getIdResByName("jy_take_pic")).setOnClickListener(listener);
			view.findViewById(ResUtils.getInstance().getIdResByName("jy_cancel")).setOnClickListener(listener);
		}

		/**
		 * 打开系统图片选择界面.
		 */
		private void openImageChooserActivity() {
	        // Asks for openable image content through a system chooser and returns under code 128.
	        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	        i.addCategory(Intent.CATEGORY_OPENABLE);
	        i.setType("image/*");
	        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
	    }

		@SuppressLint("NewApi")
        private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
			// Ignores other request codes, or a call with no pending array callback.
			if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
				return;
			Uri[] results = null;
			// A cancelled or failed pick leaves results null, which tells the page nothing was
			// chosen.
			if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();
                    // Multiple selections arrive as ClipData items, one Uri each.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // When a data string is present it replaces any ClipData array with a single
                    // element, so a normal single pick yields [uri].
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                }
            }
			// The callback is cleared after answering so a later result cannot answer it a second
			// time.
			uploadMessageAboveL.onReceiveValue(results);
			uploadMessageAboveL = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
            if (requestCode == MyWebChromeClient.FILE_CHOOSER_RESULT_CODE) {
                // Neither callback is pending, so there is no one to answer.
                if (null == mWebChromeClient.uploadMessage && null == mWebChromeClient.uploadMessageAboveL) {
                    return;
                }
                // The single-Uri result is null when the pick was cancelled or returned no data.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (mWebChromeClient.uploadMessageAboveL != null) {
                    mWebChromeClient.onActivityResultAboveL(requestCode, resultCode, data);
                }
                if (mWebChromeClient.uploadMessage != null) {
                    mWebChromeClient.uploadMessage.onReceiveValue(result);
                    mWebChromeClient.uploadMessage = null;
                }
            } else if (requestCode == MyWebChromeClient.FILE_CAMERA_RESULT_CODE) {
                // 拍照结果的uri
                Uri[] uris = {mWebChromeClient.getOutTmpUri(mWebChromeClient.tmpImgPath)};
                // Sends the one-element array only on RESULT_OK; otherwise it sends null.
                if (mWebChromeClient.uploadMessageAboveL != null) {
                    mWebChromeClient.uploadMessageAboveL.onReceiveValue(resultCode == RESULT_OK ? uris : null);
                }
            }
        } catch (Exception e) {
            UIUtil.toastShortOnMain(activity, "error~");
            if (mWebChromeClient.uploadMessageAboveL != null) {
                mWebChromeClient.uploadMessageAboveL.onReceiveValue(null);
            }
            e.printStackTrace();
            FLogger.Ex(TAG, e);
        }

	}

	/**
	 * Creates the WebView in code and sizes the frame. Portrait uses 6/7 of the width and 3/4 of
	 * the height: 1080x1920 gives 925x1440. Landscape uses 2/3 of the width and the full height:
	 * 1920x1080 gives 1280x1080. The local screenHeight shadows the field.
	 */
	private void resetLayout(FrameLayout fl_content) {
		webView = new MyWebView(this.activity);

		boolean oritationVertical = UIUtil.isOritationVertical(this);
		int screenWidth = UIUtil.getScreenWidth(this);
		int screenHeight = UIUtil.getScreenHeight(this);

		ViewGroup.LayoutParams layoutParams = fl_content.getLayoutParams();
		if (oritationVertical) {
			FLogger.w(TAG, "oritationVertical:true");
			layoutParams.width = screenWidth * 6 / 7;
			layoutParams.height = screenHeight * 3 / 4;
		} else {
			FLogger.w(TAG, "oritationVertical:false");
			layoutParams.width = screenWidth * 2 / 3;
			layoutParams.height = screenHeight;
		}
		fl_content.setLayoutParams(layoutParams);

		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setProgressDrawable(getProgressDrawable());

		// The bar is as wide as the frame and 2 dp tall.
		FrameLayout.LayoutParams progressBarParam = new FrameLayout.LayoutParams(
				layoutParams.width, UIUtil.dip2px(this, 2));
		// The progress bar is added after the WebView, so it draws over the WebView's top edge.
		fl_content.addView(webView);
		fl_content.addView(progressBar, progressBarParam);
	}

	/**
	 * The white layer is the track. The blue layer is wrapped in a ClipDrawable that the
	 * ProgressBar clips horizontally from the start edge according to progress.
	 */
	private Drawable getProgressDrawable() {
		// 底色layer
		GradientDrawable drawable0 = new GradientDrawable();
		drawable0.setColor(ResUtils.getInstance().getColor(this.activity, "jy_white"));
		// 实际进度条layer
		GradientDrawable drawable1 = new GradientDrawable();
		drawable1.setColor(ResUtils.getInstance().getColor(this.activity, "jy_deepblue"));
		// 裁剪
		ClipDrawable clipDrawable1 = new ClipDrawable(drawable1, Gravity.START, ClipDrawable.HORIZONTAL);
		Drawable[] layers = new Drawable[2];
		layers[0] = drawable0;
		layers[1] = clipDrawable1;

		LayerDrawable layerDrawable1 = new LayerDrawable(layers);

		// ProgressBar looks up its layers by these ids; without them the clip layer would not
		// follow progress.
		layerDrawable1.setId(0, android.R.id.background);
		layerDrawable1.setId(1, android.R.id.progress);
		return layerDrawable1;
	}

	@Override
	protected void onDestroy() {
		// The WebView is torn down before super.onDestroy.
		destroyWebView();
		FLogger.d(TAG, "onDestroy");
		super.onDestroy();
	}

	private void destroyWebView() {
		if (webView != null) {
			// The WebView is detached from its parent before destroy.
			ViewGroup vGroup = (ViewGroup) webView.getParent();
			vGroup.removeView(webView);
		    // Blanks the page, clears history and form data, turns JavaScript off and stops
		    // loading before destroy. Nulling the field afterwards makes a repeated call do
		    // nothing.
		    webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);  
		    webView.clearHistory();
		    webView.getSettings().setJavaScriptEnabled(false);
		    webView.clearFormData();
		    webView.stopLoading();
		    webView.removeAllViews();
		    webView.destroy();
		    webView = null;
		}
	}

	@JavascriptInterface
    public void closeWebView() {
        finish();
    }

    /**
     * Bridge methods are called on a WebView thread rather than the main thread, so the float
     * window update is posted through UIUtil.runUI.
     */
    @JavascriptInterface
    public void showFloatNewMsg(final int newMsgCount) {
        FLogger.d(TAG, "showFloatNewMsg:" + newMsgCount);
        UIUtil.runUI(activity, new Runnable() {
            @Override
            public void run() {
                // A positive count calls checkRedDot(1, count), while zero or a negative count
                // calls checkRedDot(-1). Both happen only when the float view is showing.
                if (newMsgCount > 0) {
                    if (FloatWindowManager.hasShowFloatView()) {
                        FloatWindowManager.checkRedDot(1, newMsgCount);
                    }
                } else  {
                    if (FloatWindowManager.hasShowFloatView()) {
                        FloatWindowManager.checkRedDot(-1);
                    }
                }
            }
        });

    }

    /**
     * Hands the page-supplied url to Spread with fixed source labels.
     */
    @JavascriptInterface
    public void spreadApp(String url) {
        (new Spread(activity)).spreadAppOnlyUrl(url, "浮标", "spreadApp");
    }

    @JavascriptInterface
    public void autoLogin(boolean autoLogin) {
        if (autoLogin) {
            SpUtil.setString(activity, "last_sid", GameService.currentUser.getSid());
            SpUtil.setString(activity, "last_sid_username", GameService.currentUser.getUserName());
        } else {
            SpUtil.setString(activity, "last_sid", "");
            SpUtil.setString(activity, "last_sid_username", "");
        }
        SpUtil.setBoolean(this, "auto_login_check", autoLogin);
    }

    @JavascriptInterface
    public void openApp(String packageName) {
        try {
            AppUtils.launchApp(activity, packageName);
            // The open is reported only after launchApp returns; if the launch throws, nothing is
            // uploaded.
            ApiClient.getInstance().sdkDataUpload(activity,
                    new DataInfo(1, 8,
                            packageName, activity.getPackageName()));
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void serviceQQ(String QQ) {
        try {
            if (TextUtils.isEmpty(QQ)) {
                UIUtil.toastShortOnMain(activity, "配置的QQ号为空");
            } else {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + Uri.encode(QQ) + "&version=1"));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            UIUtil.toastShortOnMain(this, "程序异常，或者安装的QQ版本不支持") ;
        }
    }

    @JavascriptInterface
    public void resetPass(String oldPass, String newPass) {

    }

    @JavascriptInterface
    public String getRoleInfo() {
        FLogger.d(TAG, "getRoleInfo");
        JyUserExtraData extraData = GameService.currentUser.getExtraData();
        JSONObject jsonObject = new JSONObject();
        if (extraData == null) {
            return jsonObject.toString();
        }

        try {
            jsonObject.put("serverId", extraData.getServerId() + "");
            jsonObject.put("serverName", extraData.getServerName() + "");
            jsonObject.put("roleId", extraData.getRoleId() + "");
            jsonObject.put("roleName", extraData.getRoleName() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    @JavascriptInterface
    public void toast(String content) {
        UIUtil.toastShortOnMain(activity, content);
    }

    /**
     * Calls LoginActivity.onLogout with the page's flag and then closes this activity.
     */
    @JavascriptInterface
    public void logout(boolean autoLogin) {
        LoginActivity.onLogout(autoLogin);
        finish();
    }

    @JavascriptInterface
    public int loginType() {
        String lastSid = SpUtil.getString(activity, "last_sid");
        if (TextUtils.isEmpty(lastSid)) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Returns UpdateManager's answer for whether the package is installed on this device.
     */
    @JavascriptInterface
    public boolean checkLocalApp(String packageName) {
        return UpdateManager.checkLocalInstalledApp(activity, packageName);
    }

    @JavascriptInterface
    public String sdkVersion() {
        return Global.SDK_VERSION;
    }

    @JavascriptInterface
    public void setPayType(String payType) {

    }

    /**
     * msg is passed unchanged to Spread, tagged with the same source label as spreadApp.
     */
    @JavascriptInterface
    public void installApp(String msg) {
        new Spread(activity).spreadAppByApkInfo(msg, "浮标", "installApp");
    }

    @JavascriptInterface
    public void clipboard(String msg) {
        try {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里
            ClipData mClipData = ClipData.newPlainText("Label", msg);
            cm.setPrimaryClip(mClipData);
        } catch (Exception e) {
            e.printStackTrace();
            UIUtil.toastShortOnMain(activity, "复制异常");
        }
    }
}
