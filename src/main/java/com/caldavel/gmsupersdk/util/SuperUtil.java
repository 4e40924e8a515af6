package com.caldavel.gmsupersdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SuperUtil {

    private static Context context;

    /**
     * Keeps the application context so the static field does not hold on to the activity. This
     * must run before getManifest.
     */
    public static void setContext(Context context) {
        SuperUtil.context = context.getApplicationContext();
    }

    /**
     * The app manifest's meta-data value under key, as a String (aapt stores a numeric value as a number).
     */
    public static String getManifest(String key) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A manifest with no meta-data, or without the key, gives null.
            Object value = metaData == null ? null : metaData.get(key);
            // A numeric value such as 1001 is stored as a number and comes back as "1001".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
