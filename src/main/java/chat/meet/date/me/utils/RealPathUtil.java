/*
 * Resolves a content Uri for an image to a filesystem path by reading the MediaStore DATA column.
 * getRealPathFromURI handles document-provider Uris by looking up the image row by its id, and
 * returns an empty string when the Uri is not a document or no row matches.
 * getRealPathFromURI_API11to18 queries the given Uri directly and returns null when nothing
 * matches.
 */
package chat.meet.date.me.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

public class RealPathUtil {

    @SuppressLint("NewApi")
    public static String getRealPathFromURI(final Context context, final Uri contentUri) {
        String filePath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, contentUri)) {
            String wholeID = DocumentsContract.getDocumentId(contentUri);
            // The document id is split at its first colon, so "image:42" gives "42". An id without
            // a colon is used whole, since indexOf returns -1 and the substring starts at 0.
            String id = wholeID.substring(wholeID.indexOf(':') + 1);
            String[] column = { MediaStore.Images.Media.DATA };
            String sel = MediaStore.Images.Media._ID + "=?";
            Cursor cursor = context.getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            column, sel, new String[]{ id }, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(column[0]);
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        return filePath;
    }

    // NOTE: you should never call this method from main thread, it uses disk read
    @SuppressWarnings("deprecation")
    public static String getRealPathFromURI_API11to18(Context context, Uri contentUri) {

        String[] proj;
        proj = new String[] { MediaStore.Images.Media.DATA };

        String result = null;

        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);
        // loadInBackground runs the query synchronously on the calling thread.
        // getColumnIndexOrThrow throws IllegalArgumentException if the returned cursor has no DATA
        // column.
        Cursor cursor = cursorLoader.loadInBackground();

        if(cursor != null){
            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        return result;
    }
}
