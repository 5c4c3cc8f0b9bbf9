package com.lanlaro.parser;

import android.util.Log;

import com.lanlaro.lazylist.Utils;
import com.lanlaro.model.ServerResponse;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

/**
 * Calls the shop server and parses the body into a JSONObject. Goes through HttpURLConnection,
 * so the JVM's proxy settings apply. Never returns null and throws nothing: a timeout gives
 * status 408, any other network error gives 503 and a body that is not a JSON object gives 500,
 * each with no object. Must be called off the UI thread.
 */
public class JsonParser {

    private static final String TAG = JsonParser.class.getSimpleName();

    private static final int TIMEOUT_MILLIS = 20000;
    private static final int STATUS_TIMEOUT = 408;
    private static final int STATUS_BAD_BODY = 500;
    private static final int STATUS_NETWORK_ERROR = 503;

    public JsonParser() {
        super();
    }

    /**
     * GET; params are appended as the query, or null when the url already holds it.
     */
    public ServerResponse retrieveGETResponse(String url, List<NameValuePair> params) {
        if (params != null) {
            // An empty list still appends a bare "?", because format returns "" for it.
            url = url + "?" + URLEncodedUtils.format(params, "UTF-8");
        }
        return request(url, "GET", null);
    }

    /**
     * POST of a JSON text body; the url already holds the method and application code.
     */
    public ServerResponse retrievePostResponse(String url, String body) {
        return request(url, "POST", body);
    }

    private ServerResponse request(String url, String method, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod(method);
            conn.setRequestProperty("Accept", "application/json");

            if (body != null) {
                // Fixed-length streaming needs the UTF-8 byte count, not the character count. For
                // example, "é" is one char but two bytes.
                byte[] bytes = body.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream os = conn.getOutputStream();
                os.write(bytes);
                os.close();
            }

            // Only 200 counts as success. Any other status, 204 included, is returned as it is
            // with no object, and its body is never read.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, method + " " + url + " -> HTTP " + status);
                return new ServerResponse(status, null);
            }

            String text = readBody(conn.getInputStream());
            // new JSONObject throws JSONException for an array, empty text or non-JSON, and that
            // gives status 500.
            return new ServerResponse(status, new JSONObject(text));

        } catch (SocketTimeoutException e) {
            Log.e(TAG, method + " " + url + " timed out");
            return new ServerResponse(STATUS_TIMEOUT, null);
        } catch (IOException e) {
            Log.e(TAG, method + " " + url + " failed: " + e);
            return new ServerResponse(STATUS_NETWORK_ERROR, null);
        } catch (JSONException e) {
            Log.e(TAG, method + " " + url + " gave a body that is not a JSON object");
            return new ServerResponse(STATUS_BAD_BODY, null);
        } finally {
            // conn stays null when new URL or openConnection throws. A malformed url is a
            // MalformedURLException, an IOException, so it gives 503.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The stream is closed even if copying fails. The body is decoded as UTF-8 whatever charset
     * the server names.
     */
    private static String readBody(InputStream is) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            Utils.CopyStream(is, bytes);
        } finally {
            is.close();
        }
        return bytes.toString("UTF-8");
    }
}
