/*
 * Process-wide SDK constants and identifiers; getInitData fills APP_ID and APP_KEY from manifest
 * meta-data.
 */
package jy.sdk.gamesdk;

public class Global {

    public static final String TAG = "jy_sdk";

    public static final String SDK_VERSION = "3.0.8";//sdk version

    public static final String SD_DIR = "jy_info";//sd dir
    public static String APP_ID = "";
    public static String APP_KEY = "";
    public static int GAME_ORITATION = 3;
}
