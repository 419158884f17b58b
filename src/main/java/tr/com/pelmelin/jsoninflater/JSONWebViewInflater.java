/*
 * Inflates a WebView on top of the absolute-layout inflater. Construction and URL loading are run
 * through syncRunOnMainThread, and the code reads their results as soon as that call returns. When
 * app:onPageLoad is present, applyEvents enables JavaScript and installs a WebViewClient. That
 * client intercepts navigations whose URL matches app:eventUrlRegex and reports each one to the
 * event handler as an onPageLoad event.
 */
package tr.com.pelmelin.jsoninflater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import tr.com.pelmelin.jsoninflater.engine.JSONInflaterExecutors;

/**
 * JSONWebViewInflater
 */
public class JSONWebViewInflater extends JSONAbsoluteLayoutInflater {

    public static final String EVENT_ON_PAGE_LOADED = "onPageLoad";

    private static final String ATTR_URL = "app:url";
    private static final String ATTR_ON_PAGE_LOADED = "app:onPageLoad";
    private static final String ATTR_EVENT_URL_REGEX = "app:eventUrlRegex";

    @Override
    protected WebView newInstance(final Context context, final AttributeSet attributeSet, final int styleDef, JSONObject attributes) {
        // A one-element array lets the anonymous Runnable hand the created view back, since a
        // captured local variable must be final.
        final WebView[] webViews = new WebView[]{null};
        JSONInflaterExecutors.syncRunOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A styleDef of 0 means no default style, so the two-argument constructor is used.
                if (styleDef == 0) {
                    webViews[0] = new WebView(context, attributeSet);
                } else {
                    webViews[0] = new WebView(context, attributeSet, styleDef);
                }
            }
        });
        return webViews[0];
    }

    @Override
    protected void applyAttribute(Context context, final View view, String attrName, final String attrValue) throws JSONInflaterException {
        final WebView webView = (WebView) view;
        switch (attrName) {
            case ATTR_URL:
                JSONInflaterExecutors.syncRunOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(attrValue);
                    }
                });
                break;
            // Both values are read later by applyEvents when it builds the client, not by a
            // setter.
            case ATTR_EVENT_URL_REGEX:
            case ATTR_ON_PAGE_LOADED:
                //Intentionally Empty | MUST ignore the super applyAttribute
                break;
            default:
                super.applyAttribute(context, view, attrName, attrValue);
                break;
        }
    }

    @Override
    protected void applyEvents(final View view, final JSONObject attributes, final EventHandlerInternal eventHandler) {
        super.applyEvents(view, attributes, eventHandler);
        if (attributes.has(ATTR_ON_PAGE_LOADED)) {
            //Apply event listener for page load
            JSONInflaterExecutors.syncRunOnMainThread(new Runnable() {
                @Override
                public void run() {
                    WebView webView = (WebView) view;
                    // JavaScript is turned on whenever an onPageLoad handler is declared, whether
                    // or not a regex is given.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient() {
                        // The regex is read once, when the client is created.
                        private final String mUrlRegex = attributes.optString(ATTR_EVENT_URL_REGEX);

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                            // The request-based overload forwards to the string overload, so both
                            // callback forms go through the same matching.
                            return shouldOverrideUrlLoading(view, request.getUrl().toString());
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            if (url.matches(mUrlRegex)) {
                                // The event payload is the raw app:onPageLoad attribute value, not
                                // the URL.
                                eventHandler.onEvent(view, EVENT_ON_PAGE_LOADED, attributes.optString(ATTR_ON_PAGE_LOADED));
                                return true;
                            }
                            return false;
                        }
                    });
                }
            });
        }
    }
}
