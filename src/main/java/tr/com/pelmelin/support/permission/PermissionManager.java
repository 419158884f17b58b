package tr.com.pelmelin.support.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Process-wide helper that requests runtime permissions and reports the outcome. Activities must
 * forward onRequestPermissionsResult here, or listeners are never called.
 */
public class PermissionManager {

    /**
     * Each constant is both the request code passed to requestPermissions and the key of
     * mListeners, so the values must stay distinct.
     */
    private static final int CAMERA            = 0;
    private static final int READ_EXTERNAL_STORAGE = 1;
    private static final int GET_ACCOUNTS      = 2;
    private static final int ACCESS_FINE_LOCATION  = 3;
    private static final int VIDEO             = 4;
    private static final int PHONE_STATE       = 5;
    private static final int WRITE_EXTERNAL_STORAGE  = 6;
    private static final int ACCESS_COARSE_LOCATION = 7;
    private static final int RECORD_AUDIO = 8;
    private static final int VIDEO_CALL = 9;

    private static PermissionManager mInstance;

    private SparseArray<PermissionListener> mListeners;

    /**
     * Lazy creation without synchronization. Calls from more than one thread could create two
     * instances with separate listener maps.
     */
    public static PermissionManager getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionManager();
        }
        return mInstance;
    }

    private PermissionManager() {
        mListeners = new SparseArray<>();
    }

    /**
     * Check or request camera permission.
     *
     * @param activity camera permission need to request from activity.
     * @param listener if you want to do something after permission handled, you need to set listener. It is optional.
     */
    public void onlyCameraPermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, CAMERA, listener, Manifest.permission.CAMERA);
    }

    /**
     * @deprecated use {@link #cameraAndStoragePermission(Activity, PermissionListener)} instead.
     */
    @Deprecated
    public void cameraPermission(Activity activity, PermissionListener listener) {
        cameraAndStoragePermission(activity, listener);
    }

    /**
     * Check or request camera and storage (read/write) permissions.
     *
     * @param activity camera permission need to request from activity.
     * @param listener if you want to do something after permission handled, you need to set listener. It is optional.
     */
    public void cameraAndStoragePermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, CAMERA, listener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * @deprecated use {@link #writeExternalStoragePermission(Activity, PermissionListener)} instead.
     */
    @Deprecated
    public void readWriteExternalStoragePermission(Activity activity, PermissionListener listener) {
        writeExternalStoragePermission(activity, listener);
    }

    /**
     * Check or request external storage permission for read.
     *
     * @param activity external storage permission need to request from activity.
     * @param listener if you want to do something after permission handled, you need to set listener. It is optional.
     */
    public void readExternalStoragePermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, READ_EXTERNAL_STORAGE, listener, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Check or request external storage permission for write.
     *
     * @param activity external storage permission need to request from activity.
     * @param listener if you want to do something after permission handled, you need to set listener. It is optional.
     */
    public void writeExternalStoragePermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, WRITE_EXTERNAL_STORAGE, listener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    /**
     * Check or request get accounts permission.
     *
     * @param activity account permission need to request from activity.
     * @param listener if you want to do something after permission handled, you need to set listener. It is optional.
     */
    public void getAccountsPermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, GET_ACCOUNTS, listener, Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * @deprecated use {@link #accessFineLocationPermission(Activity, PermissionListener)} instead.
     */
    @Deprecated
    public void accessLocationPermission(Activity activity, PermissionListener listener) {
        accessFineLocationPermission(activity, listener);
    }

    /**
     * Check or request fine location permission.
     *
     * @param activity location permission need to request from activity.
     * @param listener if you want to do something after permission handled, you need to set listener. It is optional.
     */
    public void accessFineLocationPermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, ACCESS_FINE_LOCATION, listener, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Check or request coarse location permission.
     *
     * @param activity location permission need to request from activity.
     * @param listener if you want to do something after permission handled, you need to set listener. It is optional.
     */
    public void accessCoarseLocationPermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, ACCESS_COARSE_LOCATION, listener, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Check or request camera and microphone (record audio) permission for video.
     *
     * @param activity video permissions need to request from activity.
     * @param listener if you want to do something after permission handled, you need to set listener. It is optional.
     */
    public void videoPermission(Activity activity, PermissionListener listener) {
        checkPermission(activity, VIDEO, listener, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Check or request camera, microphone (record audio) and phone state permission for video call.
     * @param activity video permissions need to request from activity.
     * @param listener if you want to do something after permission handled, you need to set listener. It is optional.
     */
    public void videoCallPermission(Activity activity, PermissionListener listener){
        checkPermission(activity, VIDEO_CALL, listener, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Check or request phone state permission.
     * @param activity phone state permission need to request from activity.
     * @param listener if you want to do something after permission handled, you need to set listener. It is optional.
     */
    public void phoneStatePermission(Activity activity, PermissionListener listener){
        checkPermission(activity, PHONE_STATE, listener, Manifest.permission.READ_PHONE_STATE);
    }

    public void recordAudioPermission(Activity activity, PermissionListener listener){
        checkPermission(activity, RECORD_AUDIO, listener, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Requests only the permissions not yet held. If all are held, the listener is told granted at
     * once and no dialog appears. A null activity returns without calling the listener.
     */
    private void checkPermission(Activity activity, int permissionType, PermissionListener listener, String... permissions) {
        if (activity == null) return;

        boolean shouldShowRequestPermissionRationale = false;

        List<String> remains = new ArrayList<>();

        // If a check throws, the permissions collected so far are still requested. If none were
        // collected, the listener reports granted.
        try {
            for (String permission : permissions) {
                if (!hasPermission(activity, permission)) {
                    remains.add(permission);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        shouldShowRequestPermissionRationale = true;
                    }
                }
            }
        } catch (Exception ignored) {
        }

        if (remains.size() > 0) {
            // The rationale flag only adds a log line. Both branches request the same set.
            if (shouldShowRequestPermissionRationale) {
                Log.d("PermissionManager", Arrays.toString(permissions));
                requestPermission(activity, permissionType, listener, remains.toArray(new String[]{}));
            } else {
                requestPermission(activity, permissionType, listener, remains.toArray(new String[]{}));
            }
        } else if (listener != null) {
            listener.onPermissionGranted();
        }
    }

    private void requestPermission(Activity activity, int permissionType, PermissionListener listener, String[] permissions) {
        // A second request of the same type before the first result replaces the stored listener,
        // so the earlier listener is never called.
        mListeners.put(permissionType, listener);
        ActivityCompat.requestPermissions(activity, permissions, permissionType);
    }

    /**
     * The listener is removed before it is called, so each request notifies at most once. Unknown
     * request codes are ignored.
     */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String permissions[], int[] grantResults) {
        PermissionListener listener = mListeners.get(requestCode);
        if (listener != null) {
            mListeners.remove(requestCode);

            // An empty result means the request was cancelled
            if (grantResults.length > 0) {
                boolean denied = false;
                boolean blocked = false;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        denied = true;
                        // A refusal with no rationale to show means the user can no longer be
                        // asked, so blocked wins over denied. The loop stops at the first blocked
                        // permission.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                            blocked = true;
                            break;
                        }
                    }
                }

                if (blocked) {
                    listener.onPermissionBlocked();
                } else if (denied) {
                    listener.onPermissionDenied();
                } else {
                    listener.onPermissionGranted();
                }

            } else {
                listener.onPermissionDenied();
            }
        }
    }

    public boolean hasPermission(Context context, String permission) {
        // Before API 16, READ_EXTERNAL_STORAGE is treated as held. Because && binds tighter than
        // ||, every other permission goes through checkSelfPermission.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE) ||
                ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * One of these is called once per completed request. A cancelled request (empty results)
     * counts as denied.
     */
    public interface PermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();

        void onPermissionBlocked();
    }
}
