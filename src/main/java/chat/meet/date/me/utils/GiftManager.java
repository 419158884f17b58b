/*
 * Keeps the user's coin balance and two gift catalogues, general and video chat, in a process-wide
 * singleton backed by SharedPreferences. The constructor loads the cached coin count and both
 * cached JSON arrays. The static initialize and initializeVideoChatGiftList fetch each list from
 * the server. Each stores the returned "gifts" array as a string under its own key and rebuilds
 * the matching in-memory list through initializeGifts. Any response carrying totalUserCoins goes
 * through setCoins, which updates memory and storage together. The getters return the current list
 * objects, and each refresh replaces them with new ones.
 */
package chat.meet.date.me.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import chat.meet.date.me.pojos.GiftItem;
import chat.meet.date.me.pojos.builder.GiftItemBuilder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pelmelin.core.volley.CustomJsonRequest;
import pelmelin.core.volley.VolleyProxy;

public class GiftManager {
    private static final String SHARED_PREFERENCES_KEY = "GiftManager";
    /**
     * Every key is prefixed with the preferences file name, and the coin count and both catalogues
     * share that one file.
     */
    private static final String KEY_GIFT_DEFINITIONS = SHARED_PREFERENCES_KEY + ".KEY_GIFT_DEFINITIONS";

    /**
     * With no cached value this null reaches initializeGifts, which treats it as empty, so a first
     * run starts with an empty gift list.
     */
    private static final String DEFAULT_GIFTS = null;

    private static final String KEY_COINS = SHARED_PREFERENCES_KEY + ".KEY_COINS";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static GiftManager sInstance;

    private Context mContext;
    private List<GiftItem> mGifts;
    private int mCoins;

    private static final String DEFAULT_VIDEO_CHAT_GIFTS = null;

    private static final String KEY_VIDEO_CHAT_GIFT_DEFINITIONS = SHARED_PREFERENCES_KEY + ".KEY_VIDEO_CHAT_GIFT_DEFINITIONS";

    private List<GiftItem> mVideoChatGifts;

    /** Returns the singleton instance of gift list manager. */
    public static GiftManager getInstance(Context context) {
        // Only the first caller's context matters, because it supplies the application context
        // kept by the instance. Later calls ignore their argument.
        if (sInstance == null) {
            sInstance = new GiftManager(context);
        }
        return sInstance;
    }

    private GiftManager(Context context) {
        // The application context is kept so the singleton never holds on to an Activity that was
        // passed in.
        mContext = context.getApplicationContext();
        // TODO: maybe initialize this in background thread?
        SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        // The preferences are read synchronously on whatever thread first calls getInstance.
        mCoins = preferences.getInt(KEY_COINS, 0);
        initializeGifts(preferences.getString(KEY_GIFT_DEFINITIONS, DEFAULT_GIFTS), false);

        // VIDEO CHAT GIFTS
        initializeGifts(preferences.getString(KEY_VIDEO_CHAT_GIFT_DEFINITIONS, DEFAULT_VIDEO_CHAT_GIFTS), true);
    }

    /**
     * The listener runs after every successful response, even when context is null or "gifts" is
     * missing. A network error only logs and never calls the listener.
     */
    public static void initialize(Context context, final GiftInitializeListener listener) {
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.GET,
                "gift/list",
                null,
                new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject parsedJson, boolean cacheHit, boolean cacheSameFlag) {
                        if (context != null) {
                            GiftManager manager = GiftManager.getInstance(context);
                            if (parsedJson.has("totalUserCoins")) {
                                manager.setCoins(parsedJson.optInt("totalUserCoins", 0));
                            }
                            // optJSONArray returns null when "gifts" is missing or isn't an array.
                            // The cache and the in-memory list are then left as they were.
                            final JSONArray gifts = parsedJson.optJSONArray("gifts");
                            if (gifts != null) {
                                SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
                                // The same text is both cached and parsed, so after a restart the
                                // constructor rebuilds an identical list from preferences.
                                final String stringToCache = gifts.toString();
                                preferences.edit().putString(KEY_GIFT_DEFINITIONS, stringToCache).apply();
                                manager.initializeGifts(stringToCache, false);
                            }
                        }

                        if (listener != null) {
                            listener.onInitialize();
                        }
                    }
                },
                false,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Gift", String.valueOf(error));
                    }
                });
    }

    public List<GiftItem> getGifts() {
        return mGifts;
    }

    public List<GiftItem> getVideoChatGifts() {
        return mVideoChatGifts;
    }

    public int getCoins() {
        return mCoins;
    }

    /**
     * mCoins changes at once, and apply() writes it to disk asynchronously.
     */
    public void setCoins(int coins) {
        mCoins = coins;
        SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
        preferences.edit().putInt(KEY_COINS, mCoins).apply();
    }

    /**
     * Builds a new list on every call and swaps it into the field, so lists obtained earlier from
     * a getter keep their old contents. Null or empty JSON gives an empty list. A parse or build
     * failure stops the loop and keeps what was added: if the third of five objects fails, the
     * list holds two gifts.
     */
    private void initializeGifts(String giftJson, boolean isForVideoChat) {
        if (!isForVideoChat) {
            mGifts = new ArrayList<>();
            if (!TextUtils.isEmpty(giftJson)) {
                try {
                    final GiftItemBuilder giftItemBuilder = new GiftItemBuilder();
                    final JSONArray jsonArray = new JSONArray(giftJson);
                    for (int index = 0; index < jsonArray.length(); index++) {
                        final GiftItem item = giftItemBuilder.build(jsonArray.getJSONObject(index));
                        mGifts.add(item);
                    }
                } catch (Exception e) {

                }
            }
        } else {
            mVideoChatGifts = new ArrayList<GiftItem>();
            if (!TextUtils.isEmpty(giftJson)) {
                try {
                    final GiftItemBuilder giftItemBuilder = new GiftItemBuilder();
                    final JSONArray jsonArray = new JSONArray(giftJson);
                    for (int index = 0; index < jsonArray.length(); index++) {
                        final GiftItem item = giftItemBuilder.build(jsonArray.getJSONObject(index));
                        mVideoChatGifts.add(item);
                    }
                } catch (Exception e) {

                }
            }
        }

    }

    /**
     * Same flow as initialize, but for the video chat catalogue under its own cache key. It has no
     * completion listener, does not null-check context, and drops errors silently.
     */
    public static void initializeVideoChatGiftList(final Context context) {
        VolleyProxy.getDefaultVolleyProxy().sendVolleyRequestToServer(Request.Method.GET,
                "gift/videochat_list",
                null,
                new CustomJsonRequest.JsonRequestListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject parsedJson, boolean cacheHit, boolean cacheSameFlag) {
                        GiftManager manager = GiftManager.getInstance(context);
                        if (parsedJson.has("totalUserCoins")) {
                            manager.setCoins(parsedJson.optInt("totalUserCoins", 0));
                        }
                        final JSONArray gifts = parsedJson.optJSONArray("gifts");
                        if (gifts != null) {
                            SharedPreferences preferences = context.getSharedPreferences(SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
                            final String stringToCache = gifts.toString();
                            preferences.edit().putString(KEY_VIDEO_CHAT_GIFT_DEFINITIONS, stringToCache).apply();
                            manager.initializeGifts(stringToCache, true);
                        }
                    }
                },
                false,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }


    /**
     * Passed to initialize and called after a successful gift list response.
     */
    public interface GiftInitializeListener {
        void onInitialize();
    }
}
