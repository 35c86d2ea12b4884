/*
 * Robolectric tests of the download screen, with the song server started and stopped through
 * SongServer and waits done through Host.until and Host.idle. They cover a download started from
 * the all-songs list, a failure with retry and cancel, a name with parent-folder segments, and the
 * menu of the downloads list. Results are checked in the files under Const.AUDIOS and Const.THUMB,
 * and in the media, playlist, mybox and myplaylist tables read through Select.
 */
package in.melradex.djbuva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import in.melradex.djbuva.db.Insert;
import in.melradex.djbuva.db.Select;
import in.melradex.djbuva.items.Media;
import in.melradex.djbuva.util.Const;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import songserver.SongServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @Rule
    public final Host host = new Host();

    @Before
    public void setUp() {
        // The splash makes these folders.
        Const.AUDIOS.mkdirs();
        Const.THUMB.mkdirs();
    }

    /** Lists all songs and chooses a menu item on the row that shows the given song. */
    private static AllSongs chooseOnSong(String name, String item) throws Exception {
        // The screen first fills the media table; the refresh then loads the list that the row
        // lookup searches.
        final AllSongs all = Robolectric.buildActivity(AllSongs.class).setup().get();
        final RecyclerView rv = (RecyclerView) all.findViewById(R.id.recycler_ns);
        // Waits until the media table holds 12 rows before refreshing.
        Host.until(() -> new Select(all).getDBMedias("media", 0).size() == 12);
        ((SwipeRefreshLayout) all.findViewById(R.id.swiperefresh)).setRefreshing(true);
        all.onRefresh();
        Host.until(() -> rv.getAdapter() != null && rv.getChildCount() > 0);
        // Finds the row by its title text and picks the menu item from that row's more button.
        Host.choose(Host.row(rv, R.id.new_title, name).findViewById(R.id.more), item);
        return all;
    }

    private static ArrayList<Media> table(Downloads d, String name) {
        return new Select(d).getDBMedias(name, 0);
    }

    /**
     * Fails with the missing sid rather than a null value further on.
     */
    private static Media song(ArrayList<Media> rows, String sid) {
        for (Media m : rows) {
            if (m.getSid().equals(sid)) {
                return m;
            }
        }
        throw new AssertionError("no song " + sid);
    }

    @Test
    public void downloadFromASongMenuStoresTheFilesRecordsTheSongAndTellsTheServer() throws Exception {
        // A fixed clock makes the stored date-added value predictable.
        SystemClock.setCurrentTimeMillis(1797595200000L);
        AllSongs all = chooseOnSong("Night Drive", "Download");
        Intent started = shadowOf(all).getNextStartedActivity();
        assertEquals(Downloads.class.getName(), started.getComponent().getClassName());
        final Downloads d = Robolectric.buildActivity(Downloads.class, started).setup().get();
        assertEquals("Night Drive", ((TextView) d.findViewById(R.id.dwntitle)).getText().toString());
        // A row in mybox shows the download was recorded; after that, the server's third song
        // record must read 22 hits.
        Host.until(() -> table(d, "mybox").size() == 1);
        Host.until(() -> "22".equals(SongServer.songs.get(2).optString("hits")));

        File audio = new File(Const.AUDIOS, "Night Drive.mp3");
        // The stored audio must have the same length as the stub file it was served from.
        assertEquals(new File("stubs/server/files/tune2.mp3").length(), audio.length());
        // The thumbnail is written separately, so the test waits for it.
        Host.until(() -> new File(Const.THUMB, "Night Drive.jpg").length() > 0);
        assertEquals("Completed...", ((TextView) d.findViewById(R.id.progresstext)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.progresspercent)).getText().toString().endsWith(" Mb"));
        // The progress card is hidden once the download is done.
        assertEquals(View.GONE, d.findViewById(R.id.carddh).getVisibility());

        // All three tables must point at the local audio file.
        for (String table : new String[]{"media", "playlist", "mybox"}) {
            assertEquals(table, audio.getPath(), song(table(d, table), "3").getApp_path());
        }
        // Downloaded at noon UTC on Friday 18 December 2026.
        assertTrue(table(d, "mybox").get(0).getDateadded().startsWith("18/12/2026 "));
        assertEquals(1, ((RecyclerView) d.findViewById(R.id.download_rv)).getAdapter().getItemCount());
    }

    /**
     * A song not in the media table, sid 9, whose audio and cover come from the server the tests
     * start and stop.
     */
    private static Media saltWind() {
        Media m = new Media();
        m.setSid("9");
        m.setName("Salt Wind");
        m.setServer_url("http://m.songs.example/files/tune2.mp3");
        m.setThumbnail_spath("http://m.songs.example/files/cover1.png");
        return m;
    }

    /**
     * Waits for a dialog to be showing and checks that its title marks it as the error dialog.
     */
    private static AlertDialog errorDialog() throws Exception {
        Host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        return dialog;
    }

    @Test
    public void aFailedDownloadOffersRetryWhichDownloadsAgainAndCancelWhichHidesTheCard() throws Exception {
        // With the server down, the download fails.
        SongServer.stop();
        final Downloads d = Robolectric.buildActivity(Downloads.class, new Intent().putExtra("media", saltWind())).setup().get();
        AlertDialog dialog = errorDialog();
        assertEquals("Error!!!", ((TextView) d.findViewById(R.id.progresstext)).getText().toString());
        // Restarting the server before pressing the positive button makes the retry succeed.
        SongServer.start();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> table(d, "mybox").size() == 1);
        assertTrue(new File(Const.AUDIOS, "Salt Wind.mp3").length() > 0);

        SongServer.stop();
        // Without the reset, errorDialog would find the dialog from the first half.
        ShadowDialog.reset();
        Downloads again = Robolectric.buildActivity(Downloads.class, new Intent().putExtra("media", saltWind())).setup().get();
        // The negative button cancels the download.
        errorDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(100);
        assertEquals(View.GONE, again.findViewById(R.id.carddh).getVisibility());
    }

    @Test
    public void aSongNameThatLeavesTheFoldersDownloadsNothing() throws Exception {
        Media evil = saltWind();
        evil.setName("../../escaped");
        Downloads d = Robolectric.buildActivity(Downloads.class, new Intent().putExtra("media", evil)).setup().get();
        // Idling, then a real sleep for work off the main looper, then idling again gives the
        // download time to run and fail.
        Host.idle(1000);
        Thread.sleep(300);
        Host.idle(1000);
        assertEquals(View.GONE, d.findViewById(R.id.carddh).getVisibility());
        // No file may appear two levels above either folder.
        assertFalse(new File(Const.AUDIOS, "../../escaped.mp3").exists());
        assertFalse(new File(Const.THUMB, "../../escaped.jpg").exists());
    }

    @Test
    public void downloadsListMenuPlaysTheSongAndAddsItToMyPlaylistOnce() throws Exception {
        Media m = saltWind();
        // Seeds mybox directly, so no download is needed.
        new Insert(RuntimeEnvironment.getApplication()).insertData("mybox", m.toCV(m));
        Downloads d = Robolectric.buildActivity(Downloads.class).setup().get();
        Host.idle(100);
        View more = ((RecyclerView) d.findViewById(R.id.download_rv)).getChildAt(0).findViewById(R.id.more);
        Host.choose(more, "Play");
        Intent play = shadowOf(d).getNextStartedActivity();
        assertEquals(Player.class.getName(), play.getComponent().getClassName());
        assertEquals("9", ((Media) play.getSerializableExtra("media")).getSid());
        Host.choose(more, "Add to my playlist");
        // Adding the same song a second time must not make a second row.
        Host.choose(more, "Add to my playlist");
        assertEquals(1, table(d, "myplaylist").size());
    }
}
