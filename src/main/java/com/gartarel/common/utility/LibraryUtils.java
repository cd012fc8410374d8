package com.gartarel.common.utility;

import android.content.Context;
import android.content.pm.PackageManager;

public class LibraryUtils {

    /**
     * The app's versionCode, or 0 when the package cannot be read.
     */
    @SuppressWarnings("deprecation")
    public static int appVersionNumber(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
