/*
 * Shows the rows of the "myplaylist" table in a vertical list whose rows can be swiped away.
 * onCreate shows an empty list at once and starts BackTask, which reads the table off the main
 * thread. When the read finishes, a new adapter over the loaded list replaces the empty one, and
 * the list becomes visible if it has rows. Only then are the swipe and touch handlers attached. A
 * swiped row is removed through the adapter, and its delete and undo controls either commit or
 * cancel the pending dismissal.
 */
package in.melradex.djbuva;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import in.melradex.djbuva.adapters.MyPlaylistA;
import in.melradex.djbuva.db.Select;
import in.melradex.djbuva.items.Media;
import in.melradex.djbuva.view.helper.SimpleItemTouchHelperCallback;
import in.melradex.djbuva.view.swipe.OnItemClickListener;
import in.melradex.djbuva.view.swipe.SwipeToDismissTouchListener;
import in.melradex.djbuva.view.swipe.SwipeableItemClickListener;
import in.melradex.djbuva.view.swipe.adapter.RecyclerViewAdapter;

import java.util.ArrayList;

public class MyPlaylist extends AppCompatActivity {

    RecyclerView rv;
    MyPlaylistA adapter;
    ArrayList<Media> medias;
    private ItemTouchHelper mItemTouchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_playlist);
        rv=(RecyclerView)findViewById(R.id.recycler_my_playlist);
        LinearLayoutManager llm=new LinearLayoutManager(this);
        rv.setLayoutManager(llm);
        // Starts empty so the adapter built below has a list to show until BackTask delivers the
        // table rows.
        medias=new ArrayList<>();
        new BackTask().execute();
        // Logs the size at this moment, which can come before the background read has finished.
        Log.i("media size",String.valueOf(medias.size()));
        Toolbar toolbar= (Toolbar) findViewById(R.id.toolbar_mypl);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // Hidden while empty; BackTask.onPostExecute makes it visible again once rows have been
        // loaded.
        if(medias.size()==0)
            rv.setVisibility(View.GONE);
        adapter=new MyPlaylistA(medias);
        rv.setAdapter(adapter);
    }

    /**
     * Runs from onPostExecute after buildAdapter, because the touch-helper callback takes the
     * adapter as it is at call time. Running it earlier would tie that callback to the empty
     * adapter from onCreate.
     */
    public void setupSwipeDismiss(){
        final ItemTouchHelper.Callback callback=new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper=new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(rv);

        final SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener=new SwipeToDismissTouchListener<>(new RecyclerViewAdapter(rv),new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
            @Override
            public boolean canDismiss(int position) {
                // Every row may be swiped, whatever its position.
                return true;
            }

            @Override
            public void onDismiss(RecyclerViewAdapter view, int position) {
                // Reached only once a swipe dismissal is committed, and removes that row from the
                // adapter.
                adapter.remove(position);
            }
        });
        rv.setOnTouchListener(touchListener);
        rv.setOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());
        rv.addOnItemTouchListener(new SwipeableItemClickListener(getApplicationContext(), new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps on a swiped row's delete view commit the pending dismissal, and taps on its
                // undo view restore the row.
                if (view.getId()==R.id.txt_delete){
                    touchListener.processPendingDismisses();
                }else if(view.getId()==R.id.txt_undo){
                    touchListener.undoPendingDismiss();
                }
            }
        }));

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
        }
        return super.onOptionsItemSelected(item);
    }

    private class BackTask extends AsyncTask<Void,Void,Void>
    {

        @Override
        protected Void doInBackground(Void... params) {
            // Assigns a new list rather than filling the existing one, so the adapter built in
            // onCreate still holds the old empty list; buildAdapter rebuilds it.
            medias=new Select(MyPlaylist.this).getDBMedias("myplaylist", 0);
            Log.i("media size",String.valueOf(medias.size()));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Order matters: the new adapter must exist before it is attached and before
            // setupSwipeDismiss hands it to the touch callbacks.
            buildAdapter();
            rv.setAdapter(adapter);
            if (medias.size()>0)
            {
                rv.setVisibility(View.VISIBLE);
            }
            setupSwipeDismiss();
        }
    }

    /**
     * Builds the adapter over whatever list medias refers to now.
     */
    private void buildAdapter()
    {
        adapter=new MyPlaylistA(medias);
    }
}
