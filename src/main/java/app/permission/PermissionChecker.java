package app.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import appops.AppOpsHelper;
import util.PackageNameMatcher;

/**
 * Helper class for checking permissions.
 */
public final class PermissionChecker {
    /**
     * Checks whether a specific package has been granted a permission.
     *
     * @param c               the application context used to obtain a package manager.
     * @param permission      the name of the permission to check.
     * @param pid             the process id.
     * @param uid             the system assigned unique ID of the application.
     * @param packageName     the package name to check the permission for; if null, the
     *                        first package of the uid is used.
     * @return 0 if granted, -1 if denied, -2 if denied by the app op
     */
    public static int checkPermissionOp(Context c, String permission,
                                        int pid, int uid, String packageName) {
        // The runtime permission is checked first, so a plain denial returns -1 and the app op is
        // never consulted.
        if (c.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }

        String op = AppOpsHelper.permissionToOp(permission);

        // A permission with no matching op is granted by the first check alone.
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        } else {
            if (packageName == null) {
                String[] packageNames = c.getPackageManager()
                        .getPackagesForUid(uid);
                // With no package for the uid there is nothing to check the op against, so this
                // counts as a plain denial.
                if (packageNames != null && packageNames.length > 0) {
                    packageName = packageNames[0];
                } else {
                    return PackageManager.PERMISSION_DENIED;
                }
            }

            // The caller counts as self only when both the uid and the package match this process;
            // only then is the op checked by uid.
            boolean isSelf = Process.myUid() == uid &&
                    PackageNameMatcher.matches(c.getPackageName(), packageName);

            final int mode = isSelf ?
                    AppOpsHelper.checkOpForUid(
                            c, uid, op, packageName) :
                    AppOpsHelper.checkOpForPackage(
                            c, op, packageName);

            // Every mode other than MODE_ALLOWED maps to -2, whatever its value.
            switch (mode) {
                // this is the only success case
                case AppOpsManager.MODE_ALLOWED:
                    return PackageManager.PERMISSION_GRANTED;

                default:
                    return -2;
            }
        }
    }

    /**
     * Checks whether a specific package has been granted a permission. The
     * calling PID and UID and the own package name are filled in automatically.
     *
     * @param c                    the application context used to obtain a
     *                             package manager.
     * @param permission           the permission string, defined in manifest.
     * @return 0 if granted, -1 if denied, -2 if denied by the app op
     */
    public static int checkPermissionOpSelf(final Context c,
                                            String permission) {
        // Passing the own package name means the uid's package lookup is never needed.
        return checkPermissionOp(c, permission, Process.myPid(),
                Process.myUid(), c.getPackageName());
    }
}
