/*
 * Short-lived activity that obtains permission to install unknown apps and reports the outcome
 * through the static listener set by InstallUtil. onCreate requests REQUEST_INSTALL_PACKAGES, and
 * a grant reports success. A denial shows a dialog: its settings button opens this app's
 * unknown-sources screen, and its cancel button reports failure. Returning from settings re-checks
 * canRequestPackageInstalls, reports either way and finishes.
 */
package jy.sdk.gamesdk.update;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

@SuppressLint("NewApi")
public class Jy_OPermissionActivity extends Activity {

    /**
     * Shared by the permission request and the settings screen, so both results are matched by the
     * same code.
     */
    public static final int INSTALL_PACKAGES_REQUESTCODE = 1;

    private AlertDialog mAlertDialog;
    /**
     * Static so InstallUtil can set it before starting this activity; every use checks for null.
     */
    public static AndroidOInstallPermissionListener listener;

    public interface AndroidOInstallPermissionListener {
        void permissionSuccess();

        void permissionFail();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//大于等于android 8.0
            String[] mPermissionList = new String[]{
                    Manifest.permission.REQUEST_INSTALL_PACKAGES};
            requestPermissions(mPermissionList, INSTALL_PACKAGES_REQUESTCODE);
        } else {//8.0以下
            // Below O nothing is requested and the activity closes without calling the listener.
            finish();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case INSTALL_PACKAGES_REQUESTCODE:
                // An empty grantResults, as when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {  //同意权限申请
                    Log.d("jy_sdk", "动态申请成功");
                    //回调
                    if (listener != null) {
                        listener.permissionSuccess();
                        finish();
                    }
                } else {  //拒绝权限申请
                    Log.d("jy_sdk", "动态申请失败,弹对话框");
                    showDialog();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 显示提示dialog
     */
    private void showDialog() {
        // LOLLIPOP and later pass a numeric theme id; older versions use THEME_HOLO_LIGHT.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, 16974394);
        } else {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        }
        builder.setTitle("安装提示");
        builder.setMessage("为了正常安装此app,请点击设置按钮,允许安装未知来源应用");
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The activity stays open so onActivityResult can report once the user returns
                // from settings.
                startInstallPermissionSettingActivity();
                mAlertDialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel reports failure and closes this activity without opening settings.
                if (listener != null) {
                    listener.permissionFail();
                }
                mAlertDialog.dismiss();
                finish();
            }
        });

        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * 开启设置安装未知来源应用权限界面
     */
    public void startInstallPermissionSettingActivity() {
        // The package uri opens the unknown-sources toggle for this app only.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivityForResult(intent, INSTALL_PACKAGES_REQUESTCODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen's result code is not used; permission is read again from the package
        // manager, so switching it on reports success.
        if (requestCode == INSTALL_PACKAGES_REQUESTCODE && getPackageManager().canRequestPackageInstalls()) {
            if (listener != null) listener.permissionSuccess();
        } else {
            if (listener != null) listener.permissionFail();
        }
        // Always closes, whatever the outcome.
        finish();
    }

}
