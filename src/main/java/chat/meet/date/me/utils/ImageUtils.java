/*
 * Reads an image's EXIF orientation, either from a file or from a content Uri, and uses it to
 * build an upright thumbnail. For a Uri, it first resolves a filesystem path through the content
 * provider or the path helper, and falls back to reading metadata from the content stream when
 * that yields no tag. The thumbnail method asks for the orientation and swaps the target size for
 * quarter turns. It then decodes and crops the stream and rotates the result with a matrix.
 */
package chat.meet.date.me.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Returns the framework EXIF orientation tag of the file, or ORIENTATION_NORMAL when the file
     * cannot be read.
     */
    public static int orientation(File media) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        try {
            ExifInterface exif = new ExifInterface(media.getAbsolutePath());
          orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();

        }

        return orientation;
    }

    public static int orientation(Context context, Uri media) {
        // Starts at 0, the undefined orientation, so the stream fallback below runs whenever the
        // path route throws or finds no tag.
        int orientation = 0;
        try {

            String imagePath = getPath(context, media);
            if (imagePath == null) {
                // Only reached when the provider gave no data-column path; the helper is chosen by
                // API level.
                if (Build.VERSION.SDK_INT < 19) {
                    imagePath = RealPathUtil.getRealPathFromURI_API11to18(context, media);
                } else {
                    imagePath = RealPathUtil.getRealPathFromURI(context, media);
                }
            }

            // Any exception from here or from getPath is caught below, so the stream fallback
            // still gets a chance.
            androidx.exifinterface.media.ExifInterface exif = new androidx.exifinterface.media.ExifInterface(imagePath);
            orientation = exif.getAttributeInt(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION,
                    androidx.exifinterface.media.ExifInterface.ORIENTATION_UNDEFINED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // No usable tag from the file path: read the metadata from the content stream instead
            if (orientation == 0) {
                InputStream in = null;
                try {
                    in = context.getContentResolver().openInputStream(media);
                    androidx.exifinterface.media.ExifInterface metadata = new androidx.exifinterface.media.ExifInterface(in);
                    // This read defaults to ORIENTATION_NORMAL, so a stream without a tag yields 1
                    // rather than 0.
                    orientation = metadata.getAttributeInt(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION,
                            androidx.exifinterface.media.ExifInterface.ORIENTATION_NORMAL);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            // Ignore any error
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orientation;
    }


    /**
     * Uses the Uri's own path when the query returns no cursor, otherwise the DATA column of the
     * first row, which may be null; the cursor is closed in every case.
     */
    private static String getPath(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        String path;
        if (cursor == null) {
            path = uri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                path = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    public static Bitmap getPhotoThumbnailFromUri(Context context, Uri uri, int thumbnailWidth, int thumbnailHeight) {


        try {

            // Mode 1 swaps the crop size so the shape is right after rotation: requesting 200x100
            // with tag 6 crops 100x200, then rotating 90 degrees gives 200x100.
            int mode = 0;

            // The int tag is turned into a string so both switches compare text values.
            String orientation = String.valueOf(orientation(context, uri));

            // Rotated by 90 or 270 degrees: swap the thumbnail dimensions
            switch (orientation) {
                case "6":

                case "8":
                    mode = 1;
                    break;
            }


            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap thumbBmp;
            try {
                // Scales and center-crops the fully decoded bitmap; an undecodable stream gives a
                // null thumbnail, which is returned as null below.
                thumbBmp = ThumbnailUtils.extractThumbnail(
                        BitmapFactory.decodeStream(in),
                        mode == 0 ? thumbnailWidth : thumbnailHeight,
                        mode == 0 ? thumbnailHeight : thumbnailWidth);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // Ignore any error
                    }
                }
            }
            if (thumbBmp == null) {
                return null;
            }


            Matrix matrix = new Matrix();

            // Tags 3, 6 and 8 map to 180, 90 and 270 degrees; any other value keeps the identity
            // matrix and leaves the thumbnail as cropped.
            switch (orientation) {
                case "3":
                    matrix.postRotate(180f);
                    break;
                case "6":
                    matrix.postRotate(90f);
                    break;
                case "8":
                    matrix.postRotate(270f);
                    break;
            }

            return Bitmap.createBitmap(thumbBmp, 0, 0, thumbBmp.getWidth(), thumbBmp.getHeight(), matrix, true);


        } catch (IOException e) {

            // Only IOException is caught here; the Uri is logged first so the recorded exception
            // can be tied to its source.
            FirebaseCrashlytics.getInstance().log("uri: " + uri.toString());
            FirebaseCrashlytics.getInstance().recordException(e);

            return null;

        }
    }
}
