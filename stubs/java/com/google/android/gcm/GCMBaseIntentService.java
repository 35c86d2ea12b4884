/*
 * Stand-in for the GCM client library's GCMBaseIntentService, which is not served by any
 * registry. It hands a registration intent to onRegistered or onError and any other push intent
 * to onMessage, as the library does.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (GCMRegistrar.REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra("registration_id");
            if (regId != null) {
                onRegistered(context, regId);
            } else {
                onError(context, intent.getStringExtra("error"));
            }
        } else {
            onMessage(context, intent);
        }
    }
}
