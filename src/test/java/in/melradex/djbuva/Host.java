package in.melradex.djbuva;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.squareup.picasso.Picasso;

import in.melradex.djbuva.db.DjBuvaDB;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import songserver.SongServer;

/**
 * The host's part in the tests: the server stand-in and driving the paused main looper while real
 * network and background work goes on.
 */
public final class Host {

    /**
     * Starts a fresh server stand-in and forgets the database helper and the Picasso of an earlier
     * test's application.
     */
    public static void reset() throws Exception {
        SongServer.start();
        forget(Picasso.class, "singleton");
        forget(DjBuvaDB.class, "mInstance");
    }

    private static void forget(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Taps a row's menu button, then the menu item with that title in the popup it opens. */
    public static void choose(View menuButton, String title) throws Exception {
        menuButton.performClick();
        idle(100);
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(WindowManagerGlobal.getInstance());
        ListView list = find((View) roots.get(roots.size() - 1));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                list.performItemClick(null, i, 0);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = find(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(20);
            Thread.sleep(20);
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
