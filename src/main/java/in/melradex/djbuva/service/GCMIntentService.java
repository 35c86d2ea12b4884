/*
 * Handles push messages from the GCM base service and turns them into notifications. onMessage
 * chooses the screen to open from the "type" extra: "update" opens AppVersion with the version and
 * link extras, and "newsong" or "welcome" opens DjBuva. sendNotification posts the message with
 * that intent. After every message, even one whose type matches none of these, the device screen
 * is woken for five seconds. The registration and error callbacks do nothing.
 */
package in.melradex.djbuva.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gcm.GCMBaseIntentService;

import in.melradex.djbuva.AppVersion;
import in.melradex.djbuva.DjBuva;
import in.melradex.djbuva.R;

import java.util.Timer;
import java.util.TimerTask;

public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "DjBuva";

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {

	}

	@Override
	protected void onMessage(Context context, Intent data) {
		String message = data.getStringExtra("message");
		String type = data.getStringExtra("type");
		// i is replaced only when a type matches. Comparisons ignore case, so "Update" also counts
		// as an update.
		Intent i = new Intent();
		if(type.equalsIgnoreCase("update")){
			i = new Intent(this, AppVersion.class);
			i.putExtra("appversion", data.getStringExtra("appversion"));
			i.putExtra("link", data.getStringExtra("link"));
			sendNotification(message, "New App Version", i);
		}
		if(type.equalsIgnoreCase("newsong")){
			i = new Intent(this, DjBuva.class);
			sendNotification(message, "New song update", i);
		}
		if(type.equalsIgnoreCase("welcome")){
			i = new Intent(this, DjBuva.class);
			sendNotification(message, TAG, i);
		}
		
		// Turns the screen on for 5000 ms so the user notices the push, then a timer releases the
		// lock and ends.
		PowerManager mgr = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		 final PowerManager.WakeLock mWakelock = mgr.newWakeLock(PowerManager.FULL_WAKE_LOCK |
		 PowerManager.ACQUIRE_CAUSES_WAKEUP,
		 "GCM_PUSH");
		 mWakelock.acquire();
		 
		 final Timer timer = new Timer();
		 TimerTask s = new TimerTask() {
		 @Override
		 public void run() {
		 mWakelock.release();
		 // Cancelling the timer inside its only task ends the timer's background thread after the
		 // wake lock is released.
		 timer.cancel();
		 }
		 };
		 timer.schedule(s, 5000);
		
	}

	@Override
	protected void onError(Context context, String errorId) {

	}

	/**
	 * The request code 1111, FLAG_UPDATE_CURRENT and the fixed notify ID R.string.app_name make
	 * each new push replace the previous notification and update the extras of its pending intent.
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity to the front
	 * instead of stacking a new one.
	 */
	void sendNotification(String message, String title, Intent i) {
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pIntent = PendingIntent.getActivity(
				getApplicationContext(), 1111, i, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(this
				.getApplicationContext());
		builder.setSmallIcon(R.drawable.icon).setWhen(System.currentTimeMillis())
		.setDefaults(Notification.DEFAULT_ALL).setContentTitle(title)
				.setContentText(message).setContentIntent(pIntent)
				.setAutoCancel(true);

		Notification notification = builder.build();
		NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.notify(R.string.app_name, notification);
	}
}
