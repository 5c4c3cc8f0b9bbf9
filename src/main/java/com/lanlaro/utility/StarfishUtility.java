/*
 * Gathers static helpers that screens call on their own: a connectivity test, US-style money
 * formatting, a parser that turns the get_user_data JSON reply into UserData objects, a device
 * location fix, and an AsyncTask that reports a view to the server. The location helpers share
 * static state. checkLocationAccess fills the manager and the provider flags, getLocation reads
 * them, registers the shared listener and sets mLocation, and stopUsingGPS unregisters that
 * listener, so they must be called in that order. The parser and the formatter keep no state
 * between calls.
 */
package com.lanlaro.utility;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.lanlaro.model.Branch;
import com.lanlaro.model.UserData;
import com.lanlaro.model.UserImage;
import com.lanlaro.model.UserPaymentMethod;
import com.lanlaro.parser.JsonParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shared helpers: network check, price formatting, the get_user_data parser, the device
 * location for directions, and the fire-and-forget view counter.
 */
public class StarfishUtility {

    /**
     * Log tag used by ViewCount; getSimpleName gives the bare class name without the package.
     */
    private static final String TAG = StarfishUtility.class.getSimpleName();

    /** Minimum time (ms) and distance (m) between location updates. */
    private static final long MIN_TIME_BW_UPDATES = 60000;
    /**
     * Passed with MIN_TIME_BW_UPDATES to both requestLocationUpdates calls in getLocation to
     * throttle how often the listener is told of new fixes.
     */
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    /** The latest known device location; read only after getLocation returns true. */
    public static Location mLocation;

    /**
     * Set only by checkLocationAccess. getLocation dereferences it without a check, so
     * checkLocationAccess must run first, while stopUsingGPS tolerates null.
     */
    private static LocationManager locationManager;
    /**
     * These flags are snapshots taken when checkLocationAccess runs. A provider the user turns on
     * or off later is not noticed until that method runs again.
     */
    private static boolean isGPSEnabled;
    private static boolean isNetworkEnabled;

    /**
     * One shared listener instance, so the single removeUpdates call in stopUsingGPS cancels the
     * requests getLocation made for both providers.
     */
    private static final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Overwrites mLocation with whichever provider reports last, so after the first update
            // the GPS-over-network preference applied in getLocation no longer holds.
            mLocation = location;
        }

        // Provider changes are ignored here; the enabled flags are only refreshed by
        // checkLocationAccess.
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * True when a network connection is up.
     */
    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active. The null check turns that
        // case into false rather than an exception.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Two decimals with a thousands comma, e.g. 1234.5 gives "1,234.50".
     */
    public static String DecimalCommaFormatter(double value) {
        // Locale.US fixes the grouping comma and the decimal point whatever the device locale is.
        // The 0 before the point keeps a leading zero and the two trailing 0s pad, so 0.5 gives
        // "0.50" and -1234567.891 gives "-1,234,567.89".
        DecimalFormat formatter = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US));
        return formatter.format(value);
    }

    /**
     * Parses the get_user_data response, {"success":{"user_data":[...]}}, into one UserData per
     * element, each with non-null image, branch and payment-method lists. On a JSON error the
     * users parsed so far are returned.
     */
    public static ArrayList<UserData> readuserinfo(String jsonStr) {
        // Filled as users are parsed and returned even when parsing fails, so a caller cannot tell
        // a malformed reply from one with no users.
        ArrayList<UserData> userDataList = new ArrayList<UserData>();

        try {
            JSONObject jObj = new JSONObject(jsonStr);
            // Throws when success is missing or is not an object, as in a reply reporting an
            // error. The catch then returns the empty list.
            JSONArray userArray = jObj.getJSONObject("success").getJSONArray("user_data");

            int numOfUser = userArray.length();
            for (int userIndex = 0; userIndex < numOfUser; userIndex++) {
                JSONObject thisUser = userArray.getJSONObject(userIndex);
                UserData userData = new UserData();

                // optString yields an empty string for a missing key and the text form of a
                // number, so "latitude": 23.8 becomes "23.8". Every field is stored as a String,
                // and absent fields never stop the parse.
                userData.setUserId(thisUser.optString("user_id"));
                userData.setUserName(thisUser.optString("user_name"));
                userData.setUserAddress(thisUser.optString("user_address"));
                userData.setUserPhone(thisUser.optString("user_phone"));
                userData.setUserWebsite(thisUser.optString("user_website"));
                userData.setEmailAddress(thisUser.optString("email_address"));
                userData.setLatitude(thisUser.optString("latitude"));
                userData.setLongitude(thisUser.optString("longitude"));
                userData.setFbProfileUrl(thisUser.optString("fb_profile_url"));
                userData.setTwitterProfileUrl(thisUser.optString("twitter_profile_url"));
                userData.setVideoUrl(thisUser.optString("video_url"));
                userData.setReserveUrl(thisUser.optString("reserve_url"));
                userData.setIsFoodShop(thisUser.optString("is_food"));
                userData.setOpeningTime(thisUser.optString("opening_time"));
                userData.setClosingTime(thisUser.optString("closing_time"));
                userData.setAlterPhone(thisUser.optString("alternative_phone"));
                userData.setDeliveryMethod(thisUser.optString("delivery_method"));
                userData.setMerchantbKashWallet(thisUser.optString("bKash_wallet_number"));
                userData.setDeliveryPricetype(thisUser.optString("delivery_pricetype"));
                userData.setDeliveryPrice(thisUser.optString("delivery_price"));
                userData.setFlatRatePrice(thisUser.optString("flat_rate_price"));
                userData.setFirstXQuantityRate(thisUser.optString("first_x_quantity_rate"));
                userData.setExtraRatePerQuantity(thisUser.optString("extra_rate_per_quantity"));
                userData.setExtraRateForEveryOtherX(thisUser.optString("extra_rate_for_every_other_x"));
                userData.setPaymentMethod(thisUser.optString("payment_method"));
                userData.setTaxPercentage(thisUser.optString("tax_percentage"));
                userData.setPostSplashImageUrl(thisUser.optString("post_splash_image_url"));
                userData.setCurrency(thisUser.optString("currency"));
                userData.setPaypalCurrency(thisUser.optString("paypal_currency"));
                userData.setAddToCartMessage(thisUser.optString("add_to_cart_message"));
                userData.setTaxTitle(thisUser.optString("tax_title"));
                userData.setTermsAndConditionsMessage(thisUser.optString("terms_and_conditions_message"));
                userData.setAddToCart(thisUser.optString("add_to_cart"));
                userData.setEmailMessage(thisUser.optString("email_message"));
                userData.setSuccessfulPaymentEmailMessage(thisUser.optString("successful_payment_email_message"));
                userData.setPaypalApiKey(thisUser.optString("paypal_api_key"));

                List<UserImage> imageList = new ArrayList<UserImage>();
                // Unlike the fields above, the images, branches and payment_methods arrays are
                // required. If one is absent, getJSONArray throws; this drops the current user and
                // every later one, while keeping the users already added.
                JSONArray imageArray = thisUser.getJSONArray("images");
                for (int imageIndex = 0; imageIndex < imageArray.length(); imageIndex++) {
                    JSONObject thisImage = imageArray.getJSONObject(imageIndex);
                    imageList.add(new UserImage(thisImage.optString("image_id"), thisImage.optString("image_url")));
                }
                userData.setImageList(imageList);

                JSONArray branchArray = thisUser.getJSONArray("branches");
                // The array is serialised back to text because Branch.parseBranchList takes a JSON
                // string; the branch parsing itself happens there.
                userData.setBranchList(Branch.parseBranchList(branchArray.toString()));

                List<UserPaymentMethod> methodList = new ArrayList<UserPaymentMethod>();
                JSONArray methodArray = thisUser.getJSONArray("payment_methods");
                for (int methodIndex = 0; methodIndex < methodArray.length(); methodIndex++) {
                    JSONObject thisMethod = methodArray.getJSONObject(methodIndex);
                    // An entry missing its id or name gets an empty string for it rather than
                    // being skipped.
                    methodList.add(new UserPaymentMethod(thisMethod.optString("id"), thisMethod.optString("name")));
                }
                userData.setUserPaymentMethodList(methodList);

                // Added only after all three lists are set, so no returned UserData has a null
                // list.
                userDataList.add(userData);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userDataList;
    }

    /**
     * Gets the location service and notes which providers (GPS, network) are enabled. Call
     * before getLocation.
     */
    public static void checkLocationAccess(Context context) {
        // Must run before getLocation, which uses the three fields set here. Calling it again
        // refreshes the provider flags.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Starts updates from the enabled providers and takes their last known location, GPS
     * preferred over network. True when mLocation holds a location. Call on a thread with a
     * Looper (the UI thread).
     */
    public static boolean getLocation() {
        // The network provider is read first and GPS second, so that when both have a last known
        // fix the GPS one overwrites the network one.
        if (isNetworkEnabled) {
            // Updates are requested even when a last known location exists, so the listener keeps
            // refreshing mLocation until stopUsingGPS. requestLocationUpdates needs a Looper on
            // the calling thread.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (networkLocation != null) {
                mLocation = networkLocation;
            }
        }
        if (isGPSEnabled) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, locationListener);
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (gpsLocation != null) {
                mLocation = gpsLocation;
            }
        }
        // mLocation is static and never cleared. If both last known locations are null, this still
        // returns true when an earlier call or listener update left a value, and that location may
        // be old.
        return mLocation != null;
    }

    /**
     * Stops the location updates started by getLocation.
     */
    public static void stopUsingGPS() {
        // Covers the case where checkLocationAccess never ran, so stopUsingGPS can be called
        // unconditionally when a screen closes.
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    /**
     * Tells the server that a category, product, news item or offer was opened: a GET of
     * rest.php?method=<method>&<idParam>=<id>&application_code=1000. The answer is only logged.
     */
    public static class ViewCount extends AsyncTask<Void, Void, Void> {

        /**
         * All four values are fixed at construction. Running the task with execute() sends one
         * request from a background thread.
         */
        private JsonParser jsonParser;
        private String method;
        private String idParam;
        private String id;

        public ViewCount(JsonParser jsonParser, String method, String idParam, String id) {
            this.jsonParser = jsonParser;
            this.method = method;
            this.idParam = idParam;
            this.id = id;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = "http://api.example/mobile_api/rest.php";

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("method", method));
            // idParam names the query key, so one task class serves every kind of item by varying
            // the key and the value.
            param.add(new BasicNameValuePair(idParam, id));
            param.add(new BasicNameValuePair("application_code", "1000"));

            // Runs off the UI thread, where Android allows blocking network calls. Only the status
            // is kept and the response body is ignored.
            int status = jsonParser.retrieveGETResponse(url, param).getStatus();
            Log.d(TAG, method + " " + idParam + "=" + id + " -> " + status);

            return null;
        }
    }
}
