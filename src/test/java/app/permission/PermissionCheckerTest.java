/*
 * Checks PermissionChecker's results for a permission combined with its app op. The expected
 * results are 0 when the permission is granted and the op allows it, -1 when the permission is
 * denied, and -2 when the op refuses it or the named package can't be found. Robolectric's shadows
 * grant permissions per pid and uid and set op modes, so each case is built just before its
 * assertion.
 */
package app.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void grantedDeniedAndDeniedByTheAppOp() {
        // Nothing is granted yet, so the result is -1.
        assertEquals(-1, PermissionChecker.checkPermissionOpSelf(app, Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET);
        assertEquals(0, PermissionChecker.checkPermissionOpSelf(app, Manifest.permission.CAMERA));
        // a permission with no app op rests on the grant alone
        assertEquals(0, PermissionChecker.checkPermissionOpSelf(app, Manifest.permission.INTERNET));

        // Setting MODE_IGNORED on the camera op turns the already granted camera permission into
        // -2.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_CAMERA,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(-2, PermissionChecker.checkPermissionOpSelf(app, Manifest.permission.CAMERA));
    }

    @Test
    public void otherUids() {
        // A uid one above the app's own has no package until setPackagesForUid gives it one.
        int uid = Process.myUid() + 1;
        shadowOf(app).grantPermissions(Process.myPid(), uid, Manifest.permission.CAMERA);
        // no package for the uid
        assertEquals(-1, PermissionChecker.checkPermissionOp(app, Manifest.permission.CAMERA, Process.myPid(), uid, null));
        // the app's own package under another uid is checked by package
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, app.getPackageName());
        assertEquals(0, PermissionChecker.checkPermissionOp(app, Manifest.permission.CAMERA, Process.myPid(), uid, null));
        // a package that isn't installed
        assertEquals(-2, PermissionChecker.checkPermissionOp(app, Manifest.permission.CAMERA, Process.myPid(), uid, "no.such.app"));
    }
}
