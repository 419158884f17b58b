/*
 * Activity base that lets a user add a profile photo from the camera, the gallery or social
 * sources through AddPhotoDialog. The chosen photo is uploaded as a multipart request while a
 * FakeProgressBarDialog shows the image. onActivityResult turns a photo result into a bitmap
 * through DefaultPhotoUtils, opens the progress dialog and posts the request. Success and error
 * both end in uploadFinished on that dialog. Its finish callback shows the server's flash message
 * and refreshes profile data only when a response came back.
 */
package chat.meet.date.me.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import chat.meet.date.me.R;
import chat.meet.date.me.core.dialog.FakeProgressBarDialog;
import chat.meet.date.me.profile.AddPhotoDialog;
import chat.meet.date.me.socialphoto.SocialPhotoActivity;
import chat.meet.date.me.utils.DefaultPhotoUtils;
import chat.meet.date.me.utils.DialogUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Random;

import org.json.JSONObject;

import tr.com.pelmelin.support.permission.PermissionManager;

import pelmelin.core.app.VLEventLogger;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.volley.MultipartRequest;

public class DateMePhotoUploadActivity extends DateMeActivity implements
        AddPhotoDialog.AdPhotoInteractionListener {
    private static final String TAG = "DateMePhotoUploadActivity";
    private static final String NAME_CAPTURED_PHOTO_PATH = "captured_photo";
    private static final String TAG_ADD_PHOTO = "AddPhoto";
    /**
     * Delay in milliseconds before the add-photo prompt that onResume may schedule is shown.
     */
    protected static final int DELAY_ADD_PHOTO_DIALOG = 2500;
    private FakeProgressBarDialog mUploadDialog;
    private String mCapturedPhotoPath;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the path stored by onSaveInstanceState, or null if none was stored.
        mCapturedPhotoPath = savedInstanceState.getString(NAME_CAPTURED_PHOTO_PATH, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final boolean showAddPhotoDialog = new Random().nextInt(100) > 99;
        if (showAddPhotoDialog) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        showAddPhotoDialog();
                    } catch (IllegalStateException e) {
                        // do nothing.
                    }
                }
            }, DELAY_ADD_PHOTO_DIALOG);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(NAME_CAPTURED_PHOTO_PATH, mCapturedPhotoPath);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bitmap photo = null;
        int imageOrientation = 0;
        // Only a successful photo request that DefaultPhotoUtils accepts yields a bitmap. A camera
        // shot is read from the captured path; otherwise the picked image is loaded from the
        // output URI. The orientation read here goes to both the preview and the upload.
        if (resultCode == RESULT_OK && DefaultPhotoUtils.isPhotoRequest(requestCode)
                && DefaultPhotoUtils.onActivityResult(this, requestCode, resultCode, data)) {
            if (DefaultPhotoUtils.getCapturedPhotoPath() != null) {
                photo = DefaultPhotoUtils.getCapturedPhoto(DefaultPhotoUtils.getCapturedPhotoPath());
            } else {
                photo = DefaultPhotoUtils.getPickedPhoto(this, DefaultPhotoUtils.getOutputFileUri(), new StringBuilder());
            }
            imageOrientation = DefaultPhotoUtils.getOrientation(this);
        }
        if (photo != null) {
            showUploadingProgressBar(photo, imageOrientation);
            // Starts a timed analytics event, which PostPhotoListener ends on success.
            DateMeApplication.getInstance().sendTimedFlurryEvent("PhotoUploaded", "From", "Phone");
            // showUploadingProgressBar has just assigned mUploadDialog, so both callbacks below
            // find a dialog to finish.
            MultipartRequest.postProfilePhoto(new PostPhotoListener(requestCode), new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    VLEventLogger.onPhotoUploadError("Phone");
                    if (mUploadDialog != null) {
                        // uploadFinished(null) carries no response: the dialog closes with no
                        // toast or refresh.
                        mUploadDialog.uploadFinished(null);
                    }
                    defaultNetworkError();
                }

            }, photo, false, imageOrientation);
        } else {
            // With no bitmap, the result goes to the superclass. This covers other request codes,
            // cancellation and a failed load.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setCapturedPhotoPath(String capturedPhotoPath) {
        mCapturedPhotoPath = capturedPhotoPath;
    }

    @Override
    public void onFacebookClicked() {
        SocialPhotoActivity.startActivity(this, 1);
    }

    @Override
    public void onInstagramClicked() {
        SocialPhotoActivity.startActivity(this, SocialPhotoActivity.INSTAGRAM_PHOTO);
    }

    @Override
    public void onGalleryClicked() {
        DefaultPhotoUtils.dispatchPickPhotoIntent(this);
    }

    @Override
    public void onCameraClicked() {
        // The camera intent is dispatched only after the permission is granted. A denial shows a
        // toast, and a blocked permission shows an explanatory dialog.
        PermissionManager.getInstance().cameraPermission(this, new PermissionManager.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                DefaultPhotoUtils.dispatchTakePhotoIntent(DateMePhotoUploadActivity.this);
            }

            @Override
            public void onPermissionDenied() {
                ContextUtils.showToast(DateMePhotoUploadActivity.this, R.string.permission_denied);
            }

            @Override
            public void onPermissionBlocked() {
                DialogUtils.showPermissionBlockedAlertDialog(DateMePhotoUploadActivity.this, R.string.permission_blocked_photo_upload);
            }
        });
    }

    /**
     * Unlike the no-argument version, this one does not check for an existing dialog, so a second
     * AddPhotoDialog can be added under the same tag.
     */
    protected void showAddPhotoDialog(int type) {
        AddPhotoDialog addPhotoDialog = AddPhotoDialog.newInstance(type);
        addPhotoDialog.show(getSupportFragmentManager(), TAG_ADD_PHOTO);
    }

    protected void showAddPhotoDialog() {
        // Showing is skipped when a fragment with the AddPhoto tag is already attached, which
        // prevents duplicate dialogs.
        if (getSupportFragmentManager().findFragmentByTag(TAG_ADD_PHOTO) == null) {
            AddPhotoDialog addPhotoDialog = AddPhotoDialog.newInstance();
            addPhotoDialog.show(getSupportFragmentManager(), TAG_ADD_PHOTO);
        }
    }

    protected void onPhotoUploaded() {
        DateMeApplication.getInstance().getProfileWarehouseFactory().getInstance().refreshData();
    }

    /**
     * Success callback for the upload. The stored request code decides which analytics event is
     * logged: camera or pick in the popular photos flow, or a plain phone upload.
     */
    private class PostPhotoListener implements Response.Listener<JSONObject> {
        private int mRequestCode;

        public PostPhotoListener(int requestCode) {
            mRequestCode = requestCode;
        }

        @Override
        public void onResponse(JSONObject response) {
            if (mRequestCode == DefaultPhotoUtils.REQUEST_PHOTO_CAPTURE_POPULAR_PHOTOS) {
                VLEventLogger.onPhotoUploadedFromPopularPhotos("Camera");
            } else if (mRequestCode == DefaultPhotoUtils.REQUEST_PHOTO_PICK_POPULAR_PHOTOS) {
                VLEventLogger.onPhotoUploadedFromPopularPhotos("Phone");
            } else {
                VLEventLogger.onPhotoUploaded("Phone");
            }
            DateMeApplication.getInstance().endTimedFlurryEvent("PhotoUploaded");
            // With a progress dialog, the response is handed to it, and the toast and refresh run
            // in its finish callback. Without one, they run here directly.
            if (mUploadDialog != null) {
                mUploadDialog.uploadFinished(response);
            } else {
                String message = response.optString("flash");
                Toast.makeText(DateMePhotoUploadActivity.this, message, Toast.LENGTH_SHORT).show();
                onPhotoUploaded();
            }
        }
    }

    /**
     * Creates a new progress dialog on each call and replaces mUploadDialog. It starts the
     * progress, sets the image with its orientation, then shows the dialog.
     */
    public void showUploadingProgressBar(Bitmap bitmap, int orientation) {
        mUploadDialog = new FakeProgressBarDialog(this, new FakeProgressBarDialog.FakeProgressBarListener() {
            @Override
            public void fakeProgressBarFinished(Object tag) {
                // Only a non-null tag, the server response, shows the flash message and refreshes
                // the profile; the dialog is dismissed either way. An IllegalArgumentException
                // from dismiss is swallowed.
                if (tag != null) {
                    JSONObject response = (JSONObject) tag;
                    String message = response.optString("flash");
                    Toast.makeText(DateMePhotoUploadActivity.this, message, Toast.LENGTH_SHORT).show();
                    onPhotoUploaded();
                }
                try {
                    mUploadDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // catch this to prevent crash
                }
            }
        });
        mUploadDialog.start();
        mUploadDialog.setImageBitmap(bitmap, orientation);
        mUploadDialog.show();
    }
}
