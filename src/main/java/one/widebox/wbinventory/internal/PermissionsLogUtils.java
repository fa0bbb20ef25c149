/*
 * Checks whether the app holds runtime permissions, either one at a time or as a group.
 */
package one.widebox.wbinventory.internal;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

public class PermissionsLogUtils {

    /**
     * Returns true only if every given permission is granted.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        // Stops at the first missing permission, and an empty argument list yields true.
        for (String permission : permissions) {
            if (!isAppliedPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses ContextCompat from SDK 23 on, where permissions are granted at runtime, and
     * PermissionChecker on older releases; each compares the result against its granted constant.
     */
    public static boolean isAppliedPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= 23) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT < 23) {
            return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        } else {
            return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        }
    }
}
