/*
 * Robolectric tests of the launch screen and the main screen, run under the Host rule. Each test
 * checks which activity was started by reading the next started intent from the activity's shadow.
 */
package in.melradex.djbuva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import in.melradex.djbuva.util.Const;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Rule
    public final Host host = new Host();

    @Test
    public void splashMakesFoldersAndOpensMainScreenAfterItsDelay() {
        // Setup runs the splash's creation, which must already have made both media folders.
        ActivityController<Luncher> first = Robolectric.buildActivity(Luncher.class).setup();
        assertTrue(Const.AUDIOS.isDirectory() && Const.THUMB.isDirectory());
        // Nothing may start by 3400 ms of main-looper time, and the main screen must start by 3600
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        assertEquals(null, shadowOf(first.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(DjBuva.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after handing over.
        assertTrue(first.get().isFinishing());

        // A second launch must start the main screen within 850 ms, much sooner than the first.
        ActivityController<Luncher> second = Robolectric.buildActivity(Luncher.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(850));
        assertEquals(DjBuva.class.getName(), shadowOf(second.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainScreenShowsFourTabsAndOpensTheDrawerOnFirstLaunch() {
        DjBuva dj = Robolectric.buildActivity(DjBuva.class).setup().get();
        TabLayout tabs = (TabLayout) dj.findViewById(R.id.sliding_tabs);
        // The tab titles must keep this order.
        assertEquals(4, tabs.getTabCount());
        String[] titles = {"Latest", "Album", "Artist", "Playlist"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        DrawerLayout drawer = (DrawerLayout) dj.findViewById(R.id.drawerLayout);
        // On this launch the drawer is open on the left.
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));

        NavigationView navigation = (NavigationView) dj.findViewById(R.id.navigation);
        // Each navigation item, in menu order, must be handled and must start the screen at the
        // same index.
        int[] items = {R.id.navItem1, R.id.navItem2, R.id.navItem3, R.id.navItem4, R.id.navItem5};
        Class<?>[] screens = {Player.class, AllSongs.class, MyPlaylist.class, Downloads.class, FeedBacks.class};
        for (int i = 0; i < items.length; i++) {
            assertTrue(dj.onNavigationItemSelected(navigation.getMenu().findItem(items[i])));
            assertEquals(screens[i].getName(), shadowOf(dj).getNextStartedActivity().getComponent().getClassName());
        }
        // The search view opens SearchActivity.
        dj.findViewById(R.id.djbuva_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(dj).getNextStartedActivity().getComponent().getClassName());
    }
}
