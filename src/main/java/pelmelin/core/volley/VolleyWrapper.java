/*
 * Builds and holds one Volley request queue and image loader, and signs request URLs for the
 * backend. The constructor reads the version code and app name, then calls initialize, which fills
 * the shared staticGetParams map from the session store, the persistent store and the advertising
 * id. getSecureUrl later reads and updates that same map on every call. It appends it and the
 * caller's body to the URL and adds an HMAC-SHA256 signature as the request_information parameter.
 * clear empties the cache and rebuilds the map, so it picks up a changed login.
 */
package pelmelin.core.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import pelmelin.core.VLCoreSDK;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.content.SessionSharedPreferencesManager;
import pelmelin.core.content.VLCoreSharedPrefManager;
import pelmelin.core.util.ContextUtils;
import pelmelin.core.util.LanguageUtils;
import pelmelin.core.util.LruBitmapCache;

/**
 * Initializes a RequestQueue for Volley
 */
public class VolleyWrapper {

    private RequestQueue mRequestQueue;
    private String mDefaultTag;
    private String userID;
    private String password;
    private String sessionID;
    private Map<String, String> staticGetParams;
    private String versionCode;
    private String appName;
    private ImageLoader mImageLoader;

    public VolleyWrapper(Context context, String defaultTag) {

        // The image loader below shares this queue, so image fetches and API calls go through one
        // queue and one cache.
        mRequestQueue = Volley.newRequestQueue(context);
        mImageLoader = new ImageLoader(mRequestQueue, new LruBitmapCache());
        mDefaultTag = defaultTag;
        // versionCode and appName must be set before initialize runs, because initialize copies
        // both into staticGetParams.
        versionCode = String.valueOf(ContextUtils.getVersionCode());
        appName = context.getResources().getString(VLCoreSDK.string.volley_wrapper_app_name);


        initialize();
    }

    public void clear() {

        // Calling initialize again replaces staticGetParams with a new map, so values set earlier
        // by getSecureUrl or refreshAdvertisingId are dropped and read again.
        if (mRequestQueue != null){
            mRequestQueue.getCache().clear();
            initialize();
        }

    }

    public void initialize(){
        SessionSharedPreferencesManager sessionSharedPreferencesManager = VLCoreApplication.getInstance().getSessionSharedPreferencesManager();
        userID = sessionSharedPreferencesManager.getUserId();
        password = sessionSharedPreferencesManager.getPassword();
        sessionID = sessionSharedPreferencesManager.getSessionId();
        // A new map is made on each call rather than cleared, so credentials from a previous login
        // cannot remain.
        staticGetParams = new HashMap<>();
        staticGetParams.put("app_type", "android");
        staticGetParams.put("app_name", appName);
        staticGetParams.put("version", versionCode);
        staticGetParams.put("ses_key", sessionID);

        // Anonymous requests carry the system language here, and logged-in ones carry user id and
        // password instead. The user counts as logged in only when both values are non-empty.
        // getSecureUrl overwrites lang on every call anyway.
        if (userID.equals("") || password.equals("")) {
            staticGetParams.put("lang", Locale.getDefault().getLanguage());
        }
        if (!userID.equals("") && !password.equals("")) {
            staticGetParams.put("scr_u_id", userID);
            staticGetParams.put("scr_u_pwd", password);
        }

        VLCoreSharedPrefManager persistent = VLCoreApplication.getInstance().getPersistentSharedPreferencesManager();
        String generatedId = persistent.getString("generated_id", null);
        // The id is created once and stored, so later calls and app restarts send the same value.
        // Two UUIDs with dashes removed give 64 hex characters.
        if (TextUtils.isEmpty(generatedId)) {
            generatedId = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replaceAll("-", "");
            persistent.putString("generated_id", generatedId);
        }

        staticGetParams.put("generated_id", generatedId);

        // Passing null makes refreshAdvertisingId fall back to the id held by the application.
        refreshAdvertisingId(null);

    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    public void removeCache(String url) {
        mRequestQueue.getCache().remove(url);
    }

    public Cache.Entry getCache(String url) {
        return mRequestQueue.getCache().get(url);
    }

    /**
     * Adds the specified request to the global queue, if tag is specified
     * then it is used else default tag is used.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? mDefaultTag : tag);

        mRequestQueue.add(req);
    }

    /**
     * Adds the specified request to the global queue using the Default TAG.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        // set the default tag
        req.setTag(mDefaultTag);

        mRequestQueue.add(req);
    }

    /**
     * Cancels all pending requests by the specified TAG, it is important
     * to specify a TAG so that the pending/ongoing requests can be cancelled.
     */
    public void cancelPendingRequests(Object tag) {
        // Only requests whose tag equals this object are cancelled. Passing the default tag
        // cancels everything added without an explicit tag.
        mRequestQueue.cancelAll(tag);
    }

    public String getVersionCode() {
        return this.versionCode;
    }

    public void refreshAdvertisingId(String testId) {

        // A non-empty testId takes priority over the application's id. If both are empty, any
        // advertising_id already in the map is left as it was.
        String googleId = testId;

        if (TextUtils.isEmpty(googleId)) {
            googleId = VLCoreApplication.getInstance().getGoogleAdvertisingId();
        }

        if (!TextUtils.isEmpty(googleId)) {
            staticGetParams.put("advertising_id", googleId.replaceAll("-", ""));
        }
    }

    /**
     * @param url           url to secure
     * @param body          url's parameters
     * @param signatureType 0 to append the parameters to the url and sign them with it, otherwise
     *                      the sorted parameters are only included in the signature
     * @return secured url
     */
    public String getSecureUrl(String url, Map<String, String> body, int signatureType) {

        StringBuilder requestBuilder = new StringBuilder();
        // The timestamp is in whole seconds. It goes both into the query and into the signing key,
        // so the two must match.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        staticGetParams.put("ts", timestamp);

        // Add the session key back if it is missing
        if (TextUtils.isEmpty(staticGetParams.get("ses_key"))) {
            staticGetParams.put("ses_key", VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getSessionId());
        }

        // Update the language parameter before making the request.
        String deviceLanguage = LanguageUtils.getDeviceLanguage();
        staticGetParams.put("lang", deviceLanguage);

        String signature;
        String body_encoded;
        // The key uses the userID and password cached by initialize, not the session store, so it
        // agrees with the scr_u_id and scr_u_pwd already in the query.
        String privateKey = getPrivateKey(timestamp, versionCode, userID, password);
        requestBuilder.append(url);
        // An existing query string is continued with "&". For example "list?page=2" becomes
        // "list?page=2&app_type=...", while "list" becomes "list?app_type=...".
        if (url.contains("?")) {
            requestBuilder.append("&");
        }
        else {
            requestBuilder.append("?");
        }
        // staticGetParams is a HashMap, so the order of these pairs is not fixed. The signature is
        // computed over the exact string built here, so it still matches what is sent.
        requestBuilder.append(encodeUrl(staticGetParams));

        if (signatureType == 0) {
            if (!body.isEmpty()) {
                requestBuilder.append("&");
                requestBuilder.append(encodeUrl(body));
            }
            // In mode 0 the body is part of the returned URL, and the signature covers the whole
            // URL including it.
            signature = hash(privateKey, requestBuilder.toString());
        }
        else {
            body_encoded = "";
            if (!body.isEmpty()) {
                // Keys are copied into a sorted list, so the signed suffix has a fixed order, and
                // removing and re-adding entries inside the loop does not disturb iteration.
                String[] keysArray = new String[body.keySet().size()];
                keysArray = body.keySet().toArray(keysArray);
                List<String> keys = new ArrayList<>(Arrays.asList(keysArray));
                Collections.sort(keys);
                for (String key : keys) {
                    String value = body.get(key);
                    try {
                        // The encoded value is written back into the caller's map. The caller's
                        // body then holds URL-encoded values for sending separately from the URL.
                        value = URLEncoder.encode(value, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        VLCoreApplication.getInstance().sendGAEvent("Debug", "RequestParameterNull", "key: " + key + " url:" + url, 1L);
                        e.printStackTrace();
                        // URLEncoder throws NullPointerException on a null value. The value then
                        // becomes an empty string and a debug event records the key and URL.
                        value = "";
                    }
                    body.remove(key);
                    body.put(key, value);
                    body_encoded += "&" + key + "=" + value;
                }
            }

            // In this mode the sorted body pairs are signed but not appended to the returned URL.
            signature = hash(privateKey, requestBuilder.toString() + body_encoded);

        }

        // The signature is added last and is not part of the string it signs.
        requestBuilder.append("&").append("request_information").append("=").append(signature);

        return requestBuilder.toString();
    }

    private static String getPrivateKey(String timestamp, String versionId, String userId, String userPassword) {

        String privateKey;
        // Logged-in keys include the user id and password. Otherwise only the timestamp and
        // version vary.
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userPassword)) {
            privateKey = "saltforpklogged" + userId + userPassword + timestamp + versionId;
        }
        else {
            privateKey = "saltforpk" + timestamp + versionId;
        }

        return privateKey;
    }

    public static String encodeUrl(Map<String, String> parameters) {

        if (parameters == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        // Keys and values are each URL-encoded in UTF-8, and a null value becomes an empty string.
        // If UTF-8 is reported unsupported, that pair is skipped but its "&" has already been
        // written.
        for (String key : parameters.keySet()) {
            if (first) {
                first = false;
            }
            else {
                sb.append("&");
            }
            try {
                sb.append(URLEncoder.encode(key, "UTF-8"))
                        .append("=")
                        .append(parameters.get(key) == null ? "" : URLEncoder.encode(parameters.get(key), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    private static String hash(String key, String data) {

        String result = "";

        try {
            // Every "/" is removed from the data before hashing, so the backend must sign the same
            // slash-free string.
            String urlWithoutCommas = data.replace("/", "");

            Mac sha256 = Mac.getInstance(MAC_ALGORITHM);
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), MAC_ALGORITHM);
            sha256.init(secretKey);
            byte[] encryptedBytes = sha256.doFinal(urlWithoutCommas.getBytes());

            for (int i1 : encryptedBytes) {
                // Masking and adding 0x100 gives a value from 0x100 to 0x1FF, and dropping the
                // first hex digit leaves two zero-padded digits. For example, byte -1 becomes 1ff,
                // then ff, and byte 5 becomes 105, then 05. A 32-byte digest yields 64 characters.
                int i2 = (i1 & 0xFF) + 0x100;
                String hex = Integer.toString(i2, 16).substring(1);
                result += hex;
            }
        } catch (Exception e) {
            // On any failure the method returns the hex built so far, which can be an empty
            // string.
            e.printStackTrace();
        }

        return result;
    }

    private static final String MAC_ALGORITHM = "HmacSHA256";

    /**
     * Creates a tag for a Volley request.
     *
     * @param object The caller of the request. Normally `this`.
     */
    public static String getVolleyTag(Object object) {
        // Identity hash codes are not guaranteed unique, so two live objects can end up with the
        // same tag.
        return Integer.toString(System.identityHashCode(object));
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
