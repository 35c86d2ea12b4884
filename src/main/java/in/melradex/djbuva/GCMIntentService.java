/*
 * Receives GCM push messages and turns them into notifications. onMessage reads the "type" and
 * "message" extras: "update" opens AppVersion with the appversion and link extras, while "newsong"
 * and "welcome" open DjBuva. It then wakes the screen for five seconds with a wake lock that a
 * Timer releases. sendNotification wraps the target intent in a PendingIntent and posts it.
 */
package in.melradex.djbuva;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.Timer;
import java.util.TimerTask;

public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "MixApp";


    public GCMIntentService() {
        // Hands the base class the sender ID it registers with.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {

    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {

    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        String message = intent.getStringExtra("message");
        String type = intent.getStringExtra("type");

        Intent not = new Intent();

        // Types are compared case-insensitively and each check is separate, so at most one
        // matches; an unknown type posts nothing but still wakes the screen.
        if (type.equalsIgnoreCase("update")) {
            not = new Intent(this, AppVersion.class);
            not.putExtra("appversion", intent.getStringExtra("appversion"));
            not.putExtra("link", intent.getStringExtra("link"));
            sendNotification(message, "New App Version", not);
        }

        if (type.equalsIgnoreCase("newsong")) {
            not = new Intent(this, DjBuva.class);
            sendNotification(message, "New song update", not);
        }

        if (type.equalsIgnoreCase("welcome")) {
            not = new Intent(this, DjBuva.class);
            sendNotification(message, "MixApp", not);
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and the Timer thread
        // releases it after 5000 ms and then ends.
        final PowerManager.WakeLock mWakelock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, "GCM_PUSH");
        mWakelock.acquire();
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mWakelock.release();
                timer.cancel();
            }

        };
        timer.schedule(task, 5000);

    }

    @Override
    protected void onError(Context context, String errorId) {

    }


    void sendNotification(String message, String title, Intent not) {

        // If the target activity is already in the task, the activities above it are closed.
        not.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code 1111 and notify id R.string.app_name are fixed, so each push replaces
        // the previous notification, and FLAG_UPDATE_CURRENT swaps in the new extras.
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 1111,
                not, PendingIntent.FLAG_UPDATE_CURRENT);
        final Notification.Builder builder = new Notification.Builder(getApplicationContext());
        builder.setSmallIcon(R.drawable.icon)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pIntent)
                .setAutoCancel(true);
        final Notification notification = builder.build();
        final NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(R.string.app_name, notification);
    }

}
