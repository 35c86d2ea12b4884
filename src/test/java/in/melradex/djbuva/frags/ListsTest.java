/*
 * Checks the list screens (latest, all songs, albums, artists and search) against the song
 * server's catalogue, whose twelve songs the counts assume. Each test drives a screen and waits on
 * both sides: the rows stored locally, read through table, and the rows the list shows, read
 * through rows. A pull to refresh is imitated by raising the spinner and calling onRefresh. Most
 * tests then wait for the spinner to drop, which marks the end of the request.
 */
package in.melradex.djbuva.frags;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import in.melradex.djbuva.AllSongs;
import in.melradex.djbuva.DjBuva;
import in.melradex.djbuva.Host;
import in.melradex.djbuva.R;
import in.melradex.djbuva.SearchActivity;
import in.melradex.djbuva.db.Select;
import in.melradex.djbuva.items.Media;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Rule
    public final Host host = new Host();

    /**
     * Reads what the app stored locally for the named table, not what a list shows, so a test can
     * check storage and display separately.
     */
    private static ArrayList<Media> table(String name) {
        return new Select(RuntimeEnvironment.getApplication()).getDBMedias(name, 0);
    }

    /**
     * Returns the first fragment of the given type that the activity's fragment manager holds. It
     * throws AssertionError so a missing tab fails with its name rather than a later
     * NullPointerException.
     */
    private static <T extends Fragment> T tab(DjBuva dj, Class<T> type) {
        for (Fragment f : dj.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " tab");
    }

    /**
     * -1 marks a list with no adapter yet. Because of this, the final assertEquals(0, ...) in the
     * search test needs an adapter that holds no rows, not a missing adapter.
     */
    private static int rows(RecyclerView rv) {
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    @Test
    public void latestTabFetchesTheNewestSongsWhenEmptyShowsThemAndRefreshesOnPull() throws Exception {
        DjBuva dj = Robolectric.buildActivity(DjBuva.class).setup().get();
        // Waits for storage before the view, since the list shows what was fetched and stored.
        Host.until(() -> table("latest").size() == 12);
        Latest latest = tab(dj, Latest.class);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) latest.getView().findViewById(R.id.lrefresh);
        final RecyclerView rv = (RecyclerView) latest.getView().findViewById(R.id.latest_recycler);
        Host.until(() -> rows(rv) == 12);

        // Raising the spinner first matters because calling onRefresh directly does not show it.
        // The wait below then proves the refresh cleared it.
        refresh.setRefreshing(true);
        latest.onRefresh();
        Host.until(() -> rows(rv) == 12 && !refresh.isRefreshing());
        // Gives the RecyclerView time to lay out its children, so getChildAt(0) is not null.
        Host.idle(500);
        TextView title = (TextView) rv.getChildAt(0).findViewById(R.id.new_title);
        assertEquals(latest.medias.get(0).getName(), title.getText().toString());
    }

    @Test
    public void allSongsFetchesAfterTheLastIdAndAPullShowsNewSongs() throws Exception {
        AllSongs all = Robolectric.buildActivity(AllSongs.class).setup().get();
        Host.until(() -> table("media").size() == 12);
        // The last id is the highest stored sid, which is 12 after the full catalogue.
        assertEquals("12", new Select(all).getLastId());

        // The toString round trip makes a separate copy of song 0, so the original entry is not
        // changed. Only sid 13 exceeds the stored last id, so the server's latestSong answer holds
        // just this song.
        SongServer.songs.add(new JSONObject(SongServer.songs.get(0).toString()).put("sid", "13").put("name", "Fresh Song"));
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) all.findViewById(R.id.swiperefresh);
        final RecyclerView rv = (RecyclerView) all.findViewById(R.id.recycler_ns);
        refresh.setRefreshing(true);
        all.onRefresh();
        Host.until(() -> rows(rv) == 13);
        assertEquals("13", new Select(all).getLastId());
        // Storage grows by exactly one: the refresh appends the new song without duplicating the
        // twelve already stored.
        assertEquals(13, table("media").size());
    }

    @Test
    public void aFailedRequestLeavesTheListAndStopsTheSpinner() throws Exception {
        AllSongs all = Robolectric.buildActivity(AllSongs.class).setup().get();
        Host.until(() -> table("media").size() == 12);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) all.findViewById(R.id.swiperefresh);
        final RecyclerView rv = (RecyclerView) all.findViewById(R.id.recycler_ns);
        // A successful refresh comes first, so the failing one starts from a settled list with no
        // spinner.
        refresh.setRefreshing(true);
        all.onRefresh();
        Host.until(() -> rows(rv) == 12 && !refresh.isRefreshing());

        // With the server stopped, the next request cannot connect.
        SongServer.stop();
        refresh.setRefreshing(true);
        all.onRefresh();
        // The spinner must drop on failure too, or this wait never ends. The two asserts below
        // show that the failure neither clears the list nor touches storage.
        Host.until(() -> !refresh.isRefreshing());
        assertEquals(12, rows(rv));
        assertEquals(12, table("media").size());
    }

    @Test
    public void albumTabPullFetchesSongsAndListsAlbumsWithCounts() throws Exception {
        DjBuva dj = Robolectric.buildActivity(DjBuva.class).setup().get();
        // Lets the pager create its fragments before tab looks them up.
        Host.idle(500);
        Album album = tab(dj, Album.class);
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) album.getView().findViewById(R.id.swipeg);
        refresh.setRefreshing(true);
        album.onRefresh();
        Host.until(() -> !refresh.isRefreshing() && Album.medias.size() > 0);
        assertEquals(12, table("media").size());
        Map<String, String> counts = new HashMap<>();
        for (HashMap<String, String> row : Album.medias) {
            counts.put(row.get("album"), row.get("no_items"));
        }
        Map<String, String> expected = new HashMap<>();
        // Four albums whose counts (3 + 2 + 4 + 3) add up to the twelve stored songs. The counts
        // compare as strings because that is how each row holds them.
        expected.put("Dawn Songs", "3");
        expected.put("City Lights", "2");
        expected.put("Festival", "4");
        expected.put("Sea Breeze", "3");
        assertEquals(expected, counts);
        assertEquals(4, rows((RecyclerView) album.getView().findViewById(R.id.album_recycler)));
    }

    @Test
    public void artistTabListsTheArtistsOfTheStoredSongs() throws Exception {
        // Stored before the activity is built, so the artist tab finds these five songs without
        // fetching. Five songs give four names, so at least two of them share an artist.
        Host.store("media", 1, 2, 3, 5, 12);
        DjBuva dj = Robolectric.buildActivity(DjBuva.class).setup().get();
        ((ViewPager) dj.findViewById(R.id.djVP)).setCurrentItem(2);
        Host.idle(100);
        final Artist artist = tab(dj, Artist.class);
        Host.until(() -> rows((RecyclerView) artist.getView().findViewById(R.id.artist_recyclerview)) == 4);
        ArrayList<String> names = new ArrayList<>();
        for (HashMap<String, String> row : Artist.medias) {
            names.add(row.get("artist"));
        }
        // Sorted because the test does not rely on the order of Artist.medias.
        Collections.sort(names);
        assertEquals(Arrays.asList("Asha Kale", "DJ Meher", "Ravi Patil", "unknown"), names);
    }

    @Test
    public void searchListsMatchingSongsAndBlankTextClearsTheList() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = (EditText) search.findViewById(R.id.search_input);
        final RecyclerView rv = (RecyclerView) search.findViewById(R.id.search_rv);
        // The server matches the text case-insensitively against name, artist and album, and three
        // songs contain "sea".
        input.setText("sea");
        Host.until(() -> rows(rv) == 3);
        // Checked without waiting, so blank text must empty the list at once rather than after a
        // request.
        input.setText("  ");
        assertEquals(0, rows(rv));
    }
}
