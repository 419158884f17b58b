/*
 * Shows an Instagram OAuth login page in a WebView inside a dialog and reports the authorization
 * code from the callback URL. onCreate builds a hidden WebView, loads the start URL, clears all
 * WebView cookies and wires up back-key and dismiss handling. OAuthWebViewClient then filters
 * every navigation. The callback URL ends the flow, retry URLs reload the start URL, allowed
 * prefixes load normally and anything else dismisses the dialog with a cancel. A spinner covers
 * each page load, after which the WebView is shown and the window resized.
 */
package pelmelin.core.verification.instagram;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import pelmelin.core.R;
import pelmelin.core.verification.AuthenticationResultListener;

public class InstagramLoginDialog extends Dialog {
	/**
	 * Window width and height in dp; onPageFinished multiplies them by the screen density.
	 */
	private static final float[] DIMENSIONS = { 340 , 243 };

	private final Context mContext;
	private final AuthenticationResultListener mListener;
	private final String mUrl;
	private final String mCallbackUrl;

	private ProgressDialog mSpinner;
	private WebView mWebView;

	/**
	 * Static, so shared by every instance: true from the end of onCreate until a dismiss, and read
	 * by InstagramVerifier to avoid opening a second dialog.
	 */
	public static boolean alive = false;

	/**
	 * Prefixes that may load normally, compared with http and https treated alike.
	 */
	private static String[] allowedList = new String[] {
		"https://www.instagram.com/accounts/login/",
		"https://www.instagram.com/oauth/authorize/",
		"https://www.instagram.com/accounts/password/reset/",
		"https://www.instagram.com/integrity/checkpoint",
		"https://www.instagram.com/accounts/onetap/",
		"https://www.instagram.com/terms/accept/",
		"https://l.instagram.com/",
	};

	/**
	 * Prefixes that send the WebView back to the start URL instead of loading.
	 */
	private static String[] retryList = new String[] {
		"https://www.instagram.com/accounts/password/reset/done/",
	};

	private static String[] absoluteRetryList = new String[] {
		"https://www.instagram.com/",
	};

	public InstagramLoginDialog(Context context, String url, String callbackUrl, AuthenticationResultListener listener) {
		super(context);
		mContext = context;
		mUrl = url;
		mListener = listener;
		mCallbackUrl = callbackUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));

		setCanceledOnTouchOutside(false);

		RelativeLayout mContent = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage(getContext().getString(R.string.connecting_to_instagram));

		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new OAuthWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Kept hidden until onPageFinished makes it visible, so only the spinner shows while a
		// page loads.
		mWebView.setVisibility(View.GONE);

		ViewGroup.LayoutParams childParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		AbsoluteLayout.LayoutParams absoluteLayoutParams = new AbsoluteLayout.LayoutParams(childParams);
		
		mContent.addView(mWebView, absoluteLayoutParams);

		mWebView.loadUrl(mUrl);

		setContentView(mContent, layoutParams);

		// Clears every WebView cookie, so the login page sees no earlier session; before API 21
		// the older CookieSyncManager calls are used.
		if (Build.VERSION.SDK_INT < 21) {
			CookieSyncManager.createInstance(getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
		} else {
			CookieManager.getInstance().removeAllCookies(null);
			CookieManager.getInstance().flush();
		}

		setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Reports a cancel when the back key is released; returning false leaves the
				// dialog's normal back handling in place.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					mListener.onCancel();
					return false;
				}
				return false;
			}
		});

		// Runs on every dismissal path (callback, unlisted URL, load error, back key), so the
		// alive flag is reset and the WebView destroyed each time.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				alive = false;
				if (mSpinner != null && mSpinner.isShowing()) {
					mSpinner.dismiss();
				}
				if (mWebView != null) {
					mWebView.stopLoading();
					mWebView.destroy();
				}
			}
		});

		alive = true;
	}

	/**
	 * True when the context is not null and is either not an Activity or an Activity that is not
	 * finishing; the page callbacks skip UI work otherwise.
	 */
	private boolean isAvailable() {
		if (mContext != null && (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing())) {
			return true;
		}
		return false;
	}

	private boolean startsWithIgnoreHttpProtocol(String url, String prefix) {
		String httpsUrl = url.replaceFirst("http://", "https://");
		String httpsPrefix = prefix.replaceFirst("http://", "https://");
		return httpsUrl.startsWith(httpsPrefix);
	}

	private boolean equalsIgnoreHttpProtocol(String url, String other) {
		String httpsUrl = url.replaceFirst("http://", "https://");
		String httpsOther = other.replaceFirst("http://", "https://");
		return httpsUrl.equals(httpsOther);
	}

	private class OAuthWebViewClient extends WebViewClient {
		/**
		 * Set once the callback URL is handled; every later navigation is then swallowed without
		 * reaching the listener.
		 */
		private boolean mIsResultHandled = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			if (mIsResultHandled) {
				return true;
			}
			// The callback is checked first. For ".../cb?code=abc#_" the "code" query parameter
			// "abc" is passed on; without a code the login counts as a cancel.
			if (startsWithIgnoreHttpProtocol(url, mCallbackUrl)) {
				String code = Uri.parse(url).getQueryParameter("code");
				if (code != null) {
					mListener.onComplete(code);
				} else {
					mListener.onCancel();
				}
				webView.stopLoading();
				dismiss();
				mIsResultHandled = true;
				return true;
			}
			for (String whitelisted : retryList) {
				if (startsWithIgnoreHttpProtocol(url, whitelisted)) {
					webView.loadUrl(mUrl);
					return true;
				}
			}
			for (String whitelisted : absoluteRetryList) {
				if (equalsIgnoreHttpProtocol(url, whitelisted)) {
					webView.loadUrl(mUrl);
					return true;
				}
			}
			// Cleared by the first allowed prefix that matches the URL.
			boolean notWhitelisted = true;
			for (String whitelisted : allowedList) {
				if (startsWithIgnoreHttpProtocol(url, whitelisted)) {
					notWhitelisted = false;
					break;
				}
			}
			// Here the dialog is dismissed before the cancel is reported, the reverse of the
			// callback branch.
			if (notWhitelisted) {
				dismiss();
				mListener.onCancel();
				return true;
			}
			// Returning false lets the WebView load the allowed URL itself.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error is reported with the WebView's description and closes the dialog.
			mListener.onError(description);
			dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (!isAvailable()) {
				return;
			}
			// Each page start shows the spinner again and hides the WebView.
			mSpinner.show();
			mWebView.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (!isAvailable()) {
				return;
			}
			try {
				mSpinner.dismiss();

				// The password reset page gets a fixed taller window. At density 2 the width is
				// min(680, widthPixels) and the height is (int)(243*2.5*2+0.5) = 1215, capped at
				// heightPixels. This check is https-only, unlike the URL filters above.
				if (url.startsWith("https://www.instagram.com/accounts/password/reset/")) {
					DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
					int fourFifthWidth = Math.min((int) ((DIMENSIONS[0] * metrics.density)+ 0.5f), metrics.widthPixels);
					int heightSpin = (int) ((DIMENSIONS[1] * 2.5 * metrics.density) + 0.5);
					getWindow().setLayout(fourFifthWidth, Math.min(heightSpin, metrics.heightPixels));
				} else {
					DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
					int fourFifthWidth = Math.min((int) ((DIMENSIONS[0] * metrics.density)+ 0.5f), metrics.widthPixels);
					getWindow().setLayout(fourFifthWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				
				mWebView.setVisibility(View.VISIBLE);
			} catch (Exception ignored) {
				// Layout failures are ignored
			}
		}
	}
}
