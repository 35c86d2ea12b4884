/*
 * Drives the Player screen and its PlayerS service end to end under Robolectric, with the Host
 * rule running the song server and stepping the paused main looper. Each test stores catalogue
 * songs in the "playlist" or "media" table, opens the screen through start, taps controls, and
 * then polls with Host.until until the screen text or service state catches up. The service field
 * is built once per test, so every screen opened in one test binds the same service and shares one
 * queue. The durations registered in setUp are the numbers that the timing assertions depend on.
 */
package in.melradex.djbuva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import in.melradex.djbuva.db.Select;
import in.melradex.djbuva.items.Media;
import in.melradex.djbuva.service.PlayerS;
import in.melradex.djbuva.view.materialdesign.views.ProgressBarDeterminate;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Null at the start of each test because JUnit builds a new test object per test; start fills
     * it on first use.
     */
    private PlayerS service;

    /**
     * Starts the song server and clears the Picasso, database and snackbar singletons before each
     * test, and stops the server after it.
     */
    @Rule
    public final Host host = new Host();

    @Before
    public void setUp() {
        // The device decodes the media: tune1 lasts 125 s, tune2 10 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://m.songs.example/files/tune1.mp3"), new ShadowMediaPlayer.MediaInfo(125000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://m.songs.example/files/tune2.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /** Opens the player; the host creates its service once and binds it. */
    private ActivityController<Player> start(Intent intent) throws Exception {
        // Created only once, so a second start in the same test rebinds the existing service
        // instead of creating a new one with an empty queue.
        if (service == null) service = Robolectric.buildService(PlayerS.class).create().get();
        // Makes any bindService call for PlayerS receive this service's binder, so the activity
        // connects to the instance the test inspects.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerS.class), service.onBind(intent));
        ActivityController<Player> screen = Robolectric.buildActivity(Player.class, intent).setup();
        final Player player = screen.get();
        // The screen counts as ready only once the play button is enabled and the adapter is set;
        // tapping earlier could hit a null adapter or a disabled button.
        Host.until(() -> player.findViewById(R.id.c_pauseplay).isEnabled() && player.adapter != null);
        return screen;
    }

    private Player open(Intent intent) throws Exception {
        return start(intent).get();
    }

    private static String text(Player p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    private static int icon(Player p) {
        // Compares the resource id the button's drawable was made from, which lets the test tell
        // ic_play from ic_pause.
        return shadowOf(((FloatingActionButton) p.findViewById(R.id.c_pauseplay)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playerPlaysThePlaylistQueueWithPauseResumeNextPreviousAndTimeLabels() throws Exception {
        Host.store("playlist", 1, 2, 3);
        final Player p = open(new Intent(app, Player.class));
        assertEquals(3, p.adapter.getItemCount());
        p.findViewById(R.id.c_pauseplay).performClick();
        // Waits on the service rather than the screen, because playback starts only after the
        // stream is prepared.
        Host.until(() -> service.isPlaying());
        assertEquals("Night Drive", text(p, R.id.songtitle));
        assertEquals("DJ Meher", text(p, R.id.songartist));
        assertEquals(R.drawable.ic_pause, icon(p));
        // Night Drive lasts 10 s; then the next song plays.
        Host.until(() -> "River Beat".equals(text(p, R.id.songtitle)));
        // Advances the looper clock 65 s into River Beat, which is the 125 s song, so the song is
        // still playing when the labels are checked.
        Host.idle(65000);
        // The labels follow the song every 100 ms.
        long shown = (service.getPos() - 100) / 1000;
        assertEquals(String.format("%02d:%02d", shown / 60, shown % 60), text(p, R.id.progresstime));
        assertEquals("02:05", text(p, R.id.totaltime));
        ProgressBarDeterminate bar = (ProgressBarDeterminate) p.findViewById(R.id.progressIndicator);
        // The bar's maximum is the song length in ms, and after 65 s of idling its progress must
        // be at least 60000.
        assertEquals(125000, bar.getMax());
        assertTrue(bar.getProgress() >= 60000);

        // Pausing takes effect inside the click, so the next assertions need no wait.
        p.findViewById(R.id.c_pauseplay).performClick();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play, icon(p));
        p.findViewById(R.id.c_pauseplay).performClick();
        assertTrue(service.isPlaying());
        assertTrue(service.getPos() >= 60000);

        p.findViewById(R.id.c_next).performClick();
        Host.until(() -> "Morning Raga".equals(text(p, R.id.songtitle)));
        p.findViewById(R.id.c_previous).performClick();
        Host.until(() -> "River Beat".equals(text(p, R.id.songtitle)));
        // The artwork loads in the background, so the test polls for the drawable instead of
        // checking it at once.
        Host.until(() -> ((android.widget.ImageView) p.findViewById(R.id.player_thumb)).getDrawable() != null);
    }

    @Test
    public void aGroupLaunchedWhileASongPlaysBecomesTheQueueAndPlaysFromItsFirstSong() throws Exception {
        Host.store("playlist", 2);
        Player first = open(new Intent(app, Player.class));
        first.findViewById(R.id.c_pauseplay).performClick();
        Host.until(() -> "River Beat".equals(text(first, R.id.songtitle)));
        // These rows are written only to the media table, and the group intent carries the list
        // read back from that table.
        Host.store("media", 3, 1);
        Intent group = new Intent(app, Player.class).putExtra("groupsongs", true)
                .putExtra("medias", new Select(app).getDBMedias("media", 0));
        // The group loads only after the screen has settled, as on a slow device.
        ScheduledExecutorService slow = Executors.newSingleThreadScheduledExecutor();
        // Every AsyncTask now runs 300 ms of real time later on its own thread, so the group
        // finishes loading after setup has already returned.
        ShadowPausedAsyncTask.overrideExecutor(task -> slow.schedule(task, 300, TimeUnit.MILLISECONDS));
        final Player p = open(group);
        // The earlier one-song queue is replaced by the two group songs rather than added to.
        assertEquals(2, p.adapter.getItemCount());
        Host.until(() -> "Night Drive".equals(text(p, R.id.songtitle)));
        assertEquals("Night Drive", service.getCurrentPlayingItem().getName());
        p.findViewById(R.id.c_next).performClick();
        Host.until(() -> "Morning Raga".equals(text(p, R.id.songtitle)));
    }

    private static void tapRowPlay(Player p, int position) {
        RecyclerView rv = (RecyclerView) p.findViewById(R.id.pl_recycler);
        // A holder exists only for a row that has been laid out, so the row is scrolled into sight
        // and the looper is run before the lookup.
        rv.scrollToPosition(position);
        Host.idle(50);
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.play).performClick();
    }

    @Test
    public void aSongsPlayPutsItFirstBeforeTheMediaTableAndARowsPlayButtonPlaysThatRow() throws Exception {
        Host.store("media", 1, 2);
        Media chosen = new Media();
        chosen.setSid("5");
        chosen.setName("Dhol Storm");
        chosen.setServer_url("http://m.songs.example/files/tune1.mp3");
        // The chosen song goes ahead of the two media rows, which gives three items with the
        // chosen one at row 0.
        final Player p = open(new Intent(app, Player.class).putExtra("media", chosen).putExtra("latest", true));
        assertEquals(3, p.adapter.getItemCount());
        tapRowPlay(p, 0);
        Host.until(() -> "Dhol Storm".equals(text(p, R.id.songtitle)));
        // Row 2 is the last of the three rows, and tapping its own play button must start that
        // song rather than the current one.
        tapRowPlay(p, 2);
        Host.until(() -> "Morning Raga".equals(text(p, R.id.songtitle)));
    }

    @Test
    public void nextAndPreviousWrapAroundAndTheLastSongDoesNotMoveOnWhenItEnds() throws Exception {
        Host.store("playlist", 1, 2, 3);
        final Player p = open(new Intent(app, Player.class));
        p.findViewById(R.id.c_pauseplay).performClick();
        Host.until(() -> "Night Drive".equals(text(p, R.id.songtitle)));
        // Previous on the first song wraps around to the last one, and the following next wraps
        // back to the first.
        p.findViewById(R.id.c_previous).performClick();
        Host.until(() -> "Morning Raga".equals(text(p, R.id.songtitle)));
        p.findViewById(R.id.c_next).performClick();
        Host.until(() -> "Night Drive".equals(text(p, R.id.songtitle)));

        p.findViewById(R.id.c_previous).performClick();
        Host.until(() -> service.isPlaying() && "Morning Raga".equals(text(p, R.id.songtitle)));
        // Morning Raga runs for 10 s, so 10.5 s lets it end; because it is the last song, the
        // index stays at 2 and playback stops.
        Host.idle(10500);
        assertEquals(2, service.getCurrentPosition());
        assertFalse(service.isPlaying());
    }

    @Test
    public void favouriteMarksTheSongInBothTablesAndShareOffersTheText() throws Exception {
        Host.store("playlist", 4, 2);
        // Neon Rain is stored in both tables, so one tap on favourite must update both rows; the
        // test reads each table's row 0 as that song.
        Host.store("media", 4);
        final Player p = open(new Intent(app, Player.class));
        p.findViewById(R.id.c_pauseplay).performClick();
        Host.until(() -> "Neon Rain".equals(text(p, R.id.songtitle)));
        p.findViewById(R.id.favorite).performClick();
        assertEquals("1", new Select(app).getDBMedias("playlist", 0).get(0).getFav());
        assertEquals("1", new Select(app).getDBMedias("media", 0).get(0).getFav());
        // The next song is no favourite, so the mark goes.
        p.findViewById(R.id.c_next).performClick();
        Host.until(() -> "River Beat".equals(text(p, R.id.songtitle)));
        // A song that is not a favourite shows a transparent background on the favourite button.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) p.findViewById(R.id.favorite).getBackground()).getColor());

        p.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the intent being shared travels in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("DjBuva"));
    }

    /**
     * The tall screen keeps the rows laid out inside the list, so the swipe and drag gestures land
     * on real views.
     */
    @Test
    @Config(qualifiers = "w400dp-h1200dp")
    public void swipeRemovesAQueuedSongOnlyAboveTenSongs() throws Exception {
        // Eleven songs is one more than the ten below which deleting is refused.
        Host.store("playlist", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
        Player p = open(new Intent(app, Player.class));
        RecyclerView rv = (RecyclerView) p.findViewById(R.id.pl_recycler);
        // Undo puts the row back, so the count stays at 11.
        Host.swipeThenTap(rv, 0, R.id.txt_undo);
        assertEquals(11, p.adapter.getItemCount());
        Host.swipeThenTap(rv, 0, R.id.txt_delete);
        // The delete reaches the service as well as the adapter: both now hold 10.
        assertEquals(10, p.adapter.getItemCount());
        assertEquals(10, service.getCurrentPlayingList().size());
        // The row that moved up plays itself.
        tapRowPlay(p, 0);
        String first = service.getCurrentPlayingList().get(0).getName();
        Host.until(() -> first.equals(text(p, R.id.songtitle)));
        // With exactly ten songs the delete is refused and the count stays at 10.
        Host.swipeThenTap(rv, 0, R.id.txt_delete);
        assertEquals(10, p.adapter.getItemCount());
    }

    @Test
    @Config(qualifiers = "w400dp-h1200dp")
    public void draggingARowReordersTheQueue() throws Exception {
        Host.store("playlist", 1, 2, 3);
        Player p = open(new Intent(app, Player.class));
        RecyclerView rv = (RecyclerView) p.findViewById(R.id.pl_recycler);
        // Drags the first row by its title view down by 1.2 row heights, which swaps the first two
        // songs in the service's list.
        Host.dragFirstRowDown(rv, R.id.m_title);
        assertEquals("River Beat", service.getCurrentPlayingList().get(0).getName());
        assertEquals("Night Drive", service.getCurrentPlayingList().get(1).getName());
    }

    private View notificationView() {
        // Inflates the big layout of the latest foreground notification so that its buttons can be
        // clicked; each call reads the notification again so it shows the current state.
        Notification n = shadowOf(service).getLastForegroundNotification();
        return n.bigContentView.apply(app, null);
    }

    @Test
    public void notificationShowsTheSongAndItsButtonsControlThePlayer() throws Exception {
        // Last Dance is first in the queue and Temple Bells comes after it, so next and previous
        // move between those two.
        Host.store("playlist", 12, 11, 1);
        final Player p = open(new Intent(app, Player.class));
        // Headphones unplugged before any song plays leave the service as it is.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.idle(100);
        p.findViewById(R.id.c_pauseplay).performClick();
        Host.until(() -> service.isPlaying());
        View shown = notificationView();
        assertEquals("Last Dance", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        // The artist is unknown, so the album shows.
        assertEquals("Festival", ((TextView) shown.findViewById(R.id.album)).getText().toString());
        assertTrue(((android.widget.ImageView) shown.findViewById(R.id.songArt)).getDrawable() != null);
        // While a song plays, the play button is hidden and pause is shown in its place.
        assertEquals(View.GONE, shown.findViewById(R.id.btnPlay).getVisibility());

        shown.findViewById(R.id.btnPause).performClick();
        Host.idle(100);
        assertFalse(service.isPlaying());
        notificationView().findViewById(R.id.btnPlay).performClick();
        Host.idle(100);
        assertTrue(service.isPlaying());
        notificationView().findViewById(R.id.btnNext).performClick();
        Host.until(() -> "Temple Bells".equals(text(p, R.id.songtitle)));
        notificationView().findViewById(R.id.btnPrevious).performClick();
        Host.until(() -> "Last Dance".equals(text(p, R.id.songtitle)));

        // Once a song is playing, the same broadcast pauses it and the screen's button turns back
        // to play.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Host.idle(100);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play, icon(p));

        // The delete button takes the service out of the foreground.
        notificationView().findViewById(R.id.btnDelete).performClick();
        Host.idle(100);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void aClosedPlayerScreenNoLongerFollowsTheSongsTheServiceGoesOnPlaying() throws Exception {
        Host.store("playlist", 1, 2, 3);
        ActivityController<Player> first = start(new Intent(app, Player.class));
        first.get().findViewById(R.id.c_pauseplay).performClick();
        Host.until(() -> "Night Drive".equals(text(first.get(), R.id.songtitle)));
        // A screen opened since (as from the notification) keeps following when the first closes.
        ActivityController<Player> second = start(new Intent(app, Player.class));
        final Player p = second.get();
        // Destroying the older screen must not cut off the newer screen's updates.
        first.pause().stop().destroy();
        service.playNext();
        Host.until(() -> "River Beat".equals(text(p, R.id.songtitle)));

        second.pause().stop().destroy();
        service.playNext();
        Host.until(() -> service.isPlaying());
        // Gives any late update time to reach the closed screen; its title must still show the
        // song from before it closed.
        Host.idle(1000);
        assertEquals("Morning Raga", service.getCurrentPlayingItem().getName());
        assertEquals("River Beat", text(p, R.id.songtitle));
    }

    @Test
    public void theControllersSeekBarMovesTheSong() throws Exception {
        Host.store("playlist", 2);
        Player p = open(new Intent(app, Player.class));
        p.findViewById(R.id.c_pauseplay).performClick();
        Host.until(() -> service.isPlaying());
        SeekBar seek = Host.find(p.controller, SeekBar.class);
        // The test expects progress 500 to move the song to 62500 ms, which is half of River
        // Beat's 125000 ms, within the 200 ms allowed below.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);
        Host.idle(10);
        assertTrue("at " + service.getPos(), Math.abs(service.getPos() - 62500) < 200);
    }
}
