package com.belvolia.calendar.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class NetworkUtils {

    /**
     * 清单里的 versionName
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
