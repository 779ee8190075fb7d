/*
 * Serializable record of one APK to fetch and install, with tags that are copied into upload
 * reports.
 */
package jy.sdk.gamesdk.update;

import java.io.Serializable;

public class ApkInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public String packageName;
    public String appName;
    public String appPath;
    public int versionCode;

    public String resTag;
    public String upTrip;
    public String callMethod;
}
