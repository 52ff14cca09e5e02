package com.veltaria.mo;

import android.app.AppOpsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;

/** Robolectric answers the hidden checkOp(int, int, String) that the app calls by reflection as always allowed; this shadow answers it from the modes a test sets. */
@Implements(AppOpsManager.class)
public class OverlayOps extends ShadowAppOpsManager {

    @Implementation
    protected int checkOp(int op, int uid, String packageName) {
        return checkOpNoThrow(op, uid, packageName);
    }
}
