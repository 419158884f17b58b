/*
 * Drives PermissionManager's request helpers on a Robolectric activity and feeds the answer back
 * through onRequestPermissionsResult, as the activity base would, to see which listener callback
 * fires. The listener appends "granted", "denied" or "blocked" to one list, so the order across
 * several requests is checked with a single string.
 */
package tr.com.pelmelin.support.permission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Grant and deny paths of the permission helper, the result forwarded as the activity base does. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    private final List<String> calls = new ArrayList<>();
    private final PermissionManager.PermissionListener listener = new PermissionManager.PermissionListener() {
        @Override public void onPermissionGranted() { calls.add("granted"); }
        @Override public void onPermissionDenied() { calls.add("denied"); }
        @Override public void onPermissionBlocked() { calls.add("blocked"); }
    };

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final PermissionManager manager = PermissionManager.getInstance();

    /** Answers the pending request: each permission granted unless listed in denied. */
    private void answer(String... denied) {
        // Reads the request the activity last recorded and builds one result per requested
        // permission: PERMISSION_DENIED if the permission is listed, PERMISSION_GRANTED otherwise.
        // It then forwards them under the same request code. For example, answer() with no
        // arguments grants everything.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = Arrays.asList(denied).contains(request.requestedPermissions[i])
                    ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        manager.onRequestPermissionsResult(activity, request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void grantsAtOnceOrAfterTheUserAgrees() {
        // CAMERA is granted beforehand, so the first "granted" must arrive with no request and no
        // answer.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        manager.onlyCameraPermission(activity, listener);
        assertEquals("[granted]", calls.toString());

        // only the missing one is asked for
        manager.videoPermission(activity, listener);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Granting the single RECORD_AUDIO request completes the video permission, adding the
        // second "granted".
        answer();
        assertEquals("[granted, granted]", calls.toString());
    }

    @Test
    public void denialIsDeniedOrBlockedByRationaleAndCancelIsDenied() {
        // A rationale is due for CAMERA, so denying it gives "denied". The location denial below
        // has no rationale set and gives "blocked".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        manager.cameraAndStoragePermission(activity, listener);
        answer(Manifest.permission.CAMERA);

        manager.accessFineLocationPermission(activity, listener);
        answer(Manifest.permission.ACCESS_FINE_LOCATION);

        manager.recordAudioPermission(activity, listener);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Empty arrays are what Android delivers when a permission request is cancelled. The test
        // expects this to count as "denied".
        manager.onRequestPermissionsResult(activity, request.requestCode, new String[0], new int[0]);

        assertEquals("[denied, blocked, denied]", calls.toString());
    }
}
