package in.melradex.djbuva;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.Picasso;

import in.melradex.djbuva.db.DjBuvaDB;

import java.lang.reflect.Field;
import java.time.Duration;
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
