package com.lanlaro.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.lanlaro.model.ServerResponse;
import com.lanlaro.parser.JsonParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the device's push registration id with the shop server.
 */
public final class ServerUtilities {

    private static final String TAG = ServerUtilities.class.getSimpleName();

    /**
     * All calls go to this one endpoint, with the action named by the method parameter.
     */
    private static final String SERVER_URL = "http://api.example/mobile_api/rest.php";

    /** Broadcast the splash screen listens for, with the text in EXTRA_MESSAGE. */
    private static final String DISPLAY_MESSAGE_ACTION = "com.app.starfish.DISPLAY_MESSAGE";
    private static final String EXTRA_MESSAGE = "message";

    /**
     * Only static helpers, so it is never instantiated.
     */
    private ServerUtilities() {
    }

    /**
     * Sends register_device with the application code, IMEI and registration id. On success
     * marks the device registered on the server. Either way the outcome is broadcast for display.
     * Blocks; call off the UI thread.
     */
    public static boolean register(Context context, String appCode, String imei, String regId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("method", "register_device"));
        params.add(new BasicNameValuePair("application_code", appCode));
        params.add(new BasicNameValuePair("imei", imei));
        params.add(new BasicNameValuePair("reg_id", regId));

        ServerResponse response = new JsonParser().retrieveGETResponse(SERVER_URL, params);
        // Only HTTP 200 counts as registered; the body is not looked at.
        boolean registered = response.getStatus() == 200;
        Log.d(TAG, "register_device -> " + response.getStatus());

        String message;
        if (registered) {
            // Set only on success, so a failure leaves the stored flag as it was.
            GCMRegistrar.setRegisteredOnServer(context, true);
            message = "Device registered on server";
        } else {
            message = "Could not register device on server (status " + response.getStatus() + ")";
        }
        // Broadcast in both cases, so a listener sees failures too.
        displayMessage(context, message);

        return registered;
    }

    private static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // An ordinary broadcast, delivered to every receiver registered for
        // DISPLAY_MESSAGE_ACTION.
        context.sendBroadcast(intent);
    }
}
