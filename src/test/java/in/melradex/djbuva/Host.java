package in.melradex.djbuva;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.melradex.djbuva.db.DjBuvaDB;
import in.melradex.djbuva.db.Insert;
import in.melradex.djbuva.items.Media;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import songserver.SongServer;

/**
 * The host's part in the tests (a rule around each test): the server stand-in, and driving the
 * paused main looper and the screen while real network and background work goes on.
 */
public final class Host extends ExternalResource {

    /**
     * Starts a fresh server stand-in and forgets the database helper, the Picasso and the snackbar
     * queue of an earlier test's application.
     */
    @Override
    protected void before() throws Exception {
        SongServer.start();
        forget(Picasso.class, "singleton");
        forget(DjBuvaDB.class, "mInstance");
        forget(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager");
    }

    @Override
    protected void after() {
        SongServer.stop();
    }

    private static void forget(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Stores catalogue songs (by sid) in a table, as the app's lists store them. */
    public static void store(String table, int... sids) throws Exception {
        for (int sid : sids) {
            new Insert(RuntimeEnvironment.getApplication()).insertData(table, new Media().jtoCV(SongServer.songs.get(sid - 1)));
        }
    }

    /** The row of a list that shows the text in the view with that id, scrolled into sight. */
    public static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps a row's menu button, then the menu item with that title in the popup it opens. */
    public static void choose(View menuButton, String title) throws Exception {
        menuButton.performClick();
        idle(100);
        Field views = WindowManagerGlobal.class.getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(WindowManagerGlobal.getInstance());
        ListView list = find((View) roots.get(roots.size() - 1), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                list.performItemClick(null, i, 0);
                idle(100);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** The first view of that type in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger going down at (x, y) in the view, moving to (toX, toY) in steps, and lifting. */
    public static void drag(View view, float x, float y, float toX, float toY) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10, 0));
            idle(10);
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, toY, 0));
        idle(1000);
        // A device draws the next frame; a dropped row's animation is cleared while drawing.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Where the view's top left corner lies in the list. */
    private static float[] place(View list, View view) {
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        list.getLocationInWindow(origin);
        return new float[]{at[0] - origin[0], at[1] - origin[1]};
    }

    /** Drags the first row by its handle down past the second row. */
    public static void dragFirstRowDown(RecyclerView list, int handleId) {
        float[] at = place(list, list.getChildAt(0).findViewById(handleId));
        drag(list, at[0] + 2, at[1] + 2, at[0] + 2, at[1] + 2 + list.getChildAt(0).getHeight() * 1.2f);
    }

    /** Swipes a list row away to the left, then taps its delete or undo view. */
    public static void swipeThenTap(RecyclerView list, int position, int viewId) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getTop() + row.getHeight() / 2f;
        drag(list, list.getWidth() * 0.6f, y, list.getWidth() * 0.15f, y);
        View target = row.findViewById(viewId);
        float x = place(list, target)[0] + target.getWidth() / 2f;
        drag(list, x, y, x, y);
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
