/*
 * Stand-in for the GCM client helper library (push service): a plain stand-in that keeps a
 * registration id for the app in SharedPreferences. No push server is contacted and no message
 * ever arrives.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

/**
 * Registration state for the push service, kept per app in its own preferences file.
 */
public final class GCMRegistrar {

    private static final String PREFERENCES = "gcm_registrar";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /**
     * The stand-in's push service works on any device, so there is nothing to check.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Checks that the app declares its own C2D_MESSAGE permission
     * (package name + ".permission.C2D_MESSAGE").
     *
     * @throws IllegalStateException when the permission is not declared
     */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    /**
     * Returns the stored registration id, or "" when the app is not registered.
     */
    public static String getRegistrationId(Context context) {
        // The library also drops the id after an app version change; this stub keeps it across
        // versions.
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Registers the app: a new registration id is made and stored at once. A new id is not yet
     * known to the app server.
     */
    public static void register(Context context, String... senderIds) {
        // The sender ids are ignored here; the library passes them to the push service.
        getPreferences(context).edit()
                .putString(PROPERTY_REG_ID, UUID.randomUUID().toString())
                .putBoolean(PROPERTY_ON_SERVER, false)
                .commit();
    }

    /**
     * Clears the registration id and the on-server flag.
     */
    public static void unregister(Context context) {
        getPreferences(context).edit()
                .remove(PROPERTY_REG_ID)
                .remove(PROPERTY_ON_SERVER)
                .commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    /**
     * Records whether the app server knows the current registration id.
     */
    public static void setRegisteredOnServer(Context context, boolean flag) {
        getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
    }

    /**
     * The stand-in registers no receivers, so there is nothing to release.
     */
    public static void onDestroy(Context context) {
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
