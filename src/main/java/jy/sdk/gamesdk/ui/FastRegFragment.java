/*
 * Shows the account name and password of a new fast registration, taken from the "name" and "pwd"
 * arguments. When the dismiss listener fires, it reports the fast registration, completes login
 * with the "sid" argument and finishes the host activity. The store-image button saves a
 * screenshot of the dialog's root view, named from the current time in milliseconds. On API 23 and
 * above it first requests storage write permission, and the permission result handler takes the
 * screenshot from the view saved at click time.
 */
package jy.sdk.gamesdk.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import jy.sdk.common.utils.misc.FLogger;
import jy.sdk.common.utils.misc.PermissionUtils;
import jy.sdk.common.utils.misc.ResUtils;
import jy.sdk.common.utils.misc.UIUtil;
import jy.sdk.gamesdk.GameService;
import jy.sdk.gamesdk.activity.LoginActivity;
import jy.sdk.gamesdk.entity.InitInfo;
import jy.sdk.gamesdk.utils.ScreenShot;

/**
 * @describe 快速注册成功后
 */

public class FastRegFragment extends BaseDialogFragment implements View.OnClickListener {
	@Override
	public String getLayoutName() {
		return "jy_fast_register_succcess";
	}

	@Override
	public void initView(View view) {
		view.findViewById(ResUtils.getInstance().getIdResByName("tv_cancel")).setOnClickListener(this);
		view.findViewById(ResUtils.getInstance().getIdResByName("tv_store_image")).setOnClickListener(this);

		TextView tv_account_pre = view.findViewById(ResUtils.getInstance().getIdResByName("tv_account_pre"));
		tv_account_pre.setText("您的" + InitInfo.sdkTopicName + "账号是:");

		TextView tv_password_pre = view.findViewById(ResUtils.getInstance().getIdResByName("tv_password_pre"));
		tv_password_pre.setText("您的" + InitInfo.sdkTopicName + "密码是:");

		TextView tv_fast_username = view.findViewById(ResUtils.getInstance().getIdResByName("tv_fast_username"));
		// The arguments must carry "name", "pwd" and "sid"; a fragment shown without arguments
		// fails here on the null Bundle.
		tv_fast_username.setText(getArguments().getString("name"));

		TextView tv_fast_password = view.findViewById(ResUtils.getInstance().getIdResByName("tv_fast_password"));
		tv_fast_password.setText(getArguments().getString("pwd"));

		// Login completes only from this listener, so cancelling, saving the image and a granted
		// permission result all lead through dismiss() into onReg, onLoginSuc and finishing the
		// activity.
		setFragmentDismissListener(new OnFragmentDismissListener() {
			@Override
			public void onFragmentDismiss(int type) {
				LoginActivity.onReg("fast");
				LoginActivity.onLoginSuc(getArguments().getString("sid"));
				mActivity.finish();
			}
		});
	}

	/**
	 * Captured on each click so that onRequestPermissionsResult, which arrives later with no view
	 * parameter, can screenshot the same root view.
	 */
	private View view;

	@Override
	public void onClick(View v) {
		view = getView();
		int id = v.getId();
		if (id == ResUtils.getInstance().getIdResByName("tv_cancel")) {
			dismiss();
		}

		else if (id == ResUtils.getInstance().getIdResByName("tv_store_image")) {
			// true means a permission request was started and the screenshot waits for
			// onRequestPermissionsResult; false means it can be saved now.
			if (!requestPermission(v)) {
				ScreenShot screenShot = new ScreenShot(mActivity);
				screenShot.viewShot(view, System.currentTimeMillis() + ".png");//view指定、筛选区域
				dismiss();
			}
		}

	}


	/**
	 * Only results carrying this code are handled in onRequestPermissionsResult.
	 */
	private int REQUEST_CODE = 111;

	private boolean requestPermission(View v) {
		// 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// 检测**一个**或多个权限
			String[] permission = {
					Manifest.permission.WRITE_EXTERNAL_STORAGE
			};

			// 检验是否获取权限，如果获取权限，返回false 如果没有获取权限，申请授权，返回true
			return PermissionUtils.requestPermissions(this, permission, REQUEST_CODE);
		}

		// Below API 23 no runtime request is made, so the screenshot is taken immediately.
		return false;
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		FLogger.d(TAG, "onRequestPermissionsResult " + requestCode);
		FLogger.d(TAG, Arrays.toString(permissions));
		FLogger.d(TAG, Arrays.toString(grantResults));

		if (requestCode == REQUEST_CODE) {
			boolean allGranted = true;
			for (int i = 0; i < grantResults.length; i++) {
				// The first entry that is not PERMISSION_GRANTED stops the loop and counts as a
				// denial.
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					allGranted = false;
					break;
				}
			}

			if (allGranted) {
				FLogger.d(TAG, "已全部授权");

				if (view != null) {
					ScreenShot screenShot = new ScreenShot(mActivity);
					screenShot.viewShot(view, System.currentTimeMillis() + ".png");//view指定、筛选区域
				}

				dismiss();

			} else {
				// On denial the dialog stays open, so the user can tap the button again or cancel.
				UIUtil.toastShortOnMain(mActivity, "未获取权限, 保存失败!");
			}

		}
	}

}
