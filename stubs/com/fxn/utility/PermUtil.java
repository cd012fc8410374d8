/*
 * Stand-in for the permission helper of the image-picker library that this app used (not served
 * by any registry here), written from this app's calls only: it checks the asked permissions and
 * either runs the callback at once or asks Android for the missing ones.
 */
package com.fxn.utility;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gartarel.common.model.namevalue;

import java.util.ArrayList;
import java.util.List;

public class PermUtil {

    /** The shown names of the permissions that the last check found missing, joined by "، ". */
    public static String permissionStr = "";

    /**
     * Runs callback when every permission (each a name shown to the user and an Android
     * permission) is granted; otherwise asks for the missing ones under requestCode, and the
     * activity's onRequestPermissionsResult gets the answer.
     */
    public static void checkForPermissions(Activity activity, int requestCode, List<namevalue> permissions,
                                           Runnable callback) {
        List<String> missing = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (namevalue permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission.value) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission.value);
                names.add(permission.name);
            }
        }
        if (missing.isEmpty()) {
            callback.run();
            return;
        }
        permissionStr = String.join("، ", names);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
    }
}
