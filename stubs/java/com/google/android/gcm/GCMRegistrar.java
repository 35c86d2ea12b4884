/*
 * Stand-in for the GCM client library's GCMRegistrar, which is not served by any registry. It
 * plays the push service's part on this host: register() hands this app a new unique registration
 * id at once, keeps it, and delivers it to the app's GCMIntentService as the push service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {
    static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String PREFS = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    /** Push messaging needs Android 2.2 (API 8) or later. */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8");
        }
    }

    /** The manifest must declare the app's own C2D_MESSAGE permission. */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permission);
        }
    }

    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString();
        prefs(context).edit().putString("regId", regId).commit();
        Intent intent = new Intent(REGISTRATION).putExtra("registration_id", regId);
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
