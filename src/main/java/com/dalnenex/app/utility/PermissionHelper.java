/*
 * Checks and requests runtime permissions through the AndroidX compat helpers. hasPermissions
 * returns true only when every listed permission is granted, and also returns true for an empty
 * array. requestPermissions passes the array and the request code to the system, which answers
 * through the activity's result callback.
 */
package com.dalnenex.app.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {

    public static boolean hasPermissions(Context ctx, String[] perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(ctx, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void requestPermissions(Activity act, String[] perms, int requestCode) {
        ActivityCompat.requestPermissions(act, perms, requestCode);
    }
}
