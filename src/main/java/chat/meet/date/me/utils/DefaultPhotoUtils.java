/*
 * Launches a camera or gallery app for a photo, remembers where the image is in static fields, and
 * decodes it into a downsampled bitmap with its orientation. Callers dispatch a capture or pick,
 * pass the activity result to onActivityResult, then read getOutputFileUri or getCapturedPhotoPath
 * and decode with getPickedPhoto or getCapturedPhoto. Because the location is static, only one
 * pending request is tracked, and a later dispatch overwrites it.
 */
package chat.meet.date.me.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import chat.meet.date.me.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * A helper class which can be used for capturing(taking) or picking photo default options
 */

public class DefaultPhotoUtils {
    private static final String TAG = "";

    /**
     * Set only by the pre-API-29 branch of dispatchTakePhotoIntent and never cleared here.
     */
    protected static String mCapturedPhotoPath;
    /**
     * After a capture dispatch this holds the MediaStore or FileProvider URI the camera writes to;
     * onActivityResult replaces it with the picked URI or a file URI.
     */
    private static Uri outputFileUri;

    /**
     * Must match a FileProvider declared for the app, or getUriForFile throws before any capture
     * starts.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "chat.meet.date.me.provider";
    private static final String STORAGE_DIRECTORY = "DateMe";

    private static final int PHOTO_MAX_WIDTH = 1280;
    private static final int PHOTO_MAX_HEIGHT = 960;

    /**
     * Request codes for startActivityForResult; only 100 and 200 are sent here, but isPhotoRequest
     * and onActivityResult also accept the popular-photos variants.
     */
    public static final int REQUEST_PHOTO_CAPTURE = 100;
    public static final int REQUEST_PHOTO_PICK = 200;

    public static final int REQUEST_PHOTO_CAPTURE_POPULAR_PHOTOS = 101;
    public static final int REQUEST_PHOTO_PICK_POPULAR_PHOTOS = 201;

    /**
     * Dispatches the default options for taking a photo in the app's 'DateMe' folder
     *
     * @param activity current Activity instance
     */
    public static void dispatchTakePhotoIntent(Activity activity) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Three differently named extras ask for the front camera; a camera app acts only on the
        // keys it reads.
        takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
        takePictureIntent.putExtra("android.intent.extras.LENS_FACING_FRONT", Camera.CameraInfo.CAMERA_FACING_FRONT);
        takePictureIntent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);

        // From API 29 the camera writes into a new MediaStore row under Pictures/DateMe, named by
        // the current time, so mCapturedPhotoPath is left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, String.valueOf(System.currentTimeMillis()));
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + STORAGE_DIRECTORY);
            outputFileUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            File storageDir;
            // Below API 29 the file goes to a DateMe folder on mounted external storage, otherwise
            // to the app cache directory.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                storageDir = new File(Environment.getExternalStorageDirectory(), STORAGE_DIRECTORY);
            } else {
                storageDir = activity.getApplicationContext().getCacheDir();
            }
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }
            File capturedPhoto = new File(storageDir, System.currentTimeMillis() + ".jpg");
            mCapturedPhotoPath = capturedPhoto.getAbsolutePath();
            outputFileUri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, capturedPhoto);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

        // With no camera app nothing launches, yet outputFileUri and, on API 29 and up, the
        // MediaStore row already exist.
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(takePictureIntent, REQUEST_PHOTO_CAPTURE);
        }
    }

    public static void dispatchPickPhotoIntent(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        intent.setDataAndType(null, "image/*");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, REQUEST_PHOTO_PICK);
        }
    }

    public static String getCapturedPhotoPath() {
        return mCapturedPhotoPath;
    }

    public static Uri getOutputFileUri() {
        return outputFileUri;
    }

    public static int getOrientation(Context context) {
        return ImageUtils.orientation(context, outputFileUri);
    }

    /**
     * Returns true only for one of the four photo codes with RESULT_OK; a pick also needs non-null
     * data.
     */
    public static boolean onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (isPhotoRequest(requestCode) && resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PHOTO_PICK || requestCode == REQUEST_PHOTO_PICK_POPULAR_PHOTOS) {
                if (data == null) return false;

                outputFileUri = data.getData();
            } else {
                // On API 29 and up this path is normally unset, so the MediaStore URI created at
                // dispatch is kept.
                if (mCapturedPhotoPath != null) {
                    outputFileUri = Uri.fromFile(new File(mCapturedPhotoPath));
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null URI returns null quietly; a missing file or read error shows the error toast and
     * returns null.
     */
    public static Bitmap getPickedPhoto(Activity activity, Uri selectedImageUri, StringBuilder photoPath) {
        if (selectedImageUri == null) return null;

        Bitmap bitmap = null;
        ParcelFileDescriptor parcelFileDescriptor;
        try {
            parcelFileDescriptor = activity.getContentResolver().openFileDescriptor(selectedImageUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bitmap = getPhotoBitmap(fileDescriptor);
            parcelFileDescriptor.close();
            return bitmap;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Toast.makeText(activity, R.string.error, Toast.LENGTH_LONG).show();

        return null;
    }

    public static Bitmap getCapturedPhoto(String photoPath) {
        return getPhotoBitmap(photoPath);
    }

    /**
     * Returns the raw EXIF code, or ORIENTATION_NORMAL when the tag is absent or reading fails;
     * rotateImageView takes this code.
     */
    public static int getFileOrientation(File photoFile) {
        int rotate = ExifInterface.ORIENTATION_NORMAL;

        try {
            ExifInterface exif = new ExifInterface(
                    photoFile.getAbsolutePath());
            rotate = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotate;
    }

    private static Bitmap getPhotoBitmap(String photoPath) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);

        int scaleFactor = 1;

        // Halving continues only while both sides exceed the bounds: 4000x3000 goes to factor 2
        // (2000x1500), then 4 (1000x750), and stops since 1000 is not above 1280; 2000x500 keeps
        // factor 1 because 500 is already within 960.
        if ((bmOptions.outWidth > PHOTO_MAX_WIDTH) || (bmOptions.outHeight > PHOTO_MAX_HEIGHT)) {
            int photoWidth = bmOptions.outWidth;
            int photoHeight = bmOptions.outHeight;


            // Determine how much to scale down the image
            while ((photoWidth / scaleFactor > PHOTO_MAX_WIDTH) && (photoHeight / scaleFactor > PHOTO_MAX_HEIGHT)) {
                scaleFactor *= 2;
            }
        }


        // Decode the image file into a downsampled Bitmap
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inJustDecodeBounds = false;

        // This pass decodes pixels at 1/inSampleSize per side and returns null if the data can't
        // be decoded.
        return BitmapFactory.decodeFile(photoPath, bmOptions);
    }

    private static Bitmap getPhotoBitmap(FileDescriptor fileDescriptor) {
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bmOptions);

        int scaleFactor = 1;

        if ((bmOptions.outWidth > PHOTO_MAX_WIDTH) || (bmOptions.outHeight > PHOTO_MAX_HEIGHT)) {
            int photoWidth = bmOptions.outWidth;
            int photoHeight = bmOptions.outHeight;


            // Determine how much to scale down the image
            while ((photoWidth / scaleFactor > PHOTO_MAX_WIDTH) && (photoHeight / scaleFactor > PHOTO_MAX_HEIGHT)) {
                scaleFactor *= 2;
            }
        }


        // Decode the image file into a downsampled Bitmap
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inJustDecodeBounds = false;

        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, bmOptions);
    }

    /**
     * Only the three rotate codes turn the view clockwise; every other code, flips included,
     * resets it to 0.
     */
    public static void rotateImageView(ImageView imageView, int orientationCode) {
        int rotationDegree = 0;
        if (orientationCode == ExifInterface.ORIENTATION_ROTATE_90) {
            rotationDegree = 90;
        } else if (orientationCode == ExifInterface.ORIENTATION_ROTATE_180) {
            rotationDegree = 180;
        } else if (orientationCode == ExifInterface.ORIENTATION_ROTATE_270) {
            rotationDegree = 270;
        }
        imageView.setRotation(rotationDegree);
    }

    public static boolean isPhotoRequest(int requestCode) {
        return requestCode == DefaultPhotoUtils.REQUEST_PHOTO_PICK ||
                requestCode == DefaultPhotoUtils.REQUEST_PHOTO_CAPTURE ||
                requestCode == REQUEST_PHOTO_PICK_POPULAR_PHOTOS ||
                requestCode == REQUEST_PHOTO_CAPTURE_POPULAR_PHOTOS;
    }
}
