/*
 * Robolectric tests of the screens that list songs by group: the album, artist and genre cards,
 * GroupDetail, the song menus, the Playlist tab and MyPlaylist. Host.store seeds a table with the
 * given songs, Host.row finds a list row by the text of one of its views, and Host.choose picks a
 * menu item. Each launched screen is read from the next started intent.
 */
package in.melradex.djbuva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import in.melradex.djbuva.db.Select;
import in.melradex.djbuva.frags.Genres;
import in.melradex.djbuva.items.Media;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Application context, used for Select reads and for intents built by hand.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Rule
    public final Host host = new Host();

    private static RecyclerView list(Activity a, int id) {
        return (RecyclerView) a.findViewById(id);
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Waits until the group list has an adapter, then lets its rows lay out.
     */
    private GroupDetail openGroup(Intent intent) throws Exception {
        final GroupDetail group = Robolectric.buildActivity(GroupDetail.class, intent).setup().get();
        Host.until(() -> list(group, R.id.gd_recycler).getAdapter() != null);
        Host.idle(100);
        return group;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void albumAndArtistTapsOpenTheGroupsSongsAndPlayHandsThemToThePlayer() throws Exception {
        // Stores songs 1 to 12 in the media table.
        Host.store("media", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        DjBuva dj = Robolectric.buildActivity(DjBuva.class).setup().get();
        // The pager must have created at least two fragments before the album list exists.
        Host.until(() -> dj.getSupportFragmentManager().getFragments().size() >= 2);
        Host.idle(500);
        RecyclerView albums = (RecyclerView) dj.findViewById(R.id.album_recycler);
        Host.row(albums, R.id.title_h_v, "Sea Breeze").performClick();
        GroupDetail album = openGroup(next(dj));
        assertEquals("Sea Breeze", ((TextView) album.findViewById(R.id.title_gd)).getText().toString());
        // Sea Breeze groups three of the stored songs.
        assertEquals(3, list(album, R.id.gd_recycler).getAdapter().getItemCount());
        album.findViewById(R.id.playg).performClick();
        Intent play = next(album);
        assertEquals(Player.class.getName(), play.getComponent().getClassName());
        // The play button sends the whole group to Player, flagged as group songs.
        assertTrue(play.getBooleanExtra("groupsongs", false));
        assertEquals(3, ((ArrayList<Media>) play.getSerializableExtra("medias")).size());

        ((ViewPager) dj.findViewById(R.id.djVP)).setCurrentItem(2);
        // The artist list exists only once the pager has moved to that tab.
        Host.until(() -> dj.findViewById(R.id.artist_recyclerview) != null);
        final RecyclerView artists = (RecyclerView) dj.findViewById(R.id.artist_recyclerview);
        Host.until(() -> artists.getAdapter() != null && artists.getAdapter().getItemCount() == 5);
        // The click is handled by the row's m_container view, not by the row itself.
        Host.row(artists, R.id.m_artist, "Ravi Patil").findViewById(R.id.m_container).performClick();
        GroupDetail artist = openGroup(next(dj));
        assertEquals("Ravi Patil", ((TextView) artist.findViewById(R.id.title_gd)).getText().toString());
        assertEquals(3, list(artist, R.id.gd_recycler).getAdapter().getItemCount());
    }

    @Test
    public void aGenreCardOpensTheGroupScreenForItsGenreAndABareLaunchListsNothing() throws Exception {
        DjBuva dj = Robolectric.buildActivity(DjBuva.class).setup().get();
        // Genres is not one of the tabs, so it is added straight into the content view.
        dj.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, Genres.newInstance(dj, dj.getSupportFragmentManager())).commitNow();
        Host.idle(100);
        Host.row(list(dj, R.id.genres_recycler), R.id.title_h_v, "This is my genre 0").performClick();
        GroupDetail genre = openGroup(next(dj));
        assertEquals("This is my genre 0", ((TextView) genre.findViewById(R.id.title_gd)).getText().toString());

        // An intent with no group extras gives an empty list.
        GroupDetail bare = openGroup(new Intent(app, GroupDetail.class));
        assertEquals(0, list(bare, R.id.gd_recycler).getAdapter().getItemCount());
    }

    @Test
    public void songMenusPlayDownloadAndAddToMyPlaylistOnce() throws Exception {
        Host.store("media", 5, 6, 7);
        // Groups by the album Festival with empty artist and genre; the row for Lezim Loop, song
        // 6, must be among the results.
        GroupDetail group = openGroup(new Intent(app, GroupDetail.class).putExtra("album", "Festival").putExtra("artist", "").putExtra("genre", ""));
        View more = Host.row(list(group, R.id.gd_recycler), R.id.new_title, "Lezim Loop").findViewById(R.id.more);
        Host.choose(more, "Play");
        Intent play = next(group);
        assertEquals(Player.class.getName(), play.getComponent().getClassName());
        assertEquals("Lezim Loop", ((Media) play.getSerializableExtra("media")).getName());
        Host.choose(more, "Download");
        Intent download = next(group);
        assertEquals(Downloads.class.getName(), download.getComponent().getClassName());
        assertEquals("6", ((Media) download.getSerializableExtra("media")).getSid());
        Host.choose(more, "Add to my playlist");
        // Adding the same song twice here, and once more from search below, must leave a single
        // row in myplaylist.
        Host.choose(more, "Add to my playlist");

        final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("lezim");
        // The search for "lezim" must find this song alone.
        Host.until(() -> list(search, R.id.search_rv).getAdapter() != null && list(search, R.id.search_rv).getAdapter().getItemCount() == 1);
        Host.idle(100);
        View found = list(search, R.id.search_rv).getChildAt(0).findViewById(R.id.more);
        Host.choose(found, "Add to my playlist");
        Host.choose(found, "Play");
        assertEquals("6", ((Media) next(search).getSerializableExtra("media")).getSid());
        assertEquals(1, new Select(app).getDBMedias("myplaylist", 0).size());
    }

    @Test
    public void playlistTabPlaysARowReordersByDragAndSwipeDeletesFromTheTableOrUndoes() throws Exception {
        // Three rows in the playlist table.
        Host.store("playlist", 1, 2, 3);
        DjBuva dj = Robolectric.buildActivity(DjBuva.class).setup().get();
        ((ViewPager) dj.findViewById(R.id.djVP)).setCurrentItem(3);
        Host.until(() -> dj.findViewById(R.id.playlist_recycler) != null);
        final RecyclerView rv = (RecyclerView) dj.findViewById(R.id.playlist_recycler);
        Host.until(() -> rv.getAdapter() != null && rv.getChildCount() == 3);
        Host.idle(100);

        rv.getChildAt(0).findViewById(R.id.pl_play).performClick();
        Intent play = next(dj);
        assertEquals(Player.class.getName(), play.getComponent().getClassName());
        // The first row holds song 3.
        assertEquals("3", ((Media) play.getSerializableExtra("media")).getSid());

        Host.dragFirstRowDown(rv, R.id.pl_thumb);
        // After the drag, the River Beat row is at the top.
        assertEquals("River Beat", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pl_title)).getText().toString());

        // Undo leaves the table untouched.
        Host.swipeThenTap(rv, 0, R.id.txt_undo);
        assertEquals(3, new Select(app).getDBMedias("playlist", 0).size());
        // Delete removes the top row, which the check below shows is song 2.
        Host.swipeThenTap(rv, 0, R.id.txt_delete);
        ArrayList<Media> left = new Select(app).getDBMedias("playlist", 0);
        assertEquals(2, left.size());
        for (Media m : left) {
            assertTrue(!m.getSid().equals("2"));
        }
    }

    @Test
    public void myPlaylistSwipeDeletesOrUndoesAndARowPlays() throws Exception {
        // Two rows in myplaylist; the first one shown is song 9.
        Host.store("myplaylist", 8, 9);
        final MyPlaylist my = Robolectric.buildActivity(MyPlaylist.class).setup().get();
        final RecyclerView rv = list(my, R.id.recycler_my_playlist);
        Host.until(() -> rv.getChildCount() == 2);
        Host.idle(100);
        rv.getChildAt(0).findViewById(R.id.pl_play).performClick();
        assertEquals("9", ((Media) next(my).getSerializableExtra("media")).getSid());

        Host.swipeThenTap(rv, 0, R.id.txt_undo);
        assertEquals(2, rv.getAdapter().getItemCount());
        Host.swipeThenTap(rv, 0, R.id.txt_delete);
        // Delete removes the row from both the list and the table, leaving song 8.
        assertEquals(1, rv.getAdapter().getItemCount());
        ArrayList<Media> left = new Select(app).getDBMedias("myplaylist", 0);
        assertEquals(1, left.size());
        assertEquals("8", left.get(0).getSid());
    }
}
