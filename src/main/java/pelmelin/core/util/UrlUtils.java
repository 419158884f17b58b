/*
 * Sends an HTTP request through a Firebase Performance-instrumented connection and returns the
 * response body as a string. For any method other than GET, openUrlHelper sends a POST with a
 * multipart/form-data body built by encodePostBody. Both paths read the response with read and
 * then disconnect.
 */
package pelmelin.core.util;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UrlUtils {

    public static final String BASE_URL = "https://app.service.example/";

    /**
     * Non-GET methods are sent as POST, with the requested method added as a "method" form field
     * unless the caller already supplied one. This writes into the caller's map, so arguments must
     * be mutable and non-null. GET sends no body. Both timeouts are 10 seconds.
     */
    public static String openUrlHelper(final String url, final String httpMethod, final Map<String, String> arguments) throws IOException {
        HttpURLConnection connection;
        URL urlForConnection = new URL(url);
        connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(urlForConnection.openConnection());
        connection.setReadTimeout(10000);
        connection.setConnectTimeout(10000);
        try {
            if (!httpMethod.equals("GET")) {
                if (!arguments.containsKey("method")) {
                    arguments.put("method", httpMethod);
                }
                connection.setRequestMethod("POST");
                String boundary = "3i2ndDfv2rTHiSisAbouNdArYfORhtTPEefj3q2f";
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.connect();
                OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
                try {
                    // The opening delimiter is written here. Each part from encodePostBody ends with its
                    // own delimiter line; the last one is turned into the closing delimiter.
                    outputStream.write(("--" + boundary + "\r\n").getBytes());
                    String body = encodePostBody(arguments, boundary);
                    // The last part ends with "--boundary\r\n"; dropping its final two characters
                    // and appending "--\r\n" turns it into the closing "--boundary--\r\n". The map
                    // always holds at least the "method" entry here, so body is long enough to
                    // trim.
                    outputStream.write(body.substring(0, body.length() - 2).getBytes());
                    outputStream.write(("--" + "\r\n").getBytes());
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }
            }
            String result = read(connection.getInputStream());
            return result;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Each entry becomes a part header, a blank line, the value and a trailing delimiter line; the
     * caller writes the opening delimiter. A null map gives "", and the map's iteration order sets
     * the part order.
     */
    public static String encodePostBody(Map<String, String> parameters, String boundary) {
        if (parameters == null) return "";
        StringBuilder buffer = new StringBuilder();
        for (String key : parameters.keySet()) {
            String value = parameters.get(key);
            buffer.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n\r\n");
            buffer.append(value).append("\r\n");
            buffer.append("--").append(boundary).append("\r\n");
        }
        return buffer.toString();
    }

    /**
     * Reads 1024-char chunks until read returns -1 at the end of the stream, decoding with the
     * platform default charset.
     */
    private static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        char[] buff = new char[1024];
        int read = r.read(buff);
        while (read > 0) {
            sb.append(buff, 0, read);
            read = r.read(buff);
        }
        in.close();
        r.close();
        return sb.toString();
    }
}
