/*
 * A bound music service that keeps a playlist (songs) and a current index (songPos), which
 * playback, the notification and drag reordering all share. A screen binds through MusicBinder,
 * passes a list with setList, chooses an index with setSong and calls playSong. That call prepares
 * the source asynchronously, then onPrepared calls go, which starts playback, tells the listeners
 * and calls setNotification to keep the service in the foreground. The notification buttons send
 * broadcasts that RemoteControll turns into play, pause, next, previous and stop. Unplugging
 * headphones pauses playback through NoisyAudioStreamReceiver.
 */
package in.melradex.djbuva.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v7.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import in.melradex.djbuva.Player;
import in.melradex.djbuva.R;
import in.melradex.djbuva.items.Media;
import in.melradex.djbuva.view.helper.ItemTouchHelperAdapter;
import in.melradex.djbuva.view.helper.OnStartDragListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class PlayerS extends Service implements ItemTouchHelperAdapter, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	/**
	 * The three listeners are set by a bound screen and may be null, so each call to
	 * songChangedListener or onPlayerPausedListener is checked first.
	 */
	OnStartDragListener mDragStartListener;
	private OnSongChangedListener songChangedListener;
	OnPlayerPausedListener onPlayerPausedListener;
	private MediaPlayer player;
	private ArrayList<Media> songs = new ArrayList<Media>();
	/**
	 * An index into songs. setSong does not check its range, and getCurrentPlayingItem and
	 * playSong read songs.get(songPos) directly, so callers must keep it within the list.
	 */
	private int songPos;
	private final IBinder musicBind = new MusicBinder();
	/**
	 * Serves as the foreground notification ID, the ID Picasso updates and the request code of
	 * every PendingIntent. The five distinct action strings keep the broadcast PendingIntents
	 * apart even though they share this code.
	 */
	private static final int NOTIFY_ID = 1111;
	private static final String PLAY = "in.melradex.djbuva.service.PLAY";
	private static final String PAUSE = "in.melradex.djbuva.service.PAUSE";
	private static final String NEXT = "in.melradex.djbuva.service.Next";
	private static final String PREV = "in.melradex.djbuva.service.PREV";
	private static final String STOP = "in.melradex.djbuva.service.STOP";
	Notification notification;
	RemoteViews notificationView;
	Context context;
	private boolean binded;

	IntentFilter intentFilter;
	BroadcastReceiver nsReciever, remoteControll;

	public interface OnSongChangedListener {
		void songChanged(int position, boolean isPlay);
	}

	public interface OnPlayerPausedListener {
		void playerPaused(boolean isPlay);
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		// Both receivers registered in onCreate are unregistered here, which pairs with
		// regReciever.
		unregisterReceiver(nsReciever);
		unregisterReceiver(remoteControll);
		stopForeground(true);
		stopSelf();
		super.onDestroy();
	}

	/**
	 * called automatically when the service is created
	 */
	public void onCreate() {
		super.onCreate();
		context = this.getApplicationContext();
		songPos = 0;
		// The player must exist before initMusicPlayer attaches the listeners and wake mode to it.
		player = new MediaPlayer();
		initMusicPlayer();
		regReciever();
	}

	public void regReciever() {
		// NOTE: AUDIO_BECOMING_NOISY is a broadcast Intent, so the
		// NoisyAudioStreamReceiver class must extend from BroadcastReceiver
		final IntentFilter theFilter = new IntentFilter();
		/** System Defined Broadcast */
		theFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

		nsReciever = new NoisyAudioStreamReceiver();

		// Register the reciever
		registerReceiver(nsReciever, theFilter);
		// createActions builds intentFilter, so it must run before remoteControll is registered
		// with that filter.
		createActions();
		remoteControll = new RemoteControll();
		registerReceiver(remoteControll, intentFilter);
	}

	/**
	 * called when the service is first started to initialize the player
	 */
	public void initMusicPlayer() {
		// The partial wake lock keeps the CPU running during playback while the screen is off.
		player.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnPreparedListener(this);
	}

	/**
	 * called automatically when a new activity interacts with the service to
	 * bind
	 */
	public IBinder onBind(Intent intent) {
		binded = true;
		return musicBind;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		binded = false;
		// Returning false means onRebind is not called when a screen binds again; onBind runs
		// instead.
		return false;
	}

	/**
	 * called when the player is reset
	 */
	void reset() {
		try {
			player.setDataSource("");
		} catch (IOException | IllegalStateException e) {
			player.reset();
		}
		if (songChangedListener != null)
			songChangedListener.songChanged(0, playerState());
	}

	public class MusicBinder extends Binder {
		public PlayerS getService() {
			return PlayerS.this;
		}
	}

	/**
	 * stops playback and removes the foreground notification
	 */
	public void stopPlayer() {
		// stop then reset puts the player back in its idle state so that playSong can set a new
		// source. The notification is removed, but notificationView is kept for reuse.
		player.stop();
		player.reset();
		stopForeground(true);
	}

	/**
	 * called when a new playlist is sent
	 * 
	 * @param lst
	 */
	public void setList(ArrayList<Media> lst) {
		// Keeps the caller's list object itself, so remove and onItemMove change the caller's list
		// too. songPos is not reset.
		songs = lst;
	}

	/**
	 * called to retrieve, reset, and start the media
	 * 
	 * @throws java.io.IOException
	 */
	public void playSong() throws IOException {
		// The RemoteViews and its button intents are built once, on the first play.
		if (notificationView == null)
			setNotificationView();
		Media m = songs.get(songPos);
		try {
			player.reset();
			String path = "";
			String ap = m.getApp_path().trim();
			String sp = m.getServer_url().trim();
			// A local app path wins only if its file exists, otherwise the server URL is used. For
			// example, app_path "/sdcard/a.mp3" plays locally if present, falls back to server_url
			// if missing, and "" is passed when both are empty.
			if (sp.length() > 0)
				path = sp;
			if (ap.length() > 0 && new File(ap).exists())
				path = ap;
			player.setDataSource(path);
			// Returns at once; onPrepared or onError follows later on the player's callback.
			player.prepareAsync();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Media> getCurrentPlayingList() {
		return songs;
	}

	public Media getCurrentPlayingItem() {
		return songs.get(songPos);
	}

	public void remove(int position) {
		songs.remove(position);
	}


	public void listenDrag(OnStartDragListener dragStartListener) {
		mDragStartListener = dragStartListener;
	}

	public void listenSongChange(OnSongChangedListener msongChangedListener) {
		songChangedListener = msongChangedListener;
	}
	
	public void listenPlayerPause(OnPlayerPausedListener mplayerPausedListener) {
		onPlayerPausedListener = mplayerPausedListener;
	}

	/**
	 * Drops the listeners when they belong to the given screen, which has closed; a screen opened
	 * since keeps its own.
	 */
	public void forgetListeners(Object screen) {
		// Compared by reference, so only the object that was passed to listenSongChange clears the
		// listeners. All three are cleared together.
		if (songChangedListener == screen) {
			mDragStartListener = null;
			songChangedListener = null;
			onPlayerPausedListener = null;
		}
	}

	public int getCurrentPosition() {
		return songPos;
	}

	@Override
	public void onItemDismiss(int position) {
	}

	/**
	 * set the song
	 * 
	 * @param songIndex
	 */
	public void setSong(int songIndex) {
		songPos = songIndex;
	}

	/**
	 * used for retrieving song current position
	 * 
	 * @see android.media.MediaPlayer#getCurrentPosition()
	 */
	public int getPos() {
		return player.getCurrentPosition();
	}

	/**
	 * used for retrieving song duration
	 * 
	 * @see android.media.MediaPlayer#getDuration()
	 */
	public int getDur() {
		// Reports 0 while paused or stopped, because the duration is read only during playback.
		return isPlaying() ? player.getDuration() : 0;
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	/**
	 * A screen that has closed leaves no listeners, so pause and start tell them only while one is
	 * registered.
	 */
	public void pausePlayer() {
		player.pause();
		setNotification();
		if (onPlayerPausedListener != null)
			onPlayerPausedListener.playerPaused(true);
	}

	public void seek(int posn) {
		player.seekTo(posn);
	}

	public void go() {
		player.start();
		if (onPlayerPausedListener != null)
			onPlayerPausedListener.playerPaused(false);
		setNotification();
	}

	public boolean playerState() {
		return player.isPlaying();
	}

	/**
	 * plays the previous song, wrapping around to the end of the list
	 */
	public void playPrev() {
		// Wraps to the last song. For example, index 0 of 5 songs becomes 4.
		songPos--;
		if (songPos < 0)
			songPos = songs.size() - 1;
		try {
			playSong();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * plays the next song, wrapping around to the start of the list
	 */
	public void playNext() {
		// Wraps to the first song. For example, index 4 of 5 songs becomes 0.
		songPos++;
		if (songPos >= songs.size())
			songPos = 0;
		try {
			playSong();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * builds the playback notification and keeps the service in the foreground
	 */
	public void setNotification() {
		Media m = getCurrentPlayingItem();
		String appThumbPath = m.getThumbnail_apath();
		String serverThumbPath = m.getThumbnail_spath();
		String imageLink = "";
		// Uses the same rule as playSong: a local thumbnail that exists overrides the server
		// thumbnail.
		if (serverThumbPath.length() > 0)
			imageLink = serverThumbPath;
		if (appThumbPath.length() > 0 && new File(appThumbPath).exists())
			imageLink = appThumbPath;
		// Placeholder art is shown until Picasso finishes loading the real image into the view.
		notificationView.setImageViewResource(R.id.songArt, R.drawable.test);
		notificationView.setTextViewText(R.id.title, m.getName());
		// The second line shows the artist unless it is blank or exactly "unknown", the value the
		// column writers store. Otherwise it shows the album.
		notificationView
				.setTextViewText(
						R.id.album,
						m.getArtist().trim().length() > 0 && !m.getArtist().equals("unknown") ? m.getArtist() : m
								.getAlbum());
		// The view follows the player's live state, so after pausePlayer the play button shows and
		// after go the pause button shows.
		if (player.isPlaying()) {
			notificationView.setViewVisibility(R.id.btnPause, View.VISIBLE);
			notificationView.setViewVisibility(R.id.btnPlay, View.GONE);
		} else {
			notificationView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
			notificationView.setViewVisibility(R.id.btnPause, View.GONE);
		}
		Intent notIntent = new Intent(this, Player.class);
		notIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent penInt = PendingIntent.getActivity(context, NOTIFY_ID, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setTicker(m.getArtist().trim().length() > 0 && !m.getArtist().equals("unknown") ? m.getArtist() : m.getAlbum())
				.setContentTitle(m.getName()).setSmallIcon(R.drawable.icon).setOngoing(true)
				.setContentIntent(penInt).setContentText(m.getArtist());
		// From Ice Cream Sandwich on, the custom layout is the expanded view. On older versions it
		// replaces the whole notification content.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			notification = builder.build();
			notification.bigContentView = notificationView;
		} else {
			builder.setContent(notificationView);
			notification = builder.build();
		}
		// The song listener is told before the art loads, with the current index and play state.
		if (songChangedListener != null)
			songChangedListener.songChanged(songPos, playerState());
		// An imageLink starting with "http" loads from the network, otherwise an existing file
		// loads. An empty or missing path uses the placeholder, since File("").exists() is false.
		// Picasso redraws notification NOTIFY_ID when the image arrives.
		if(imageLink.startsWith("http")) { 
		Picasso.with(this).load(imageLink)
			.into(notificationView, R.id.songArt, NOTIFY_ID, notification); 
		}else{
			if(new File(imageLink).exists())
				Picasso.with(this).load(new File(imageLink))
				.into(notificationView, R.id.songArt, NOTIFY_ID, notification); 
			else
				Picasso.with(this).load(R.drawable.test)
				.into(notificationView, R.id.songArt, NOTIFY_ID, notification);
			}
		// Posts the notification under the same NOTIFY_ID that Picasso updates.
		startForeground(NOTIFY_ID, notification);
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		// Swaps the two entries in the shared list, the one setList stored, and reports the move
		// as handled.
		Collections.swap(songs, fromPosition, toPosition);
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Advances only when the finished song is not the last one and the player has a position
		// above 0. For example, with 5 songs, completion at index 4 does nothing, so playback
		// stops instead of wrapping as playNext does.
		if (getCurrentPosition() != songs.size() - 1
				&& player.getCurrentPosition() > 0) {
			player.reset();
			playNext();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		stopForeground(true);
		player.reset();
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// start playback
		go();
	}

	@SuppressLint("NewApi")
	public void setNotificationView() {
		notificationView = new RemoteViews(getPackageName(),
				R.layout.big_notification);
		/** Setting Play notification Click action */
		Intent play = new Intent(PLAY);
		Intent next = new Intent(NEXT);
		Intent prev = new Intent(PREV);
		Intent stop = new Intent(STOP);
		Intent pause = new Intent(PAUSE);
		PendingIntent pendingPlay = PendingIntent.getBroadcast(this, NOTIFY_ID,
				play, 0);
		PendingIntent pendingPause = PendingIntent.getBroadcast(this, NOTIFY_ID,
				pause, 0);

		PendingIntent pendingNext = PendingIntent.getBroadcast(this, NOTIFY_ID,
				next, 0);
		PendingIntent pendingPrev = PendingIntent.getBroadcast(this, NOTIFY_ID,
				prev, 0);
		PendingIntent pendingStop = PendingIntent.getBroadcast(this, NOTIFY_ID,
				stop, 0);

		/** Setting the click action of the various buttons */
		notificationView.setOnClickPendingIntent(R.id.btnPrevious, pendingPrev);
		notificationView.setOnClickPendingIntent(R.id.btnNext, pendingNext);
		notificationView.setOnClickPendingIntent(R.id.btnPlay, pendingPlay);
		notificationView.setOnClickPendingIntent(R.id.btnPause, pendingPause);
		notificationView.setOnClickPendingIntent(R.id.btnDelete, pendingStop);
	}

	public void createActions() {
		intentFilter = new IntentFilter();
		// Intents sent with no categories still match a filter that lists CATEGORY_DEFAULT.
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		intentFilter.addAction(PLAY);
		intentFilter.addAction(PAUSE);
		intentFilter.addAction(NEXT);
		intentFilter.addAction(PREV);
		intentFilter.addAction(STOP);
	}

	private class RemoteControll extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// PLAY starts only when paused and PAUSE acts only when playing, so repeated taps
			// change nothing. NEXT and PREV always move and wrap.
			switch (action) {
			case (PLAY): {
				if (!player.isPlaying())
					go();
				break;
			}
			case (PAUSE): {
				if (player.isPlaying())
					pausePlayer();
				break;
			}
			case (NEXT): {
				playNext();
				break;
			}
			case (PREV): {
				playPrev();
				break;
			}
			case (STOP): {
				stopPlayer();
				break;
			}
			}

		}
	}

	private class NoisyAudioStreamReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// AUDIO_BECOMING_NOISY is sent when output is about to move to the speaker, for
			// example when headphones are unplugged.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY
					.equals(intent.getAction()) && player.isPlaying()) {
				pausePlayer();
			}
		}
	}
}
