/*
 * Image helpers that clip a bitmap to an oval, decode a downsampled file into an ImageView with
 * EXIF-based rotation, load a bitmap from a URL in the background, and scale a bitmap to JPEG
 * bytes. Loading by URL goes through loadImageFromUrl. Its AsyncTask downloads off the main thread
 * and passes the result, which may be null, to an OnTaskCompleted callback. decodeBitmapFromUrl
 * uses that path to fill an ImageView.
 */
package pelmelin.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class BitmapUtils {

    /**
     * get the circle bitmap of the given bitmap
     *
     * @param bitmap : to be converted
     * @return circle bitmap
     */
    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        // The output has the input's size in ARGB_8888, so it can hold transparent corners.
        final Bitmap output = Bitmap.createBitmap(bitmap
                .getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final int color = Color.BLACK;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap
                .getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clearing to full transparency first leaves everything outside the oval see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawOval(rectF, paint);

        // With SRC_IN the source is drawn only where the oval already has pixels, so the result is
        // the image clipped to the oval, a circle for square input.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        // The input is recycled, so callers must not use it after this call.
        bitmap.recycle();

        return output;
    }

    /**
     * decode the bitmap from pre-saved file path and set it to the imageview
     *
     * @param imageview : imageview that receives the bitmap
     * @param path : original bitmap path
     * @param desWidth : destination width
     * @param desHeight : destination height
     */
    public static void decodeSampledBitmapFromResource(final ImageView imageview, final String path, final int desWidth, final int desHeight) {
        // The first pass reads only the dimensions and allocates no pixels.
        final BitmapFactory.Options onldOpt = new BitmapFactory.Options();
        onldOpt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, onldOpt);
        final int height = onldOpt.outHeight;
        final int width = onldOpt.outWidth;
        int sampleSize = 1;
        // Example: a 4000x3000 file for a 1000x750 target gives halves of 2000 and 1500. At
        // sampleSize 1 both tests pass, so it doubles to 2. Then 1500/2 = 750 is not above 750, so
        // the loop stops at 2 and the decode is 2000x1500.
        if (height > desHeight || width > desWidth) {
            final int halfHeight = height / 2;

            for (int halfWidth = width / 2; halfHeight / sampleSize > desHeight && halfWidth / sampleSize > desWidth; sampleSize *= 2) {
                ;
            }
        }

        onldOpt.inSampleSize = sampleSize;
        onldOpt.inJustDecodeBounds = false;
        // The second pass decodes the pixels on the calling thread.
        Bitmap bitmap = BitmapFactory.decodeFile(path, onldOpt);
        final File file = new File(path);
        final int orientation = getImageOrientation(file);
        int rotate = 0;
        // EXIF orientations 3, 6 and 8 mean rotations of 180, 90 and 270 degrees; every other
        // value, mirrored ones included, gets no rotation.
        switch (orientation) {
            case 3:
                rotate = 180;
                break;
            case 8:
                rotate = 270;
                break;
            case 6:
                rotate = 90;
                break;
            default:
                break;
        }

        imageview.setImageBitmap(bitmap);
        // Rotation is applied to the view, not to the bitmap's pixels.
        imageview.setRotation(rotate);

    }

    /**
     * decode bitmap from url then set it to the imageview
     * @param imageview : destination imageview that needs set the bitmap
     * @param url : bitmap url
     */
    public static void decodeBitmapFromUrl(final ImageView imageview, String url) {
        // The ImageView is set when the task finishes, and may be set to null after a failed
        // download.
        loadImageFromUrl(url, new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(Bitmap bitmap) {
                imageview.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * get image orientation
     *
     * @param imgFile : image jpeg file
     * @return image orientation
     */
    private static int getImageOrientation(final File imgFile) {
        // Falls back to the normal orientation when the file's EXIF data cannot be read.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            final ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }



    /**
     * Load bitmap from URL
     *
     * @param url      : url for image
     * @param listener : a callback for loading bitmap
     */
    public static void loadImageFromUrl(final String url, final OnTaskCompleted listener) {
        // Each call starts a new AsyncTask through execute, which uses AsyncTask's default
        // executor.
        new LoadImageFromURL(listener).execute(url);
    }


    /**
     * Async class to load bitmap
     */
    private static class LoadImageFromURL extends AsyncTask<String, Void, Bitmap> {

        private OnTaskCompleted listener;

        public LoadImageFromURL(final OnTaskCompleted listener) {
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(String... param) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(param[0]);
                // The connection is wrapped by Firebase Performance Monitoring so the request is
                // measured.
                URLConnection conn = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                InputStream content = conn.getInputStream();
                try {
                    bitmap = BitmapFactory.decodeStream(content);
                } finally {
                    content.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
            }
            // Null when the URL is malformed, the download fails, or the data cannot be decoded as
            // an image.
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // onPostExecute runs on the main thread, so the listener may update views.
            this.listener.onTaskCompleted(bitmap);
        }
    }

    /**
     * a lister to notice at the end of tasks : bitmap loading task here
     */
    public interface OnTaskCompleted {
        void onTaskCompleted(Bitmap bitmap);
    }



    /**
     * Scales the bitmap so its longer side equals maxDimension, enlarging smaller images too,
     * keeps the aspect ratio, and encodes the result as JPEG at quality 90. Returns null for a
     * null bitmap.
     */
    public static byte[] prepareScaledByteArrayFromBitmap(Bitmap bitmap, int maxDimension, boolean isRecycle) {
        if (bitmap == null) return null;

        int realWidth;
        int realHeight;

        // Example: 1200x800 with maxDimension 600 takes the else branch with ratio 2.0 and gives
        // 600x400; square images take the first branch.
        if (bitmap.getHeight() >= bitmap.getWidth()){

            float ratio = (float)bitmap.getHeight() / maxDimension;
            realWidth = Math.round((bitmap.getWidth()*1.0f) / ratio);
            realHeight = maxDimension;

        } else {
            float ratio = (float)bitmap.getWidth() / maxDimension;
            realWidth = maxDimension;
            realHeight = Math.round((bitmap.getHeight()*1.0f) / ratio);
        }

        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, realWidth, realHeight, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // createScaledBitmap can return the same instance when the size is unchanged, so the
        // scaled bitmap is recycled only when it is a separate object.
        if (scaled != bitmap) scaled.recycle();
        if (isRecycle) bitmap.recycle();
        return out.toByteArray();
    }


}
