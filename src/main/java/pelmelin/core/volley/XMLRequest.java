/*
 * A Volley request whose successful result is an XmlPullParser set over the raw response bytes.
 * The caller's listener receives the parser before any parsing step has run, and must move it
 * through the document itself. The static sendRequest builds the request and queues it through the
 * application with the given tag.
 */
package pelmelin.core.volley;

import android.util.Log;
import android.util.Xml;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.ByteArrayInputStream;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import pelmelin.core.app.VLCoreApplication;

public class XMLRequest extends Request<XmlPullParser> {

    private Map<String, String> mParams;
    private XMLRequestListener mListener;

    protected XMLRequest(int method, String url, Map<String, String> params, XMLRequestListener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
        mParams = params;
    }

    @Override
    protected Response<XmlPullParser> parseNetworkResponse(NetworkResponse response) {
        try {
            // This String is built only for the debug log, and the parser below reads the original
            // bytes.
            String xml = new String(response.data);
            Log.d("XMLPullParser", xml);

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser work out the charset from the XML itself.
            parser.setInput(new ByteArrayInputStream(response.data), null);

            // A null cache entry means Volley does not cache this response.
            return Response.success(parser, null);
        } catch (XmlPullParserException e) {
            return Response.error(new VolleyError(e));
        }
    }

    @Override
    protected void deliverResponse(XmlPullParser response) {
        mListener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley uses these params as the form body for POST or PUT requests.
        return mParams;
    }

    public interface XMLRequestListener {
        void onResponse(XmlPullParser xpp);
    }

    public static void sendRequest(int method, String url, Map<String, String> params, XMLRequestListener listener, Response.ErrorListener errorListener, String volleyTag) {
        XMLRequest xmlRequest = new XMLRequest(method, url, params, listener, errorListener);
        VLCoreApplication.getInstance().addToRequestQueue(xmlRequest, volleyTag);
    }
}
