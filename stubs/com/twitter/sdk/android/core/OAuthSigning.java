// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core, not served): OAuth Echo headers, signed
// with OAuth 1.0a HMAC-SHA1 (RFC 5849).
package com.twitter.sdk.android.core;

import android.net.Uri;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthSigning {

    private static final String VERIFY_CREDENTIALS_URL = "https://api.twitter.com/1.1/account/verify_credentials.json";

    private final TwitterAuthConfig config;
    private final TwitterAuthToken token;

    /**
     * A null config or token is stored as given in this stub and fails only when headers are
     * built, whereas Twitter Kit's constructor rejects null arguments at once.
     */
    public OAuthSigning(TwitterAuthConfig config, TwitterAuthToken token) {
        this.config = config;
        this.token = token;
    }

    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials() {
        return getOAuthEchoHeaders("GET", VERIFY_CREDENTIALS_URL, null);
    }

    public Map<String, String> getOAuthEchoHeaders(String method, String url, Map<String, String> postParams) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Service-Provider", url);
        headers.put("X-Verify-Credentials-Authorization", authorization(method, url, postParams));
        return headers;
    }

    private String authorization(String method, String url, Map<String, String> postParams) {
        Map<String, String> oauth = new TreeMap<>();
        oauth.put("oauth_consumer_key", config.consumerKey);
        oauth.put("oauth_nonce", UUID.randomUUID().toString().replace("-", ""));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauth.put("oauth_token", token.token);
        oauth.put("oauth_version", "1.0");

        // Signed parameters: oauth values, query values and form values, encoded and sorted.
        Map<String, String> signed = new TreeMap<>();
        Uri uri = Uri.parse(url);
        for (String name : uri.getQueryParameterNames()) {
            signed.put(encode(name), encode(uri.getQueryParameter(name)));
        }
        if (postParams != null) {
            for (Map.Entry<String, String> e : postParams.entrySet()) {
                signed.put(encode(e.getKey()), encode(e.getValue()));
            }
        }
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            signed.put(encode(e.getKey()), encode(e.getValue()));
        }
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            params.append(params.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String baseUrl = uri.buildUpon().clearQuery().fragment(null).build().toString();
        String base = method.toUpperCase() + "&" + encode(baseUrl) + "&" + encode(params.toString());
        String key = encode(config.consumerSecret) + "&" + encode(token.secret);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            oauth.put("oauth_signature", Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP));
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }

        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            header.append(header.length() == 6 ? "" : ", ").append(encode(e.getKey())).append("=\"")
                    .append(encode(e.getValue())).append('"');
        }
        return header.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8")
                    .replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
