package com.lanlaro.utility;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanlaro.model.News;
import com.lanlaro.model.Offer;
import com.lanlaro.model.Product;
import com.lanlaro.model.ProductImage;

import java.util.List;

/**
 * The application object: hands the selected product, news item or offer from a list screen to
 * its details screen, and keeps the shop-opening reminder flag and time in SharedPreferences so
 * BootAlarmReceiver can read them after a restart.
 */
public class StarfishApplication extends Application {

    private static final String PREFS_NAME = "starfish_alarm";
    private static final String KEY_ALARM_SET = "alarm_set";
    private static final String KEY_ALARM_TIME = "alarm_time";
    private static final String KEY_NOTIFICATION_COUNT = "notification_count";

    /**
     * Set in onCreate, which runs before any activity or receiver, so it is null only before that
     * point.
     */
    private static Context appContext;

    private String deviceIMEI;
    /**
     * These selections live only in memory and are lost when the process is killed.
     */
    private Product selectedProduct;
    private News selectedNews;
    private Offer selectedOffer;
    private List<ProductImage> zoomableImageList;

    @Override
    public void onCreate() {
        super.onCreate();
        // This is the application context, so holding it statically keeps no activity alive.
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static SharedPreferences getAlarmPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAlarmSet(Context context) {
        return getAlarmPrefs(context).getBoolean(KEY_ALARM_SET, false);
    }

    public static void setAlarm(Context context, boolean isSet) {
        // commit writes synchronously, so a receiver started right after this sees the new value.
        getAlarmPrefs(context).edit().putBoolean(KEY_ALARM_SET, isSet).commit();
    }

    /**
     * Wall-clock time in milliseconds of the pending reminder, 0 when none was ever set.
     */
    public static long getAlarmTime(Context context) {
        return getAlarmPrefs(context).getLong(KEY_ALARM_TIME, 0);
    }

    public void setAlarmTime(long alarmTime) {
        // Unlike the static getters, this needs the Application object.
        getAlarmPrefs(this).edit().putLong(KEY_ALARM_TIME, alarmTime).commit();
    }

    /**
     * The next reminder's number, counted on across restarts. It is the reminder's PendingIntent
     * request code and notification id, so a new reminder never replaces one still pending.
     */
    public static int nextNotificationCount(Context context) {
        // The first call returns 1. Each reminder takes a new number, so the request codes of
        // pending reminders never repeat.
        int count = getAlarmPrefs(context).getInt(KEY_NOTIFICATION_COUNT, 0) + 1;
        getAlarmPrefs(context).edit().putInt(KEY_NOTIFICATION_COUNT, count).commit();
        return count;
    }

    public String getDeviceIMEI() {
        return deviceIMEI;
    }
    public void setDeviceIMEI(String deviceIMEI) {
        this.deviceIMEI = deviceIMEI;
    }
    public Product getSelectedProduct() {
        return selectedProduct;
    }
    public void setSelectedProduct(Product selectedProduct) {
        this.selectedProduct = selectedProduct;
    }
    public News getSelectedNews() {
        return selectedNews;
    }
    public void setSelectedNews(News selectedNews) {
        this.selectedNews = selectedNews;
    }
    public Offer getSelectedOffer() {
        return selectedOffer;
    }
    public void setSelectedOffer(Offer selectedOffer) {
        this.selectedOffer = selectedOffer;
    }
    public List<ProductImage> getZoomableImageList() {
        return zoomableImageList;
    }
    public void setZoomableImageList(List<ProductImage> zoomableImageList) {
        this.zoomableImageList = zoomableImageList;
    }
}
