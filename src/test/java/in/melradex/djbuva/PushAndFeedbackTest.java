/*
 * Checks push registration from the main screen, the feedback form and its snackbar replies, the
 * notifications and wake lock of the push service, and the version screen. The song server records
 * each registration id and feedback body, so the tests assert what actually reached it. Snackbar
 * text is read from the activity's window and is null until a snackbar appears, which lets
 * Host.until poll for it.
 */
package in.melradex.djbuva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class PushAndFeedbackTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final Host host = new Host();

    @Test
    public void mainScreenRegistersForPushOnceAndStaysOpen() throws Exception {
        DjBuva first = Robolectric.buildActivity(DjBuva.class).setup().get();
        // Polls until the registrar marks the device as registered on the server, which happens
        // only after the background request succeeds.
        Host.until(() -> GCMRegistrar.isRegisteredOnServer(app));
        assertEquals(1, SongServer.regIds.size());
        // The id the server received is the one stored on the device.
        assertEquals(GCMRegistrar.getRegistrationId(app), SongServer.regIds.get(0));
        assertFalse(first.isFinishing());

        Robolectric.buildActivity(DjBuva.class).setup();
        // Idles the looper, sleeps in real time and idles again so a second registration, if one
        // were attempted, would have had time to reach the server.
        Host.idle(1000);
        Thread.sleep(300);
        Host.idle(1000);
        assertEquals(1, SongServer.regIds.size());
    }

    private static String snackbar(Activity activity) {
        TextView text = (TextView) activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // Null while no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    private FeedBacks sendFeedback(String message, String email, String name, String mobile) {
        // Fills all four fields and taps send, then returns the screen so its errors and snackbars
        // can be read.
        FeedBacks feedback = Robolectric.buildActivity(FeedBacks.class).setup().get();
        ((EditText) feedback.findViewById(R.id.fbktext)).setText(message);
        ((EditText) feedback.findViewById(R.id.fbkemail)).setText(email);
        ((EditText) feedback.findViewById(R.id.fbkname)).setText(name);
        ((EditText) feedback.findViewById(R.id.fbkmobile)).setText(mobile);
        feedback.findViewById(R.id.fbkbtn).performClick();
        return feedback;
    }

    @Test
    public void feedbackReachesTheServerWithTheRegistrationIdAndTheFormClears() throws Exception {
        // Gives the device a registration id, which the feedback must send as gcm_id.
        GCMRegistrar.register(app, "sender");
        final FeedBacks feedback = sendFeedback("Great app", "a@b.example", "Asha", "98765");
        Host.until(() -> "Thank you for your feedback".equals(snackbar(feedback)));
        assertEquals(1, SongServer.feedbacks.size());
        assertEquals(GCMRegistrar.getRegistrationId(app), SongServer.feedbacks.get(0).getString("gcm_id"));
        assertEquals("Great app", SongServer.feedbacks.get(0).getString("message"));
        // A successful send clears the form and enables the button again.
        assertEquals("", ((EditText) feedback.findViewById(R.id.fbktext)).getText().toString());
        assertTrue(feedback.findViewById(R.id.fbkbtn).isEnabled());
    }

    @Test
    public void feedbackFlagsEachEmptyFieldAndShowsErrorAndNetworkReplies() throws Exception {
        // The message and mobile are empty and the name is only a space, while the email is
        // filled.
        FeedBacks empty = sendFeedback("", "a@b.example", " ", "");
        Host.idle(500);
        assertEquals("Please write something.", ((EditText) empty.findViewById(R.id.fbktext)).getError().toString());
        assertNull(((EditText) empty.findViewById(R.id.fbkemail)).getError());
        // A name made only of a space is rejected as missing.
        assertEquals("Name is required.", ((EditText) empty.findViewById(R.id.fbkname)).getError().toString());
        assertEquals("Please write something.", ((EditText) empty.findViewById(R.id.fbkmobile)).getError().toString());
        // Invalid input sends nothing.
        assertTrue(SongServer.feedbacks.isEmpty());

        // No registration id yet: the server answers error.
        final FeedBacks refused = sendFeedback("Hi", "a@b.example", "Asha", "98765");
        Host.until(() -> "Failed please try again".equals(snackbar(refused)));
        // Once it has timed out, the next snackbar shows at once rather than waiting in the
        // manager's queue, which holds it only weakly.
        Host.idle(3500);

        // With the server stopped, the request fails on the network instead of getting an error
        // reply.
        SongServer.stop();
        final FeedBacks offline = sendFeedback("Hi", "a@b.example", "Asha", "98765");
        Host.until(() -> "Please review your network settings".equals(snackbar(offline)));
        // The test expects the form to be cleared even when sending fails.
        assertEquals("", ((EditText) offline.findViewById(R.id.fbkname)).getText().toString());
    }

    private Notification push(Intent message) throws Exception {
        // Resets the recorded wake lock so that polling below waits for the lock this push takes.
        ShadowPowerManager.reset();
        Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
        Host.until(() -> ShadowPowerManager.getLatestWakeLock() != null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // Null when the push posted no notification.
        return posted.isEmpty() ? null : posted.get(0);
    }

    @Test
    public void updatePushOpensTheVersionScreenWithItsVersionAndLink() throws Exception {
        Notification n = push(new Intent().putExtra("type", "update").putExtra("message", "Version 1.2 is out")
                .putExtra("appversion", "1.2").putExtra("link", "http://m.songs.example/app.apk"));
        assertEquals("New App Version", shadowOf(n).getContentTitle().toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AppVersion.class.getName(), opens.getComponent().getClassName());
        assertEquals("1.2", opens.getStringExtra("appversion"));
        assertEquals("http://m.songs.example/app.apk", opens.getStringExtra("link"));

        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // The lock must be released within 5.3 s of real time after the push.
        Thread.sleep(5300);
        assertFalse(lock.isHeld());
    }

    @Test
    public void songAndWelcomePushesOpenTheMainScreenAndUnknownOnesPostNothing() throws Exception {
        for (String type : new String[]{"newsong", "welcome"}) {
            Notification n = push(new Intent().putExtra("type", type).putExtra("message", "Hello"));
            assertEquals(DjBuva.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
        // An unknown type posts no notification.
        assertNull(push(new Intent().putExtra("type", "other").putExtra("message", "Hello")));
    }

    @Test
    public void versionScreenShowsAStoredNewerVersionWhoseButtonOpensItsLink() {
        // The first launch with extras stores version 1.2 and its link; the second launch has no
        // extras and must show what was stored.
        Robolectric.buildActivity(AppVersion.class, new Intent(app, AppVersion.class)
                .putExtra("appversion", "1.2").putExtra("link", "http://m.songs.example/app.apk")).setup();
        AppVersion version = Robolectric.buildActivity(AppVersion.class).setup().get();
        // The installed version appears as "1.0".
        assertEquals("1.0", ((TextView) version.findViewById(R.id.ctxt)).getText().toString());
        assertEquals("1.2", ((TextView) version.findViewById(R.id.nwtxt)).getText().toString());
        View download = version.findViewById(R.id.dwn);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        Intent view = shadowOf(version).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://m.songs.example/app.apk", view.getDataString());
    }

    @Test
    public void versionScreenKeepsTheUpdateHiddenForTheInstalledVersion() {
        // Offering the version that is already installed must keep both the download button and
        // the new-version text hidden.
        Intent same = new Intent(app, AppVersion.class).putExtra("appversion", "1.0").putExtra("link", "http://x.example");
        AppVersion version = Robolectric.buildActivity(AppVersion.class, same).setup().get();
        assertEquals(View.GONE, version.findViewById(R.id.dwn).getVisibility());
        assertEquals(View.GONE, version.findViewById(R.id.nwtxt).getVisibility());
    }
}
