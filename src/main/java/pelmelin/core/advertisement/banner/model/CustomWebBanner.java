/*
 * Shows a banner by loading a URL into a WebView, using the placement id as the base URL. The
 * constructor keeps that URL, with advertising id, user id and screen width added as query
 * parameters, only when showing the ad is wanted. load() then either builds the WebView and
 * reports success after 500 ms, or reports an error after 500 ms when no URL was kept. Links
 * tapped in the page are logged as a click and opened through an ACTION_VIEW intent.
 */
package pelmelin.core.advertisement.banner.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pelmelin.core.adconfig.banner.BannerAdProviderType;
import pelmelin.core.adconfig.banner.metadata.BannerMetadata;
import pelmelin.core.app.VLCoreApplication;
import pelmelin.core.util.ContextUtils;

public class CustomWebBanner extends VLBanner {
    private String url;
    private Context context;
    private WebView mWebView;

    public CustomWebBanner(Context context, BannerMetadata metadata, VLBannerListener listener) {
        super(metadata.placementId, listener);
        this.context = context;
        // An empty package name always loads; otherwise the ad is skipped when the named app is
        // already installed, which leaves url null.
        boolean shouldLoadAd = TextUtils.isEmpty(metadata.applicationPackage) || !ContextUtils.isPackageInstalled(metadata.applicationPackage);
        if (shouldLoadAd) {
            this.url = addUserParamsToUrl(metadata.placementId, context);
        }
    }

    /**
     * Advertising id and user id are added only when non-null, while width is always added in dp;
     * for example, 1080 px at density 2.625 gives width=411.
     */
    private String addUserParamsToUrl(String url, Context context) {
        String userId = VLCoreApplication.getInstance().getSessionSharedPreferencesManager().getUserId();
        String googleAdvertisingId = VLCoreApplication.getInstance().getGoogleAdvertisingId();
        if (googleAdvertisingId != null) {
            url = addParameterToken(url) + "google_ads_id=" + googleAdvertisingId;
        }
        if (userId != null) {
            url = addParameterToken(url) + "user_id=" + userId;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        url = addParameterToken(url) + "width=" + (int)(metrics.widthPixels / metrics.density);
        return url;
    }

    private String addParameterToken(String url) {
        // The first parameter opens the query with ?, and later ones join it with &.
        if (!url.contains("?")) {
            url += "?";
        } else {
            url += "&";
        }
        return url;
    }

    @Override
    protected void render(ViewGroup container) {
        container.addView(mWebView);
    }

    @Override
    public void destroy() {
        // mWebView is still null if load() never ran or found no URL; the view is detached from
        // its parent before being destroyed.
        if (mWebView != null) {
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
        }
    }

    @Override
    protected BannerAdProviderType getProvider() {
        return BannerAdProviderType.WEB;
    }

    @Override
    public void load() {
        final Handler handler = new Handler();
        if (TextUtils.isEmpty(url)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onError();
                }
            }, 500);
        } else {
            mWebView = new WebView(context);
            WebSettings settings = mWebView.getSettings();
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            settings.setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebBannerClient());

            Log.d("VLBanner", "Loading Ad " + getClass().getSimpleName() + "@" + hashCode());
            mWebView.loadUrl(url);
            // Success is reported on a fixed delay, not on a page-load callback.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAdLoaded();
                }
            }, 500);
        }
    }


    private class WebBannerClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            logClick();
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(i);
            // Returning true keeps the WebView from following the link itself.
            return true;
        }

    }


    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }
}
