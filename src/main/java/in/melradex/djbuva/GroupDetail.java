/*
 * Lists the local songs of one album, artist or genre passed in extras, shows a cover image and
 * hands the list to Player when play is tapped. onCreate reads the extras through setData and
 * starts BackTask. BackTask queries the database in the background, and its onPostExecute loads
 * the cover, the title and the adapter. medias is shared by BackTask and the play listener; until
 * the task finishes, the listener sends the empty list made in onCreate.
 */
package in.melradex.djbuva;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.melradex.djbuva.adapters.DetailsA;
import in.melradex.djbuva.db.Select;
import in.melradex.djbuva.items.Media;
import in.melradex.djbuva.util.ServerUtils;

import java.util.ArrayList;

public class GroupDetail extends AppCompatActivity {
    private Bundle extras;
    /**
     * The group fields start as "", so a launch without extras lists nothing, and groupName stays
     * "" so the title is blank when no group field is non-empty.
     */
    String album = "", cover, artist = "", genre = "", groupName = "";
    Context c;
    DetailsA adapter;
    RecyclerView rv;
    TextView title;
    ImageView coverI;
    ArrayList<Media> medias;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);
        c = this;
        medias = new ArrayList<>();
        FloatingActionButton play = (FloatingActionButton) findViewById(R.id.playg);
        title = (TextView) findViewById(R.id.title_gd);
        rv = (RecyclerView) findViewById(R.id.gd_recycler);
        coverI = (ImageView) findViewById(R.id.gd_cover);
        title.setTypeface(new ServerUtils().tBold(c));
        rv.setLayoutManager(new LinearLayoutManager(c));
        Intent i = getIntent();
        extras = i.getExtras();
        if (extras != null) {

            setData();

        }
        // Starts the query after setData has filled album, artist and genre.
        new BackTask().execute();

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(GroupDetail.this, Player.class);
                // Sends whatever medias holds at tap time, together with a flag telling Player
                // these are group songs.
                i.putExtra("medias", medias);
                i.putExtra("groupsongs", true);
                startActivity(i);
            }
        });

    }

    /**
     * The toolbar and up button are set up only here, so without extras the screen has no up
     * button.
     */
    public void setData() {
        album = extras.getString("album");
        cover = extras.getString("coverpic");
        artist = extras.getString("artist");
        genre = extras.getString("genre");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_gd);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private class BackTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            // The checks are not exclusive and the last non-empty one wins. With album "A" and
            // genre "G" both set, the title is "G" and the genre query replaces the album result.
            if (album.trim().length() > 0) {
                groupName = album;
                medias = new Select(c).getGroupMedias(album, null, null);
            }
            if (artist.trim().length() > 0) {
                groupName = artist;
                medias = new Select(c).getGroupMedias(null, artist, null);
            }
            if (genre.trim().length() > 0) {
                groupName = genre;
                medias = new Select(c).getGroupMedias(null, null, genre);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The cover URL from the extras loads through Picasso, with the test drawable while
            // loading and on error.
            Picasso.with(c).load(cover).placeholder(R.drawable.test).error(R.drawable.test).into(coverI);
            adapter = new DetailsA(c, medias);
            title.setText(groupName);
            rv.setAdapter(adapter);


        }
    }
}
