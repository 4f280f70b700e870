/*
 * Two permission checks. hasPermission asks whether the app's manifest requests a permission, and
 * treats a failed lookup or an empty list as false. hasAllPermissions asks whether every given
 * permission is currently granted; it returns false at the first denial and true for an empty
 * array.
 */
package app.norsavel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.core.content.ContextCompat;

public final class PermissionHelper {

    public static boolean hasPermission(Context context, String permission) {
        context.getClass();
        String[] requestedPermissions;
        try {
            PackageManager pm = context.getPackageManager();
            // From Android 13 the int-flags getPackageInfo is deprecated in favour of the
            // PackageInfoFlags overload, so older releases use the int form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestedPermissions = pm.getPackageInfo(context.getPackageName(), PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS)).requestedPermissions;
            } else {
                requestedPermissions = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            }
        } catch (Exception e) {
            requestedPermissions = null;
        }
        if (requestedPermissions == null || requestedPermissions.length == 0) {
            return false;
        }
        List list = new ArrayList(Arrays.asList(Arrays.copyOf(requestedPermissions, requestedPermissions.length)));
        return list.contains(permission);
    }

    public static boolean hasAllPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            context.getClass();
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

}
