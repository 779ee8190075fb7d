/*
 * Collects device identifiers once per process into a lazily built singleton. Most fields are read
 * in the constructor and then stay fixed, but IMEI is read again on each getInstance call while it
 * is still empty. uuidstr survives restarts through the jy_phone_info preferences, while
 * device_UUID is recomputed in each process from android_Id, brand and model. Every read that can
 * fail yields "" instead of an exception.
 */
package jy.sdk.common.utils.misc;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.UUID;

/**
 * 设备信息
 */
public class PhoneInfo {
    private static final String TAG = "jy_sdk";
    private static PhoneInfo instance;

    /**
     * Static fields, read from Build when the class loads and shared by every instance.
     */
    public static String brand = Build.BRAND;
    public static String model = Build.MODEL;

    public String mac;
    /**
     * 有READ_PHONE_STATE权限时取自TelephonyManager，否则为""
     */
    public String IMEI;
    /**
     * 首次生成后保存在应用的preferences中
     */
    public String uuidstr;
    public String device_UUID;
    public String android_Id;
    public int androidLevel = Build.VERSION.SDK_INT;
    public String androidVersion = Build.VERSION.RELEASE;

    /**
     * Synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized PhoneInfo getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's activity.
            instance = new PhoneInfo(context.getApplicationContext());
        } else if (instance.IMEI.isEmpty()) {
            //权限可能在之后才授予
            instance.IMEI = readImei(context);
        }
        return instance;
    }

    private PhoneInfo(Context context) {
        mac = readMac();
        IMEI = readImei(context);
        android_Id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Set to "" when null, so the concatenation below never contains "null".
        if (android_Id == null) {
            android_Id = "";
        }
        SharedPreferences sp = context.getSharedPreferences("jy_phone_info", Context.MODE_PRIVATE);
        uuidstr = sp.getString("uuid", "");
        if (uuidstr.isEmpty()) {
            // Created only when the preference is empty; apply writes in the background, but the
            // value is usable in memory at once.
            uuidstr = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuidstr).apply();
        }
        // A name-based UUID: the same android_Id, brand and model always give the same value,
        // unlike the random uuidstr.
        device_UUID = UUID.nameUUIDFromBytes((android_Id + brand + model).getBytes()).toString();
    }

    private static String readMac() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] addr = wlan == null ? null : wlan.getHardwareAddress();
            // No wlan0 interface, or no readable address, gives "".
            if (addr == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : addr) {
                if (sb.length() > 0) {
                    sb.append(":");
                }
                // Upper-case hex pairs joined by colons: the bytes 0x0A and 0xFF give "0A:FF".
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            FLogger.w(TAG, "获取mac失败 " + e);
            return "";
        }
    }

    private static String readImei(Context context) {
        // checkPermission returns a result for this process instead of throwing, so a missing
        // permission yields "" and getInstance can try again later.
        if (context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // getDeviceId can return null, for example on a device without telephony; it becomes
            // "" so the isEmpty check in getInstance never meets null.
            return imei == null ? "" : imei;
        } catch (Exception e) {
            FLogger.w(TAG, "获取IMEI失败 " + e);
            return "";
        }
    }
}
