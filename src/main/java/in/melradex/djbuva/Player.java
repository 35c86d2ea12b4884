/*
 * Music player screen that drives the bound PlayerS service. onCreate wires the views and starts
 * BackTask, which builds the song list from the launching intent's extras or from the "playlist"
 * table. onStart starts the service and BackTask binds it once loaded; the list is taken from a
 * service that is already playing or handed to it. The service reports song changes and pauses
 * through listener callbacks, which update the title, artwork, favourite mark and play button.
 * songChanged also starts a 100 ms loop that refreshes the time labels and progress bar while
 * music plays. The list supports dragging, and swipe removal that is mirrored in the service once
 * it holds more than ten songs.
 */
package in.melradex.djbuva;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.melradex.djbuva.adapters.PlayerA;
import in.melradex.djbuva.controller.PlayerController;
import in.melradex.djbuva.db.Insert;
import in.melradex.djbuva.db.Select;
import in.melradex.djbuva.db.Update;
import in.melradex.djbuva.items.Media;
import in.melradex.djbuva.service.PlayerS;
import in.melradex.djbuva.view.helper.OnStartDragListener;
import in.melradex.djbuva.view.helper.SimpleItemTouchHelperCallback;
import in.melradex.djbuva.view.materialdesign.views.ProgressBarCircularIndeterminate;
import in.melradex.djbuva.view.materialdesign.views.ProgressBarDeterminate;
import in.melradex.djbuva.view.swipe.OnItemClickListener;
import in.melradex.djbuva.view.swipe.SwipeToDismissTouchListener;
import in.melradex.djbuva.view.swipe.SwipeableItemClickListener;
import in.melradex.djbuva.view.swipe.adapter.RecyclerViewAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Player extends AppCompatActivity implements PlayerS.OnPlayerPausedListener, PlayerS.OnSongChangedListener, MediaController.MediaPlayerControl, View.OnClickListener, PlayerA.ItemClickListener, OnStartDragListener {

    /**
     * Forwards drag starts from the adapter's rows. mItemTouchHelper is only created in
     * setupSwipeDrag, which runs once the service connects.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    private PlayerS playerService;
    FloatingActionButton play,next,prev;
    RecyclerView rv;
    Context context;
    CollapsingToolbarLayout collapsingToolbarLayout;
    Bundle extras;
    PlayerA adapter;
    ArrayList<Media> songList;
    ImageView player_thumb;
    TextView currenttime,endtime,songartist,songtitle;
    Toolbar toolbar;
    /**
     * Index into songList of the song the service last reported through songChanged. The favourite
     * button reads it, and it is 0 before any report.
     */
    int currentSongPos;
    /**
     * Main-thread handler, so the progress Runnable may touch views directly.
     */
    Handler progressHandler=new Handler();
    private Intent playIntent;
    /**
     * Set to 1 by BackTask for a "groupsongs" launch, which changes how onServiceConnected starts
     * playback.
     */
    int mediaType=0;
    ProgressBarDeterminate progress;
    ImageView share,fav;
    ProgressBarCircularIndeterminate loading;
    double startTime;
    double finalTime;

    private ItemTouchHelper mItemTouchHelper;
    PlayerController controller;
    int oneTimeOnly=0;
    private Runnable UpdatePlayTime;
    /**
     * Passed to every getDBMedias call in BackTask: it is 1 whenever the intent carried extras and
     * 0 otherwise.
     */
    int idOffset=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        context=this;
        songList=new ArrayList<>();
        collapsingToolbarLayout= (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayoutdj);
        toolbar= (Toolbar) findViewById(R.id.toolbar_pl);
        play= (FloatingActionButton) findViewById(R.id.c_pauseplay);
        next= (FloatingActionButton) findViewById(R.id.c_next);
        prev= (FloatingActionButton) findViewById(R.id.c_previous);
        rv= (RecyclerView) findViewById(R.id.pl_recycler);
        player_thumb= (ImageView) findViewById(R.id.player_thumb);
        currenttime= (TextView) findViewById(R.id.progresstime);
        endtime= (TextView) findViewById(R.id.totaltime);
        songartist= (TextView) findViewById(R.id.songartist);
        songtitle= (TextView) findViewById(R.id.songtitle);
        progress= (ProgressBarDeterminate) findViewById(R.id.progressIndicator);
        loading= (ProgressBarCircularIndeterminate) findViewById(R.id.circularp);
        share= (ImageView) findViewById(R.id.share);
        fav= (ImageView) findViewById(R.id.favorite);
        LinearLayoutManager llm=new LinearLayoutManager(context);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(llm);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "wow! Check DjBuva app at Play store and get to here your favourite music!!!");
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Share with..."));
            }
        });
        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the current song as favourite in both the "playlist" and "media" tables,
                // matching on its sid, then tints the button to show the mark.
                ContentValues cv=new ContentValues();
                cv.put("fav",1);
                String[] where=new String[]{songList.get(currentSongPos).getSid()};
                new Update(Player.this).updateData("playlist", cv, "sid=?", where);
                new Update(Player.this).updateData("media", cv, "sid=?", where);
                fav.setBackgroundColor(getResources().getColor(R.color.primary_dark_material_light));
            }
        });
        Intent i=getIntent();
        extras= i.getExtras();
        // The list loads off the main thread; BackTask binds the service once it has loaded, so
        // the connection always finds the whole list.
        new BackTask().execute();
        play.setOnClickListener(this);
        next.setOnClickListener(this);
        prev.setOnClickListener(this);
        setSupportActionBar(toolbar);
    }



    /**
     * Creates the on-screen controller once, over this activity's MediaPlayerControl and anchored
     * to the list, and shows it once the screen is attached; its seek bar moves the song.
     */
    private void setController(){
        if (controller==null){
            controller=new PlayerController(this);
            controller.setMediaPlayer(this);
            controller.setAnchorView(rv);
        }
        rv.post(new Runnable() {
            @Override
            public void run() {
                controller.show(0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Previous, next and fresh starts show the loading spinner. songChanged hides it when the
        // service reports the new song.
        switch (v.getId()){
            case R.id.c_previous:
                playPrev();
                loading.setVisibility(View.VISIBLE);
                break;
            case R.id.c_pauseplay:
                // Three cases: playing pauses and remembers the user pause; user-paused resumes
                // through start(); otherwise startPlayer begins the selected song from scratch.
                if (isPlaying()){

                        if (playerService!=null&&musicBound&&playerService.isPlaying()){
                            playbackPaused=true;
                            play.setImageResource(R.drawable.ic_play);
                            pause();
                        }

                }else
                {
                    if (playbackPaused){
                        playbackPaused=false;
                        start();
                        play.setImageResource(R.drawable.ic_pause);
                    }
                    else {
                        startPlayer();
                        loading.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.c_next:
                playNext();
                loading.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds the adapter over the current songList, with this activity as both click and drag
     * listener, then attaches drag, swipe and tap handling. It is called from onServiceConnected
     * once the list to show has been settled.
     */
    public void setupSwipeDrag(){
        adapter=new PlayerA(songList,this,this);
        rv.setAdapter(adapter);
        final ItemTouchHelper.Callback callback=new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper=new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv);

        final SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener=new SwipeToDismissTouchListener<>(new RecyclerViewAdapter(rv),new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
            @Override
            public boolean canDismiss(int position) {
                // Swipe removal is allowed only while the list holds more than ten songs: with 11
                // songs a row can be swiped, with 10 it cannot.
                return adapter.getItemCount()>10;
            }

            @Override
            public void onDismiss(RecyclerViewAdapter view, int position) {
                // The adapter holds the service's own list (setList shares it), so removing the
                // row drops the song from the service's queue too; removing it from both would drop
                // two songs.
                adapter.remove(position);
            }
        });
        rv.setOnTouchListener(touchListener);
        rv.setOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());
        rv.addOnItemTouchListener(new SwipeableItemClickListener(context, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId()==R.id.txt_delete){
                    touchListener.processPendingDismisses();
                }else if(view.getId()==R.id.txt_undo){
                    touchListener.undoPendingDismiss();
                }
            }
        }));
    }

    //connect to the service
    private ServiceConnection musicConnection=new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PlayerS.MusicBinder binder=(PlayerS.MusicBinder)service;
            //get service
            playerService=binder.getService();
            // If the service is already playing, its current list and position are kept and the
            // progress loop is resumed. A "groupsongs" launch instead hands the loaded group to
            // the service and plays it from its first song.
            if (playerService.isPlaying()){
                if (mediaType==1){
                    setupSwipeDrag();
                    playerService.setList(songList);
                    playerService.setSong(0);
                    startPlayer();
                }else{
                    songList=playerService.getCurrentPlayingList();
                    setupSwipeDrag();
                    updateProgress();
                }
            }else{
                // Nothing is playing, so the list BackTask loaded becomes the service's list.
                setupSwipeDrag();
                playerService.setList(songList);
            }

            // musicBound gates the MediaController methods below, which return 0 or false until it
            // is set.
            musicBound=true;
            setListener();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound=false;
        }
    };

    /**
     * Registers this activity for the service's drag, song-change and pause callbacks, which drive
     * all later UI updates.
     */
    public void setListener(){
        playerService.listenDrag(this);
        playerService.listenSongChange(this);
        playerService.listenPlayerPause(this);
    }

    //user song select
    public void songPicked(View v){
        playerService.setSong(3);
        startPlayer();
    }

    @Override
    public void itemClicked(int position) {

        // Shows the pause icon right away, before the service confirms. The spinner stays up until
        // songChanged arrives.
        play.setImageResource(R.drawable.ic_pause);
        playerService.setSong(position);
        startPlayer();
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the user-pause flag so the next play tap is not taken as a resume. An IOException
     * from playSong is printed and otherwise ignored, leaving the UI unchanged.
     */
    public void startPlayer(){
        if (playbackPaused){
            setController();
            playbackPaused=false;
        }
        try {
            playerService.playSong();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a Runnable that reschedules itself every 100 ms while the service reports playback.
     * It reads the position and duration through getCurrentPosition and getDuration, formats them
     * as zero-padded mm:ss, and updates the labels and bar.
     */
    public void updateProgress(){
        oneTimeOnly=0;
        UpdatePlayTime=new Runnable() {
            @Override
            public void run() {
                // Once playback stops, the loop does not repost itself. start(), playNext,
                // playPrev, onResume and songChanged each begin a new one.
                if (playerService.isPlaying()) {
                    startTime = getCurrentPosition();
                    finalTime = getDuration();
                    // Seconds are the total seconds minus whole minutes: 125000 ms gives 2 minutes
                    // and 125 - 120 = 5 seconds, shown as "02:05".
                    long cmin=TimeUnit.MILLISECONDS.toMinutes((long)startTime);
                    long csec=TimeUnit.MILLISECONDS.toSeconds((long)startTime)-
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime));
                    long emin=TimeUnit.MILLISECONDS.toMinutes((long)finalTime);
                    long esec=TimeUnit.MILLISECONDS.toSeconds((long)finalTime)-
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime));
                    String cmins,csecs,emins,esecs;
                    if (cmin<10)
                        cmins="0"+String.valueOf(cmin);
                    else
                        cmins=String.valueOf(cmin);
                    if (csec<10)
                        csecs="0"+String.valueOf(csec);
                    else
                        csecs=String.valueOf(csec);
                    if (emin<10)
                        emins="0"+String.valueOf(emin);
                    else
                        emins=String.valueOf(emin);
                    if (esec<10)
                        esecs="0"+String.valueOf(esec);
                    else
                        esecs=String.valueOf(esec);
                    currenttime.setText(cmins + ":" + csecs);
                    endtime.setText(emins + ":" + esecs);
                    // The maximum is reset on every tick because each song has its own duration.
                    // Casting the milliseconds to int keeps bar and labels on one scale.
                    progress.setMax((int) finalTime);
                    progress.setProgress((int) startTime);
                    progressHandler.postDelayed(this, 100);
                }
            }
        };
        progressHandler.postDelayed(UpdatePlayTime,100);
    }
    /**
     * Stops the started service, takes it out of the foreground, and drops the reference, after
     * which any method here that calls playerService would fail.
     */
    public void stopPlayer(){
        stopService(playIntent);
        playerService.stopForeground(true);
        playerService=null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check means starting happens once per activity instance. Starting as well as
        // binding (in BackTask) lets the service outlive the unbind in onDestroy.
        if (playIntent==null){
            playIntent=new Intent(this, PlayerS.class);
            startService(playIntent);
        }
    }
    /**
     * paused records that the activity went to the background. playbackPaused records that the
     * user paused music, so the play button resumes rather than restarts.
     */
    private boolean paused=false,playbackPaused=false;
    private boolean musicBound=false;

    @Override
    protected void onPause() {
        super.onPause();
        paused=true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The progress loop may have stopped while the screen was away, so it is restarted on
        // return.
        if (paused){
            setController();
            paused=false;
            updateProgress();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds and stops the progress loops and the service's callbacks into this screen; the
        // started service keeps running without this activity.
        progressHandler.removeCallbacksAndMessages(null);
        if (playerService!=null)
            playerService.forgetListeners(this);
        if (musicBound)
            unbindService(musicConnection);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    //play next
    private void playNext(){
        // Asks the service to advance, clears any user pause, and restarts the progress loop. The
        // song details refresh when songChanged fires.
        playerService.playNext();
        if (playbackPaused){
            setController();
            playbackPaused=false;
        }
        setController();
        updateProgress();
    }

    //play previous
    private void playPrev(){
        playerService.playPrev();
        if (playbackPaused){
            playbackPaused=false;
        }
        setController();
        updateProgress();
    }

    @Override
    public void start() {
        // Resumes through the service and restarts the progress loop, which ended when playback
        // paused.
        playerService.go();
        updateProgress();
    }

    @Override
    public void pause() {
        playerService.pausePlayer();
    }

    @Override
    public int getDuration() {
        // Returns 0 when unbound, disconnected or not playing, so the progress display falls back
        // to zero instead of querying an idle player.
        if(playerService!=null&&musicBound&&playerService.isPlaying())
            return playerService.getDur();
        else return 0;
    }

    @Override
    public int getCurrentPosition() {
        if(playerService!=null&&musicBound&&playerService.isPlaying())
            return playerService.getPos();
        else return 0;
    }

    @Override
    public void seekTo(int pos) {
        if(playerService!=null&&musicBound&&playerService.isPlaying())
            playerService.seek(pos);
    }

    @Override
    public boolean isPlaying() {
        // False whenever the service is not bound, so the play button then takes the start or
        // resume branch.
        if(playerService!=null&&musicBound)
            return playerService.isPlaying();
        return false;
    }

    @Override
    public int getBufferPercentage() {
        // No buffering figure is reported.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }


    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public void songChanged(int position,boolean playerState) {
        // Service callback for a new song: it records the index, sets the play or pause icon from
        // playerState, hides the spinner and fills the header from that song's entry in songList.
        currentSongPos=position;
        if (playerState)
            play.setImageResource(R.drawable.ic_pause);
        else
            play.setImageResource(R.drawable.ic_play);
        loading.setVisibility(View.GONE);
        Media cm=songList.get(position);
        String iapath=cm.getThumbnail_apath().trim();
        String ispath=cm.getThumbnail_spath().trim();
        // Artwork is taken from the local file when its path is non-blank and the file exists.
        // Otherwise the server path is used if non-blank, and the bundled drawable if neither is.
        if (iapath.length()>0 && new File(iapath).exists())
            Picasso.with(context).load(new File(iapath)).placeholder(R.drawable.test).error(R.drawable.test).into(player_thumb);
        else if (ispath.trim().length()>0){
            Picasso.with(context).load(ispath).placeholder(R.drawable.test).error(R.drawable.test).into(player_thumb);
        }
        else
            Picasso.with(context).load(R.drawable.test).into(player_thumb);

        // The album name is shown when the artist is blank.
        songartist.setText(cm.getArtist().trim().length()==0?cm.getAlbum():cm.getArtist());
        songtitle.setText(cm.getName());
        // Only a stored favourite value of "1" tints the button; any other song clears the tint.
        if ("1".equals(cm.getFav())){
            fav.setBackgroundColor(getResources().getColor(R.color.primary_dark_material_light));
        }else
            fav.setBackgroundColor(Color.TRANSPARENT);
        // Every played song is added to the "playlist" table if missing, so a later launch without
        // extras can reload it.
        if (new Select(context).doesExists("playlist",cm.getSid())==0)
        {
            new Insert(context).insertData("playlist",new Media().toCV(cm));
        }
        updateProgress();
    }

    @Override
    public void playerPaused(boolean paused) {
        // Only the paused case changes the icon here; the flag is stored either way, so the next
        // play tap resumes instead of restarting.
        if (paused)
        play.setImageResource(R.drawable.ic_play);
        playbackPaused=paused;
    }

    private class BackTask extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected Void doInBackground(Void... params) {
            // The extras checks are independent ifs, so several can apply in one launch. Each
            // single-media case puts that song at index 0 with id 0, followed by rows from
            // "media".
            if(extras!=null) {
                idOffset=1;
                if (extras.containsKey("stream")) {
                    Media m = new Media();
                    m.setId(0);
                    m.setServer_url(extras.getString("sfilepath"));
                    m.setAlbum(extras.getString("album"));
                    m.setThumbnail_spath(extras.getString("imagepath"));
                    m.setName(extras.getString("title"));
                    m.setApp_path(extras.getString("appath"));
                    songList.add(0, m);
                    songList.addAll(new Select(context).getDBMedias("media", idOffset));
                }
                if (extras.containsKey("playlist")) {
                    Media m = (Media) extras.getSerializable("media");
                        m.setId(0);
                    songList.add(0, m);
                    songList.addAll(new Select(context).getDBMedias("media", idOffset));
                }
                if (extras.containsKey("latest"))
                {
                    Media m = (Media) extras.getSerializable("media");
                    m.setId(0);
                    songList.add(0, m);
                    songList.addAll(new Select(context).getDBMedias("media", idOffset));
                }
                if (extras.containsKey("myplaylist")) {
                    songList.addAll(new Select(context).getDBMedias("myplaylist", idOffset));
                }
                if (extras.containsKey("groupsongs")){
                    songList.addAll((ArrayList<Media>) extras.getSerializable("medias"));
                    // Marks a grouped launch so onServiceConnected starts playback at index 0
                    // itself.
                    mediaType=1;
                }
                // Cleared so that any later run of this task takes the "playlist" branch.
                extras=null;

            }
            else
                songList.addAll(new Select(context).getDBMedias("playlist", idOffset));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Play, next, previous and favourite are disabled on an empty list, so handlers that
            // index songList or call the service are not reached from these buttons.
            if(songList.size()==0)
            {
                next.setEnabled(false);
                play.setEnabled(false);
                prev.setEnabled(false);
                fav.setEnabled(false);
            }
            else if (songList.size()>0)
            {
                next.setEnabled(true);
                play.setEnabled(true);
                prev.setEnabled(true);
                fav.setEnabled(true);
            }
            setController();
            bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
        }
    }
}
