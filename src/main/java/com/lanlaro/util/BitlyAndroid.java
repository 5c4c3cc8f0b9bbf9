package com.lanlaro.util;

import com.lanlaro.lazylist.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Shortens links with the Bit.ly v3 API, asking for the plain-text answer.
 */
public class BitlyAndroid {

    private static final int TIMEOUT_MILLIS = 20000;

    private String login;
    private String apiKey;

    public BitlyAndroid(String login, String apiKey) {
        this.login = login;
        this.apiKey = apiKey;
    }

    /**
     * Returns the short link for longUrl. Throws when the call fails or the answer is not 200.
     * The share dialogs ask on the UI thread, where Android refuses network calls, so the request
     * runs on a thread of its own and the caller waits for its answer.
     */
    public String getShortUrl(final String longUrl) throws Exception {
        FutureTask<String> request = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return shorten(longUrl);
            }
        });
        // Each call starts its own thread. get() blocks the caller until shorten returns or
        // throws, which each 20 s timeout bounds.
        new Thread(request).start();
        try {
            return request.get();
        } catch (ExecutionException e) {
            // Rethrows shorten's own exception so callers see it instead of the ExecutionException
            // wrapper.
            throw (Exception) e.getCause();
        }
    }

    private String shorten(String longUrl) throws Exception {
        // Each value is URL-encoded so that a longUrl holding & or ? stays a single parameter.
        String url = "http://api.bit.ly/v3/shorten?login=" + URLEncoder.encode(login, "UTF-8")
                + "&apiKey=" + URLEncoder.encode(apiKey, "UTF-8")
                + "&longUrl=" + URLEncoder.encode(longUrl, "UTF-8")
                + "&format=txt";

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);

            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("bit.ly answered HTTP " + status);
            }

            InputStream is = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            Utils.CopyStream(is, bytes);
            is.close();

            // With format=txt the 200 body is the short link alone. trim drops the trailing
            // newline.
            return bytes.toString("UTF-8").trim();
        } finally {
            conn.disconnect();
        }
    }
}
