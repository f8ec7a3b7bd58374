package appops;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App op lookups through Android's AppOpsManager. Modes are AppOpsManager's: MODE_ALLOWED is 0.
 */
public final class AppOpsHelper {
    /** The app op of a permission, or null where it has none. */
    public static String permissionToOp(String permission) {
        return AppOpsManager.permissionToOp(permission);
    }

    public static int checkOpForUid(Context c, int uid, String op, String packageName) {
        return c.getSystemService(AppOpsManager.class).checkOpNoThrow(op, uid, packageName);
    }

    /** The op's mode for the package's own uid; a package that isn't installed is errored. */
    public static int checkOpForPackage(Context c, String op, String packageName) {
        try {
            int uid = c.getPackageManager().getApplicationInfo(packageName, 0).uid;
            return checkOpForUid(c, uid, op, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return AppOpsManager.MODE_ERRORED;
        }
    }
}
