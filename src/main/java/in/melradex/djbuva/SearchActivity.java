/*
 * Runs a live song search: each edit to the input field sends the trimmed text to a remote API and
 * lists the songs in the reply. The text watcher keeps the pending request in a field and cancels
 * it before starting the next one, so the screen tracks at most one request at a time. A
 * successful reply is parsed into Media items and given to a new LatestA adapter on the
 * RecyclerView. Clearing the field installs an empty adapter instead. The toolbar title is blanked
 * because a separate TextView shows the heading.
 */
package in.melradex.djbuva;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import in.melradex.djbuva.adapters.LatestA;
import in.melradex.djbuva.items.Media;
import in.melradex.djbuva.util.ServerUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {

    EditText search;
    RecyclerView rv;
    Context c;
    /**
     * Request started for the most recent non-empty text; null before the first search and right
     * after a cancel.
     */
    Future<String> searching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Kept as the context for the layout manager and the typeface lookup below.
        c = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_search);
        TextView title = (TextView) findViewById(R.id.search_title);
        title.setText("Search");
        LinearLayoutManager llm = new LinearLayoutManager(c);
        rv = (RecyclerView) findViewById(R.id.search_rv);
        rv.setLayoutManager(llm);
        search = (EditText) findViewById(R.id.search_input);
        Button back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit first cancels the request for the previous text, so typing "abc"
                // quickly starts three requests and the first two are cancelled as the next
                // character arrives.
                if (searching != null && !searching.isCancelled()) {
                    searching.cancel(true);
                    searching = null;
                }

                // Whitespace-only input counts as empty: "  " trims to length 0 and takes the else
                // branch that clears the list.
                if (search.getText().toString().trim().length() > 0) {

                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The trimmed text is wrapped as a one-key object; input " rock " becomes
                        // {"search":"rock"} for the data parameter.
                        jsonObject.put("search", search.getText().toString().trim());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Sends two form body fields, query=searchSong and the JSON string as data,
                    // and reads the whole reply as a string; the returned future is stored so the
                    // next edit can cancel it.
                    searching = Ion.with(SearchActivity.this)
                            .load("http://m.songs.example/app/api.php")
                            .setBodyParameter("query", "searchSong")
                            .setBodyParameter("data", jsonObject.toString()).asString().setCallback(new FutureCallback<String>() {
                                @Override
                                public void onCompleted(Exception e, String res) {
                                    // When the request fails the callback returns and the list
                                    // keeps whatever it showed before; no message is shown.
                                    if (e != null) {
                                        return;
                                    }
                                    if (res.trim().length() == 0)
                                        return;
                                    try {
                                        JSONObject jresponse = new JSONObject(
                                                res);
                                        String status = jresponse.getString(
                                                "status").trim();
                                        // Only status "ok" is handled; any other status leaves the
                                        // current list untouched.
                                        switch (status) {
                                            case "ok":
                                                // The medias array and every key read below are
                                                // required: if any is missing, getJSONArray or
                                                // getString throws, the catch logs it, and no
                                                // adapter is set for that reply.
                                                JSONArray jsonArray = jresponse.getJSONArray("medias");

                                                ArrayList<Media> list = new ArrayList<>();
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                    Media m = new Media();
                                                    String name = jsonObject.getString("name");
                                                    jsonObject.getString("nameext");
                                                    String spath = jsonObject.getString("filepath");
                                                    String thumbspath = jsonObject.getString("imagepath");
                                                    jsonObject.getString("thumbname");
                                                    jsonObject.getString("imgext");
                                                    String artist = jsonObject.getString("artist");
                                                    String album = jsonObject.getString("album");
                                                    String rsid = jsonObject.getString("sid");
                                                    String hits = jsonObject.getString("hits");

                                                    m.setName(name);
                                                    m.setHits(hits);
                                                    m.setServer_url(spath);
                                                    m.setSid(rsid);
                                                    m.setThumbnail_spath(thumbspath);
                                                    m.setArtist(artist);
                                                    m.setAlbum(album);


                                                    list.add(m);
                                                }

                                                // A new adapter per reply replaces the previous
                                                // result set as a whole rather than updating it.
                                                LatestA adapter = new LatestA(SearchActivity.this, list);
                                                rv.setAdapter(adapter);

                                                break;
                                        }
                                    } catch (JSONException ex) {
                                        ex.printStackTrace();
                                    }

                                }
                            });
                } else {
                    // Empty input resets the list with an empty adapter, so earlier results
                    // disappear once the field is cleared.
                    LatestA adapter = new LatestA(SearchActivity.this, new ArrayList<Media>());
                    rv.setAdapter(adapter);
                }
            }
        });

        title.setTypeface(new ServerUtils().tReg(c));

        setSupportActionBar(toolbar);
        // Runs after setSupportActionBar so the action bar's own title is blanked and only the
        // custom heading TextView shows.
        getSupportActionBar().setTitle("");
    }


    /**
     * Returning true lets the options menu be shown, but nothing is inflated into it, so it has no
     * items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
