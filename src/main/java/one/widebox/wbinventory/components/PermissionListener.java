/*
 * Callback with a no-argument granted method and a denied method that receives the refused names.
 */
package one.widebox.wbinventory.components;

import java.util.List;

public interface PermissionListener {
    void onGranted();//接收权限
    void onDenied(List<String> deniedPermission);//拒绝权限
}
