/*
 * Uploads a photo as a multipart POST in two steps. A GET first asks for an upload token. Its
 * reply supplies the upload URL, token, hash and, for profile photos, user, object and source
 * fields. The static helpers then build a MultipartRequest from that reply and queue it. One
 * constructor reads and downsamples a message photo from a file; the other compresses a bitmap it
 * is given. Both turn the image into a JPEG part of an entity that getBody later serialises. The
 * upload reply is parsed as JSON and is never cached.
 */
package pelmelin.core.volley;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.ContextUtils;

/**
 * Helper class to create Multipart request.
 * Use {@link #postMessagePhoto} or {@link #postProfilePhoto}; they fetch an upload token
 * and then queue the multipart upload.
 */

public class MultipartRequest extends com.android.volley.Request<JSONObject> {
    /**
     * Size bounds used by getPhotoBitmap when choosing a sample size for message photos.
     */
    private static final int PHOTO_MAX_HEIGHT = 960;
    private static final int PHOTO_MAX_WIDTH = 1280;

    /**
     * Static, so it is shared by all instances; each constructor overwrites it with the same
     * simple class name.
     */
    private static String mTag;

    /**
     * Stays null when a message photo cannot be decoded; postMessagePhoto checks this before
     * queueing.
     */
    private MultipartEntity mEntity;

    private Response.Listener<JSONObject> mListener;

    /**
     * Messages Photo
     */
    public MultipartRequest(String url,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
            JSONObject response,
            String conversationId, String from, String to,
            File filePart) {
        super(Method.POST, url, errorListener);
        mTag = this.getClass().getSimpleName();
        this.mListener = listener;
        buildMultipartEntity(response, conversationId, from, to, filePart);
        // 10 s initial timeout, up to two retries, and a backoff multiplier of 1, so every attempt
        // uses the same timeout.
        setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
    }

    /**
     * Profile photo
     */
    public MultipartRequest(String url,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
            JSONObject response,
            Bitmap image, boolean setProfile) {
        super(Method.POST, url, errorListener);
        mTag = this.getClass().getSimpleName();
        this.mListener = listener;

        buildMultipartEntity(response, image, setProfile);
        setRetryPolicy(new DefaultRetryPolicy(10000, 2, 1.0f));
    }

    /**
     * Sends the token request through the shared default proxy, then builds and queues the upload
     * inside its success callback. The orientation value is carried only as a query parameter.
     */
    public static void postMessagePhoto(
            final Response.Listener<JSONObject> listener,
            final Response.ErrorListener errorListener,
            final int orientation,
            final File photoFile,
            final String convId,
            final String fromID,
            final String toID) {
        Map<String, String> params = new HashMap<>();
        // Marks the token request as being for a message photo; postProfilePhoto sends no
        // parameters.
        params.put("message", "1");
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Method.GET, "android/get_photo_upload_token", params, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                // The upload URL comes from the token reply and gets the app type, version code
                // and orientation appended. If the reply has no "upload_url", optString yields an
                // empty string.
                String url = response.optString("upload_url")
                        + "?app_type=android&version=" + ContextUtils.getVersionCode()
                        + "&orientation=" + orientation;
                MultipartRequest photoUploadRequest = new MultipartRequest(url, listener, errorListener,
                        response, convId, fromID, toID, photoFile);
                // A null entity means the file did not decode to a bitmap, so the error listener
                // is called and nothing is queued.
                if (photoUploadRequest.mEntity == null) {
                    errorListener.onErrorResponse(new VolleyError("Photo could not be decoded"));
                    return;
                }
                // Queued with an empty tag.
                VLCoreApplication.getInstance().addToRequestQueue(photoUploadRequest, "");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Token request failures are forwarded unchanged to the caller's error listener.
                errorListener.onErrorResponse(error);
            }
        });
    }

    public static void postProfilePhoto(
            final Response.Listener<JSONObject> listener,
            final Response.ErrorListener errorListener,
            final Bitmap image, final boolean setProfile, final int orientation) {
        // Null params are replaced with an empty map by VolleyProxy; no parameter is added because
        // the method is GET.
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Method.GET, "android/get_photo_upload_token",
                null, new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, boolean cacheHit, boolean cacheSameFlag) {
                        String url = response.optString("upload_url")
                                + "?app_type=android&version=" + ContextUtils.getVersionCode()
                                + "&orientation=" + orientation;
                        MultipartRequest photoUploadRequest = new MultipartRequest(url, listener, errorListener,
                                response, image, setProfile);
                        // No entity check here, because the bitmap is supplied by the caller and
                        // buildMultipartEntity always creates the entity.
                        VLCoreApplication.getInstance().addToRequestQueue(photoUploadRequest, "");
                    }
                }, errorListener);
    }

    @Override
    public String getBodyContentType() {
        // The content type comes from the entity and includes the multipart boundary, which must
        // match the body written by getBody.
        return mEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // If writing fails, the exception is printed and whatever bytes were written so far
            // are sent as the body.
            mEntity.writeTo(bos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // A null cache entry means the upload reply is never stored in Volley's cache.
            return Response.success(new JSONObject(jsonString), null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            je.printStackTrace();
            return Response.error(new ParseError(je));
        }
    }

    /**
     * This utility method prepares the user photo. It is downsampled by powers of two while both sides
     * exceed {@link #PHOTO_MAX_WIDTH} x {@link #PHOTO_MAX_HEIGHT}.
     *
     * @param pathName Must not be null and should be absolute path.
     * @return the decoded bitmap, or null if it could not be decoded
     */
    private static Bitmap getPhotoBitmap(String pathName) {

        // The first decode only reads the image size into outWidth and outHeight without
        // allocating pixels.
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, bmOptions);

        if ((bmOptions.outWidth > PHOTO_MAX_WIDTH) || (bmOptions.outHeight > PHOTO_MAX_HEIGHT)) {

            int scaleFactor = 1;

            int photoWidth = bmOptions.outWidth;
            int photoHeight = bmOptions.outHeight;

            // Doubles the factor while both scaled sides are above their bounds. For 4000x3000 the
            // factor goes 1 → 2 → 4, and the loop stops because 4000/4 = 1000 is not above 1280,
            // so the image decodes at about 1000x750. For 2000x900 the outer test passes, but 900
            // is not above 960, so the factor stays 1.
            while ((photoWidth / scaleFactor) > PHOTO_MAX_WIDTH && (photoHeight / scaleFactor) > PHOTO_MAX_HEIGHT) {
                scaleFactor *= 2;
            }

            bmOptions.inSampleSize = scaleFactor;
        }

        // The second decode loads the pixels with the chosen sample size and returns null if the
        // file cannot be decoded.
        bmOptions.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(pathName, bmOptions);
    }


    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }

    private void buildMultipartEntity(JSONObject response, String conversationId, String from, String to, File filePart) {

        // Missing fields become empty strings through optString.
        String uploadHash = response.optString("upload_hash");
        String uploadToken = response.optString("upload_token");

        Bitmap mPhotoBitmap = getPhotoBitmap(filePart.getPath());

        if (mPhotoBitmap == null) {
            return;
        }

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Compressed to JPEG at quality 99 in memory; the whole image is held as a byte array in
        // the entity.
        mPhotoBitmap.compress(Bitmap.CompressFormat.JPEG, 99, bos);

        mEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            byte[] data = bos.toByteArray();

            // Every upload uses the same fixed file name for the image part.
            ByteArrayBody bab = new ByteArrayBody(data, "temporaryname.jpg");

            mEntity.addPart("image", bab);
            mEntity.addPart("upload_token", new StringBody(uploadToken));
            mEntity.addPart("upload_hash", new StringBody(uploadHash));
            mEntity.addPart("conversation_id", new StringBody(conversationId));
            mEntity.addPart("from_id", new StringBody(from));
            mEntity.addPart("to_id", new StringBody(to));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildMultipartEntity(JSONObject response, Bitmap bitmap, boolean setProfile) {
        String uploadHash = response.optString("upload_hash");
        String uploadToken = response.optString("upload_token");
        String userId = response.optString("user_id");
        String objectId = response.optString("object_id");
        // Defaults to 0 when the reply has no "source" field.
        int source = response.optInt("source");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 99, bos);

        mEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        try {
            byte[] data = bos.toByteArray();

            ByteArrayBody byteArrayBody = new ByteArrayBody(data, "temporaryname.jpg");

            mEntity.addPart("image", byteArrayBody);
            mEntity.addPart("upload_token", new StringBody(uploadToken));
            mEntity.addPart("upload_hash", new StringBody(uploadHash));
            mEntity.addPart("user_id", new StringBody(userId));
            mEntity.addPart("object_id", new StringBody(objectId));
            mEntity.addPart("source", new StringBody(Integer.toString(source)));

            // The set_profile part is sent only when requested; otherwise it is absent, not
            // "false".
            if (setProfile) {
                mEntity.addPart("set_profile", new StringBody("true"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
