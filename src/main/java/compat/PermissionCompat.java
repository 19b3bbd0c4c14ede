/*
 * Checks one runtime permission on the activity; every state other than PERMISSION_GRANTED counts
 * as not granted.
 */
package compat;

import android.app.Activity;
import android.content.pm.PackageManager;

/** パーミッションの状態を調べます。 */
public final class PermissionCompat {
    /** 指定したパーミッションが許可されていれば{@code true}。 */
    public static boolean checkPermission(Activity activity, String permission) {
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
