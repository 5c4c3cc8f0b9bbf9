/*
 * Shows the splash screen while the device registers for push messages and the user data and
 * post-splash image are prepared, then opens PSIActivity. onCreate stores the device id, starts
 * GCM registration and, after a two-second pause on a timer thread, calls tryToRetrieveFromCloud.
 * When online, GetUserData fetches the user data, stores it in the local database and loads the
 * splash image, starting the fetch again until three attempts fail and then using stored data.
 * When offline, stored data is used directly. The shared fields attempt and status carry outcomes
 * from the background work to onPostExecute, which picks the next screen.
 */
package com.lanlaro.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gcm.GCMRegistrar;
import com.lanlaro.R;
import com.lanlaro.database.DataBase;
import com.lanlaro.gcm.ServerUtilities;
import com.lanlaro.lazylist.FileCache;
import com.lanlaro.lazylist.ImageLoader;
import com.lanlaro.lazylist.Utils;
import com.lanlaro.logger.Logger;
import com.lanlaro.model.ServerResponse;
import com.lanlaro.model.UserData;
import com.lanlaro.parser.JsonParser;
import com.lanlaro.util.Comman;
import com.lanlaro.util.WakeLocker;
import com.lanlaro.utility.Constant;
import com.lanlaro.utility.StarfishApplication;
import com.lanlaro.utility.StarfishUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SplashActivity extends Activity {

    ImageLoader imageLoader;
    JsonParser jsonParser;
    private ProgressDialog pDialog;
    StarfishApplication appInstance;
    AsyncTask<Void, Void, Void> mRegisterTask;
    /**
     * Counts failed fetches since the last online start. tryToRetrieveFromCloud resets it to 0,
     * and onPostExecute stops retrying once it reaches 3.
     */
    int attempt = 0;
    /**
     * Holds the latest outcome as a Constant status code. GetUserData writes user-data codes and
     * loadSplashImage then overwrites them with image codes, so onPostExecute sees whichever was
     * written last.
     */
    private int status = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
        setContentView(R.layout.activity_splash);
        pDialog = Comman.createProgressDialog(this);
        pDialog.show();
        appInstance = (StarfishApplication) getApplication();
        // The device id is read only while the application object has none, and is then kept there
        // for the rest of the process.
        if (appInstance.getDeviceIMEI() == null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            appInstance.setDeviceIMEI(imei);
        }
        newgetGCMDeviceID();
        imageLoader = new ImageLoader(this);
        jsonParser = new JsonParser();

        // The pause runs on a separate thread so the splash layout and progress dialog stay
        // responsive on the UI thread.
        Thread timer = new Thread() {
            public void run() {
                try {
                    Logger.logger("start sleeping " + System.currentTimeMillis());
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Because this is in the finally block, loading starts even if the pause is
                    // interrupted.
                    tryToRetrieveFromCloud(SplashActivity.this);
                }
            }
        };
        timer.start();
    }

    /**
     * getting GCM registration id and device id
     */
    private void newgetGCMDeviceID() {

        // Both GCM setup and the receiver registration happen only with a connection. Otherwise
        // the receiver is never registered, which is why onDestroy wraps unregisterReceiver in a
        // try block.
        if (StarfishUtility.hasInternet(SplashActivity.this)) {
            GCMRegistrar.checkDevice(this);
            GCMRegistrar.checkManifest(this);
            // While this screen exists, the receiver shows each display-message broadcast as a
            // toast.
            registerReceiver(mHandleMessageReceiver, new IntentFilter(
                    "com.app.starfish.DISPLAY_MESSAGE"));
            final String regId = GCMRegistrar.getRegistrationId(this);
            Log.d(">>>>><<<<<", "regId = " + regId);
            // When GCMRegistrar holds no registration id, registration is only requested here.
            // GCMRegistrar finishes it asynchronously, so the id logged on the next line may not
            // be available yet.
            if (regId.equals("")) {
                GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
                Log.d(">>>>><<<<<", "regId = " + GCMRegistrar.getRegistrationId(this));
            } else {

                // An id already exists but the app server has not recorded it, so the device is
                // registered there in the background with the application code 1000, the device id
                // and the registration id.
                if (!GCMRegistrar.isRegisteredOnServer(this)) {
                    final String imei = appInstance.getDeviceIMEI();
                    Log.d(">>>>>>>>>>>>>>>>>>>>", "imei = " + imei);
                    final Context context = this;
                    mRegisterTask = new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {

                            boolean registered = ServerUtilities.register(context, String.valueOf(1000), imei, regId);
                            // Registration with the app server failed, so
                            // unregister the device from GCM.
                            if (!registered) {
                                GCMRegistrar.unregister(context);
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            // Clearing the reference once the task ends keeps onDestroy from
                            // cancelling a finished task.
                            mRegisterTask = null;
                        }

                    };

                    mRegisterTask.execute(null, null, null);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (pDialog.isShowing()) {
            pDialog.cancel();
        }
        if (mRegisterTask != null) {
            // Interrupts server registration if it is still running when the screen closes.
            mRegisterTask.cancel(true);
        }
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered, as happens after an offline start. The catch keeps that from stopping
            // onDestroy.
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
            Log.e("UnRegister Receiver Error", "> " + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * loads user data from the server, or from the local database when offline
     */
    private void tryToRetrieveFromCloud(final Context context) {
        // This method is called from the timer thread, so the work is posted to the UI thread,
        // where the alert must be shown and the AsyncTask must be started.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (StarfishUtility.hasInternet(context)) {
                    Log.d("TAG", "internet available!");
                    // A fresh online start resets the counter so that GetUserData gets three
                    // attempts.
                    attempt = 0;
                    new GetUserData().execute();
                } else {
                    checkLocalDBForUserData();
                }
            }
        });
    }

    /**
     * Uses user data stored by an earlier successful fetch. A stored user id leads to up to three
     * tries of the splash image, with count running 0, 1, 2 and the loop stopping at the first
     * success. Success opens PSIActivity normally, while three failures open it with the
     * loadfromasset extra set to true. Without a stored user id, the connection alert is shown
     * instead.
     */
    private void checkLocalDBForUserData() {

        StarfishApplication application = (StarfishApplication) getApplication();
        DataBase db = new DataBase(this);
        db.open();
        UserData data = db.retrieveUserData();
        db.close();
        if (data.getUserId() != null) {
            int count = 0;
            boolean loadSplashFlag = false;
            while (count < 3) {
                loadSplashFlag = loadSplashImage(data.getPostSplashImageUrl(), 2000);
                count++;
                Log.e("count", count + "");
                if (loadSplashFlag) break;
            }
            if (loadSplashFlag) {

                startActivity(new Intent(this, PSIActivity.class));
                finish();
                overridePendingTransition(com.lanlaro.R.anim.fadein,
                        com.lanlaro.R.anim.fadeout);
            } else {
                Intent splashImageViewActivity = new Intent(getApplicationContext(), PSIActivity.class);
                splashImageViewActivity.putExtra("loadfromasset", true);
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                startActivity(splashImageViewActivity);

            }
        }

        else {
            // No user data has ever been stored, so the screen cannot continue without a
            // connection.
            internetAvailabilityAlert(this, "Please check your internet connection.");
        }
    }

    /**
     * Prepares alert for user to inform about unable to connect to server
     */
    private void internetAvailabilityAlert(final Context context, String message) {

        // The dialog cannot be cancelled. Ok finishes the splash screen, and Retry repeats the
        // whole check, fetching from the server if a connection is now available.
        AlertDialog.Builder bld = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        bld.setTitle(com.lanlaro.R.string.app_name);
        bld.setMessage(message);
        bld.setCancelable(false);
        bld.setPositiveButton("Ok",

                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        bld.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                tryToRetrieveFromCloud(context);
            }
        });
        bld.create().show();
    }

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the message extra. The wake lock is held only while the toast is posted and is
            // released right after.
            String newMessage = intent.getExtras().getString("message");
            // Waking up mobile if it is sleeping
            WakeLocker.acquire(getApplicationContext());
            Toast.makeText(getApplicationContext(), "New Message: " + newMessage, Toast.LENGTH_LONG).show();
            WakeLocker.release();
        }

    };

    /**
     * class for getting user data and image information from server
     */
    public class GetUserData extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.logger("in asynctask at " + System.currentTimeMillis());
        }

        /**
         * Only status 200 stores data. The first parsed entry is saved through
         * insertOrUpdateUserData so a later offline start finds it. The splash image is then tried
         * up to three times, and each try rewrites status, so the value left is the last image
         * outcome. Any other status counts as one failed attempt.
         */
        @Override
        protected Boolean doInBackground(Void... aurl) {
            String url = "http://store-api.example/mobile_api/rest.php?method=get_user_data&application_code=1000";
            ServerResponse response = jsonParser.retrieveGETResponse(url, null);
            if (response.getStatus() == 200) {
                ArrayList<UserData> userDataList = StarfishUtility.readuserinfo(response.getjObj().toString());
                StarfishApplication application = (StarfishApplication) getApplication();
    
                DataBase db = new DataBase(SplashActivity.this);
                db.open();
                db.insertOrUpdateUserData(userDataList.get(0));
                db.close();
    
                status = Constant.STATUS_USER_DATA_LOAD_SUCCESS;
    
                int count = 0;
                boolean loadSplashFlag = false;
                while (count < 3) {
                    Log.e("attempt", count + "");
                    loadSplashFlag = loadSplashImage(userDataList.get(0).getPostSplashImageUrl(), 2000);
                    count++;
                    if (loadSplashFlag) break;
                }
                return true;
            } else if (response.getStatus() == 408) {
                // 408 is the HTTP request-timeout status. It is handled in the same way as the
                // other failures below.
                status = Constant.STATUS_USER_DATA_LOAD_FAILED;
                attempt++;
                return false;
            } else {
                // Any other failing answer is retried the same way, then the stored shop is used.
                status = Constant.STATUS_USER_DATA_LOAD_FAILED;
                attempt++;
                return false;
            }
        }

        /**
         * Chooses the next step from status. After a failed fetch, the first and second failures
         * start another GetUserData, and the third, when attempt reaches 3, falls back to stored
         * data. An image success opens PSIActivity, and an image failure opens it with
         * loadfromasset set to true.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (status == Constant.STATUS_USER_DATA_LOAD_FAILED) {
                if (attempt >= 3) {
                    Log.e("attempt", attempt + "");
                    checkLocalDBForUserData();
                } else {
                    new GetUserData().execute();
                }
            } else if (status == Constant.STATUS_POST_SPLASH_IMAGE_LOAD_SUCCESS) {

                startActivity(new Intent(SplashActivity.this, PSIActivity.class));
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            } else if (status == Constant.STATUS_POST_SPLASH_IMAGE_LOAD_FAILED) {

                Intent splashImageViewActivity = new Intent(getApplicationContext(), PSIActivity.class);
                splashImageViewActivity.putExtra("loadfromasset", true);
                finish();
                startActivity(splashImageViewActivity);

            }
        }
    }

    /**
     * Returns true when the image at imageUrl is present as a decodable file in FileCache. The
     * cache is checked first, and the image is downloaded only on a miss. Downloaded bytes are
     * written to the cache file before decoding, so a later call finds them there. width is passed
     * to decodeFile as the smallest edge length to keep.
     */
    public boolean loadSplashImage(final String imageUrl, final int width) {
        boolean flag = true;
        FileCache fileCache = new FileCache(this);
        File f = fileCache.getFile(imageUrl);

        Bitmap b = decodeFile(f, width);

        if (b != null) {
            Logger.logger("retrieving splash from file cache");
            status = Constant.STATUS_POST_SPLASH_IMAGE_LOAD_SUCCESS;
        } else {
            if (StarfishUtility.hasInternet(this)) {
                try {
                    Log.d("-------", imageUrl);
                    URL imgUrl = new URL(imageUrl);
                    final HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
                    // Connecting and reading each time out after 40 seconds. These waits repeat
                    // for every one of the three tries a caller makes.
                    conn.setConnectTimeout(40000);
                    conn.setReadTimeout(40000);
                    conn.setInstanceFollowRedirects(true);
                    InputStream is = conn.getInputStream();
                    OutputStream os = new FileOutputStream(f);
                    // The response body is copied straight into the cache file that the earlier
                    // cache check looked for.
                    Utils.CopyStream(is, os);
                    os.close();
                    conn.disconnect();
                    b = decodeFile(f, width);
                    Logger.logger("retrieving splash from web");
                    // Content that is no image counts as a failed download.
                    status = b != null ? Constant.STATUS_POST_SPLASH_IMAGE_LOAD_SUCCESS : Constant.STATUS_POST_SPLASH_IMAGE_LOAD_FAILED;
                    flag = b != null;
                } catch (ConnectTimeoutException ex) {
                    Log.e("timeout", "connecttimeout");
                    status = Constant.STATUS_POST_SPLASH_IMAGE_LOAD_FAILED;
                    flag = false;
                } catch (SocketTimeoutException ex) {
                    Log.e("timeout", "sockettimeout");
                    status = Constant.STATUS_POST_SPLASH_IMAGE_LOAD_FAILED;
                    flag = false;
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    status = Constant.STATUS_POST_SPLASH_IMAGE_LOAD_FAILED;
                    flag = false;
                }
            } else {
                // Without a connection and without a cached copy, nothing is downloaded and the
                // call returns false.
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Decodes f in two passes. The first pass reads only the image dimensions, and the second
     * decodes with a power-of-two sample size. Returns null when the file is missing, cannot be
     * read, or does not hold an image.
     */
    private Bitmap decodeFile(File f, int REQUIRED_SIZE) {
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            stream1.close();

            // find the correct scale value. It should be the power of 2.
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            while (true) {
                // Halving stops once either edge would fall below REQUIRED_SIZE. For example, a
                // 9000x8500 image with REQUIRED_SIZE 2000 halves to 4500x4250 (scale 2), then to
                // 2250x2125 (scale 4), and stops there because 1125 is less than 2000.
                if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // With inSampleSize 4, each decoded edge is about a quarter of the original, which
            // keeps the bitmap's memory small.
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the file is missing, which logs nothing, or after an I/O error, whose stack
        // trace has already been printed.
        return null;
    }

}
