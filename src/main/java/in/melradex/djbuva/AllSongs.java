/*
 * Shows a scrolling list of songs read from the local database and fetches newer ones from the
 * server on pull-to-refresh. On start BackTask reads the stored media off the main thread. If
 * nothing is stored, it calls getMedia and tells the user to swipe. getMedia sends the last stored
 * id to the server through Ion, and a successful reply goes to BackTask2, which writes each
 * returned item into the media table and records its id as the new last id. The fields medias and
 * newmedia are shared by these steps, and newmedia holds at most one pending request.
 */
package in.melradex.djbuva;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import in.melradex.djbuva.adapters.LatestA;
import in.melradex.djbuva.db.Insert;
import in.melradex.djbuva.db.Select;
import in.melradex.djbuva.items.Media;
import in.melradex.djbuva.util.ServerUtils;
import in.melradex.djbuva.view.RecycleView;
import in.melradex.djbuva.view.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllSongs extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout swiperefresh;
    Context c;
    RecycleView rv;
    LinearLayoutManager llm;
    /**
     * BackTask fills this on a background thread and onPostExecute reads it. It is reassigned, not
     * appended to, so each load replaces the whole list.
     */
    ArrayList<Media> medias;
    LatestA adapter;

    /**
     * The pending server request. It is cancelled and cleared before a new request starts and in
     * onPause, so only the latest request is tracked.
     */
    Future<String> newmedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_songs);
        c = AllSongs.this;

        medias = new ArrayList<>();

        rv = (RecycleView) findViewById(R.id.recycler_ns);
        llm = new LinearLayoutManager(c);
        rv.setLayoutManager(llm);

        swiperefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);

        Toolbar t = (Toolbar) findViewById(R.id.toolbar_ns);
        setSupportActionBar(t);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        ColorGenerator gen = ColorGenerator.MATERIAL;
        // Six random material colours cycle in the refresh spinner and are picked again on every
        // creation.
        swiperefresh.setColorSchemeColors(gen.getRandomColor(), gen.getRandomColor(), gen.getRandomColor(), gen.getRandomColor(), gen.getRandomColor(), gen.getRandomColor());
        swiperefresh.setOnRefreshListener(this);

        // The first load comes from the database. The network is used only if the database returns
        // nothing.
        new BackTask().execute();
    }

    @Override
    public void onRefresh() {
        getMedia();
    }

    public void getMedia() {

        if (newmedia != null && !newmedia.isCancelled()) {
            newmedia.cancel(true);
            newmedia = null;
        }

        // The server is asked only for songs after this id, so each refresh downloads just what is
        // new. BackTask2 moves the id forward as items are saved.
        String sid = new Select(c).getLastId();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lastid", sid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        newmedia = Ion
                .with(this)
                .load("http://m.songs.example/app/djbandmobi.php")
                .setBodyParameter("query", "latestSong")
                .setBodyParameter("data", jsonObject.toString())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String s) {
                        // On failure only the spinner is stopped, and the list stays as it was.
                        if (e != null) {
                            if (swiperefresh.isRefreshing()) {
                                swiperefresh.setRefreshing(false);
                            }
                        } else {
                            // AsyncTask.execute runs tasks one at a time on its default executor,
                            // so the BackTask queued below reads the database after this save has
                            // finished.
                            new BackTask2().execute(s);
                            // Only a swipe-started request reloads the list here. A request
                            // started by BackTask on an empty table leaves the spinner off and so
                            // skips this reload.
                            if (swiperefresh.isRefreshing()) {
                                swiperefresh.setRefreshing(false);
                                new BackTask().execute();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending request when the screen leaves the foreground and clears newmedia,
        // so the next getMedia starts fresh.
        if (newmedia != null && !newmedia.isCancelled()) {
            newmedia.cancel(true);
            newmedia = null;
        }
    }

    public void errorA() {
        AlertDialog.Builder error = new AlertDialog.Builder(c);
        error.setTitle("Error");
        error.setMessage(
                "Failed to sync please check your network settings.");
        AlertDialog al = error.create();
        al.setCancelable(true);

        al.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the action bar shows only the Up arrow.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Take appropriate action for each action item click
        switch (item.getItemId()) {
            // The Up arrow closes this screen and returns to the one that started it.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses a server reply and stores its songs off the main thread.
     */
    private class BackTask2 extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                saveData(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Acts only when the status field is ok, and any other status stores nothing. checkDBSize
         * runs once before the inserts. Each entry of medias is inserted, and its sid is then
         * saved as the last id, so entries with sids 41, 42, 43 leave 43 as the id for the next
         * request. A missing field throws JSONException, which doInBackground prints, and rows
         * already inserted stay in place. Always returns 1.
         */
        public int saveData(String results) throws JSONException {
            JSONObject jresponse = new JSONObject(results);
            String status = jresponse.getString("status").trim();
            switch (status) {
                case "ok":
                    JSONArray jsonArray = jresponse.getJSONArray("medias");
                    new Select(c).checkDBSize();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        new Insert(c).insertData("media", new Media().jtoCV(object));
                        new ServerUtils().saveLastId(c, object.getString("sid"));
                    }
                    break;
            }
            return 1;
        }
    }

    /**
     * Loads the media table from the database off the main thread, then binds it to the list.
     */
    private class BackTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            medias = new Select(c).getDBMedias("media", 0);
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            // An empty table means nothing has been synced yet. A server request starts and the
            // user is told to swipe, while the adapter stays unset.
            if (medias.size() == 0) {
                getMedia();
                Snackbar.make(swiperefresh, "Swipe down to refresh.", Snackbar.LENGTH_LONG).show();
            } else {
                adapter = new LatestA(c, medias);
                rv.setAdapter(adapter);
            }
        }
    }

}
