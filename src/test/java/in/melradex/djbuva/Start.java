/*
 * Runs the app's launch path end to end in one Robolectric test, against the in-process song
 * server. The splash activity is built first. The main looper's clock is then moved on so the
 * splash's pending start fires, and the intent it started builds the main activity. The main
 * activity's view tree is then walked to print its visible texts, and finally laid out at a fixed
 * 480×800 size and drawn into a bitmap.
 */
package in.melradex.djbuva;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -q test -Pstart): does the host's part and no more. It launches the splash,
 * lets its delay pass, follows the intent it starts into the main screen, prints what that screen
 * shows and writes a screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // The server is started before any activity exists, so requests sent during setup and the
        // idle periods find it listening. start also resets its catalogue and kept state.
        songserver.SongServer.start();
        Luncher splash = Robolectric.buildActivity(Luncher.class).setup().get();
        // Robolectric's main looper is paused, so the splash's delayed work runs only when its
        // clock is advanced. If that delay exceeded 3.6 s, nothing would have been started yet and
        // next would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Building from the captured intent gives the main activity whatever extras the splash put
        // there.
        DjBuva main = Robolectric.buildActivity(DjBuva.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        TabLayout tabs = (TabLayout) main.findViewById(R.id.sliding_tabs);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The separator goes only before the second and later titles, so tabs A, B, C print as
            // "A | B | C".
            titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
        }
        System.out.println("Main screen tabs: " + titles);
        View root = main.getWindow().getDecorView();
        System.out.println("Texts on screen:");
        printTexts(root);

        // The tree is measured and laid out at exactly the bitmap's 480×800, so the drawn view
        // fills the image edge to edge.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // GraphicsMode NATIVE on the class makes this draw produce real pixels, which the PNG then
        // holds.
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The relative path resolves against the working directory, so target must already exist
        // there or the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    /**
     * Walks the tree depth first and prints a parent's text before its children. A view that is
     * not VISIBLE is skipped together with its whole subtree, and empty texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
