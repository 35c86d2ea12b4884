/*
 * Shows the user's downloaded songs and, when started with a "media" extra, downloads that song's
 * audio and thumbnail into the app's audio and thumbnail folders. onCreate fills the list from the
 * local "mybox" table, and then getExtraz builds the two target paths. If both paths resolve
 * inside their folders, getExtraz calls download, which streams the audio with Ion and updates the
 * progress card. On success a BackTask writes the record to the database and reloads the list; on
 * failure a dialog whose buttons lead back to onClick offers a retry or a cancel. The Future in
 * downloading is the shared state that resetDownload, onPause and the home button cancel.
 */
package in.melradex.djbuva;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.squareup.picasso.Picasso;

import in.melradex.djbuva.adapters.DownA;
import in.melradex.djbuva.db.Insert;
import in.melradex.djbuva.db.Select;
import in.melradex.djbuva.db.Update;
import in.melradex.djbuva.items.Media;
import in.melradex.djbuva.util.Const;
import in.melradex.djbuva.util.ServerUtils;
import in.melradex.djbuva.view.materialdesign.views.ProgressBarIndeterminateDeterminate;
import in.melradex.djbuva.view.textdrawable.util.ColorGenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Downloads extends AppCompatActivity implements DialogInterface.OnClickListener {

    Toolbar toolbar;
    ProgressBarIndeterminateDeterminate progressBar;
    TextView textProgress, textPercent, dwntextTitle;
    ImageView imageView;
    CardView holder;
    CollapsingToolbarLayout ctl;
    /**
     * Destination paths for the audio and the thumbnail, set in getExtraz and read by download and
     * saveData.
     */
    String appath, tappath;
    Context c;
    /**
     * Bytes per megabyte (1024 * 1024), used as the divisor for the progress text.
     */
    float MB = 1048576f;
    Media media;
    /**
     * The Ion transfer in flight, or null when there is none; it is kept so the transfer can be
     * cancelled.
     */
    Future<File> downloading;
    RecyclerView rv;
    DownA adapter;
    /**
     * Used as the sid=? argument in saveData and as the only field of the notify payload.
     */
    String sid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        c = this;
        media = new Media();

        //referencing widgets.
        toolbar = (Toolbar) findViewById(R.id.toolbar_download);
        progressBar = (ProgressBarIndeterminateDeterminate) findViewById(R.id.progressbard);
        dwntextTitle = (TextView) findViewById(R.id.dwntitle);
        textProgress = (TextView) findViewById(R.id.progresstext);
        textPercent = (TextView) findViewById(R.id.progresspercent);
        imageView = (ImageView) findViewById(R.id.dwnimage);
        TextView dwn = (TextView) findViewById(R.id.download_title);
        holder = (CardView) findViewById(R.id.carddh);
        ctl = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout_dwnld);
        rv = (RecyclerView) findViewById(R.id.download_rv);
        LinearLayoutManager llm = new LinearLayoutManager(c);
        // Rows already in the local mybox table fill the list; when there are none, the nocontent
        // view is shown instead.
        ArrayList<Media> medias = new Select(c).getDBMedias("mybox", 0);
        //setting widgets.
        dwntextTitle.setTypeface(new ServerUtils().tBold(c));
        textPercent.setTypeface(new ServerUtils().tReg(c));
        textProgress.setTypeface(new ServerUtils().tReg(c));

        rv.setHasFixedSize(true);
        rv.setLayoutManager(llm);
        if (medias.size() > 0) {

            adapter = new DownA(c, medias);
            rv.setAdapter(adapter);
        } else {
            findViewById(R.id.nocontent).setVisibility(View.VISIBLE);
        }

        ColorGenerator gen = ColorGenerator.MATERIAL;
        // The colour is generated from the freshly created Media, before getExtraz replaces media
        // with the one passed in.
        textProgress.setTextColor(gen.getColor(media));
        dwn.setTypeface(new ServerUtils().tReg(c));


        //setting toolbar.
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Must run after every widget is bound, because download writes to the title, card, image
        // and progress views.
        getExtraz();


    }


    /**
     * Reads the "media" extra; without extras nothing downloads and only the list is shown. For a
     * name "song" the paths become AUDIOS/song.mp3 and THUMB/song.jpg.
     */
    public void getExtraz() {
        Bundle ext = getIntent().getExtras();
        if (ext != null) {

            media = (Media) ext.get("media");
            sid = media.getSid();
            appath = Const.AUDIOS.getPath() + "/" + media.getName() + ".mp3";
            tappath = Const.THUMB.getPath() + "/" + media.getName() + ".jpg";
            // A name with path segments such as "../" can resolve outside the folders, so the
            // method returns without starting a download.
            if (!isWithin(Const.AUDIOS, appath) || !isWithin(Const.THUMB, tappath)) {
                return;
            }
            //start the download when media is not null when error retry downlaod.
            download();

        }
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first, and requires the target
     * to start with the base plus a separator. With base /x/Audios, /x/Audios/a.mp3 passes, while
     * /x/AudiosOld/a.mp3 and /x/Audios itself fail. Any IOException counts as outside.
     */
    private static boolean isWithin(File base, String path) {
        try {
            String basePath = base.getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public void download() {

        // On a retry an earlier transfer may still be live, so it is cancelled and the bar zeroed
        // before a new Future replaces it.
        if (downloading != null && !downloading.isCancelled()) {
            resetDownload();
        }

        dwntextTitle.setText(media.getName());
        holder.setVisibility(View.VISIBLE);
        // Shows the remote thumbnail at once, falling back to the test drawable while loading and
        // on error.
        Picasso.with(c).load(media.getThumbnail_spath()).placeholder(R.drawable.test).error(R.drawable.test).into(imageView);
        // The thumbnail is fetched only when no local copy exists, and its result is not watched.
        if (!new File(tappath).exists()) {
            Ion.with(c).load(media.getThumbnail_spath()).userAgent("Mozilla/5.0 (Android 4.4; Mobile; rv:41.0) Gecko/41.0 Firefox/41.0").write(new File(tappath));
        }

        downloading = Ion
                .with(c)
                .load(media.getServer_url())
                .userAgent("Mozilla/5.0 (Android 4.4; Mobile; rv:41.0) Gecko/41.0 Firefox/41.0")
                .progressHandler(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // Truncates to two decimals: 1572864 bytes gives 1572864*100/1048576 =
                        // 150, floor 150, /100 = 1.5 Mb; 1600000 bytes gives 152.58, floor 152, so
                        // 1.52 Mb.
                        double d = Math.floor(downloaded * 100f / MB) / 100;
                        double t = Math.floor(total * 100f / MB) / 100;
                        textPercent.setText(d + " Mb/" + t + " Mb");

                        // The maximum is reset on every callback from the reported total, so the
                        // bar tracks whatever size the server announces.
                        progressBar.setMax((int) total);
                        progressBar.setProgress((int) downloaded);
                        textProgress.setText("Downloading..");

                    }
                })
                //setting a destination folder for the file
                .write(new File(appath))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File result) {
                        // Both dialog buttons go to this activity's onClick. A touch outside does
                        // not dismiss the dialog, but the back key does, because it stays
                        // cancelable.
                        if (e != null) {
                            textProgress.setText("Error!!!");
                            AlertDialog.Builder builder = new AlertDialog.Builder(c);
                            builder.setTitle("Error");
                            builder.setMessage("Failed to download please check your network settings.");
                            AlertDialog alertDialog = builder.create();
                            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Retry", Downloads.this);
                            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", Downloads.this);
                            alertDialog.setCanceledOnTouchOutside(false);
                            alertDialog.setCancelable(true);
                            alertDialog.show();

                        } else {
                            textProgress.setText("Completed...");
                            //saving to database
                            new BackTask().execute();
                            holder.setVisibility(View.GONE);


                        }
                    }
                });


    }

    /**
     * Clears the reference so that download and onPause see nothing in flight, and zeroes the
     * percentage and the bar. The status text is left as it was.
     */
    void resetDownload() {
        if (downloading != null && !downloading.isCancelled()) {
            downloading.cancel(true);
        }
        downloading = null;
        textPercent.setText("");
        progressBar.setProgress(0);

    }


    @Override
    public void onPause() {
        // Stops the transfer when the activity leaves the foreground. resetDownload re-checks
        // isCancelled, so it skips a second cancel and only clears the UI and the reference.
        if (downloading != null && !downloading.isCancelled()) {
            downloading.cancel(true);
            resetDownload();
        }
        super.onPause();
    }

    /**
     * Returns true without inflating any items, so the bar shows only the up button.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            // Cancels any live transfer before the activity closes.
            case android.R.id.home:
                resetDownload();
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {


        switch (which) {

            case DialogInterface.BUTTON_POSITIVE:
                holder.setVisibility(View.GONE);
                download();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                holder.setVisibility(View.GONE);
                resetDownload();
                break;
        }

    }

    /**
     * Saves the finished download in the background, then builds the notify payload and refreshes
     * the list on the UI thread.
     */
    private class BackTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            saveData();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // The payload for the notifydownloadedSong query holds only sid.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sid", sid);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Ion.with(c)
                    .load("http://m.mixapp.example/app/mobile.php")
                    .setBodyParameter("query", "notifydownloadedSong")
                    .setBodyParameter("data", jsonObject.toString())
                    .asString();

            // Reloads mybox so the new row appears in place of the no-content view; if the table
            // is still empty, the list keeps its old state.
            ArrayList<Media> medias = new Select(c).getDBMedias("mybox", 0);
            if (medias.size() > 0) {
                findViewById(R.id.nocontent).setVisibility(View.GONE);

                adapter = new DownA(c, medias);
                rv.setAdapter(adapter);

            }


        }

        /**
         * Writes the local paths onto media, turns it into ContentValues, updates the media row by
         * sid and then inserts or updates the playlist row depending on whether doesExists returns
         * 0. datedownloaded is added only after those writes, so only the mybox insert carries it.
         */
        public void saveData() {
            media.setApp_path(appath);
            media.setThumbnail_apath(tappath.trim());
            ContentValues cv = new Media().toCV(media);
            Time time = new Time(Time.getCurrentTimezone());
            time.setToNow();

            String[] args = {sid};
            new Update(Downloads.this).updateData("media", cv, "sid=?", args);
            if (new Select(Downloads.this).doesExists("playlist", media.getSid()) == 0) {
                new Insert(Downloads.this).insertData("playlist", cv);
            } else {
                new Update(Downloads.this).updateData("playlist", cv, "sid=?", args);
            }
            // Time.month is zero-based, hence the +1, and the minute is not padded: monthDay 3,
            // month 2, hour 9 and minute 5 give "3/3/<year> 9:5".
            cv.put("datedownloaded", time.monthDay + "/" + (time.month + 1) + "/" + time.year + " " + time.hour + ":" + time.minute);
            new Insert(Downloads.this).insertData("mybox", cv);

        }

    }

}
