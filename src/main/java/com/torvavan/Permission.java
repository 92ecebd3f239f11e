/*
 * Reports whether READ_PHONE_STATE is granted at the moment of the call; it never requests the
 * permission.
 */
package com.torvavan;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Whether the phone's own number may be read.
 */
public class Permission {

    public static boolean checkPermission(Context context) {
        // The grant is checked on every call, so a permission revoked later yields false next
        // time.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
