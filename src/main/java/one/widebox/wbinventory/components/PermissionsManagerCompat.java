/*
 * Collects the permissions given to setPermissions that PermissionsLogUtils reports as not yet
 * held, and asks the system for just those in one request. setPermissions must come before
 * requestPermission; until then the list is empty and requestPermission does nothing.
 */
package one.widebox.wbinventory.components;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import one.widebox.wbinventory.internal.PermissionsLogUtils;

/**
 * Asks the user for whichever of the given permissions the app does not hold yet.
 */
public class PermissionsManagerCompat {

    /**
     * Passed with the request, so the host activity's permission-result callback receives this
     * code with the reply.
     */
    private static final int REQUEST_CODE = 1;

    private final Activity activity;
    private String[] permissions = new String[0];

    public PermissionsManagerCompat(Activity activity) {
        this.activity = activity;
    }

    public void setPermissions(String[] permissions) {
        // A null argument is stored as an empty array, so the loop in requestPermission never sees
        // null.
        this.permissions = permissions == null ? new String[0] : permissions;
    }

    public void requestPermission() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!PermissionsLogUtils.isAppliedPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        // When every permission is already held, no request is made and no system dialog appears.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
