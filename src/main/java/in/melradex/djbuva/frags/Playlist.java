/*
 * Shows the rows of the "playlist" table in a RecyclerView whose rows can be reordered by drag and
 * removed by swipe. newInstance must run first, because it fills the static context used by
 * onCreateView, the loader and itemClicked. onCreateView inflates the list and starts BackTask,
 * which reads the table off the main thread. The adapter is created, and setupSwipeDismiss wires
 * drag and swipe to it, only in onPostExecute, so neither exists until the first load has
 * finished.
 */
package in.melradex.djbuva.frags;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.melradex.djbuva.Player;
import in.melradex.djbuva.R;
import in.melradex.djbuva.adapters.PlaylistA;
import in.melradex.djbuva.db.Select;
import in.melradex.djbuva.items.Media;
import in.melradex.djbuva.view.helper.OnStartDragListener;
import in.melradex.djbuva.view.helper.SimpleItemTouchHelperCallback;
import in.melradex.djbuva.view.swipe.OnItemClickListener;
import in.melradex.djbuva.view.swipe.SwipeToDismissTouchListener;
import in.melradex.djbuva.view.swipe.SwipeableItemClickListener;
import in.melradex.djbuva.view.swipe.adapter.RecyclerViewAdapter;

import java.util.ArrayList;

/**
 * The Playlist tab: the rows of the "playlist" table, which can be dragged to reorder and swiped
 * away (delete removes the row from the table, undo keeps it).
 */
public class Playlist extends Fragment implements PlaylistA.ItemClickListener, OnStartDragListener {

	/**
	 * Static, so every instance shares one list; newInstance empties it and each load replaces it.
	 */
	static ArrayList<Media> medias;
	PlaylistA adapter;
	RecyclerView rv;
	View v;
	private ItemTouchHelper mItemTouchHelper;
	private static FragmentManager fm;
	private static Context c;

	/**
	 * The context and manager are kept in static fields rather than fragment arguments, so the
	 * last call sets them for every instance.
	 */
	public static Playlist newInstance(Context context, FragmentManager fgm) {
		Playlist fragment = new Playlist();
		c = context;
		fm = fgm;
		medias = new ArrayList<Media>();

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_playlist, container, false);
		rv = (RecyclerView) v.findViewById(R.id.playlist_recycler);
		rv.setLayoutManager(new LinearLayoutManager(c));

		// onStartDrag needs mItemTouchHelper, which is set only once this task's onPostExecute has
		// run.
		new BackTask().execute();
		return v;
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		mItemTouchHelper.startDrag(viewHolder);
	}

	@Override
	public void itemClicked(ArrayList<Media> medias) {
		// Hands the whole group to Player with the groupsongs flag set, through the static
		// context.
		Intent i = new Intent(c, Player.class);
		i.putExtra("medias", medias);
		i.putExtra("groupsongs", true);
		c.startActivity(i);
	}

	public void setupSwipeDismiss() {
		// The adapter drives the moves as an ItemTouchHelperAdapter; the callback allows vertical
		// moves only, which leaves sideways touches to the swipe listener below.
		mItemTouchHelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(adapter));
		mItemTouchHelper.attachToRecyclerView(rv);

		final SwipeToDismissTouchListener<RecyclerViewAdapter> touchListener = new SwipeToDismissTouchListener<>(new RecyclerViewAdapter(rv), new SwipeToDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
			@Override
			public boolean canDismiss(int position) {
				// Every row may be swiped.
				return true;
			}

			@Override
			public void onDismiss(RecyclerViewAdapter view, int position) {
				// Reached only when a swiped row is committed, either by tapping txt_delete or by
				// touching another row.
				adapter.remove(position);
			}
		});
		rv.setOnTouchListener(touchListener);
		// Pauses swipe detection while the finger is dragging the list.
		rv.setOnScrollListener((RecyclerView.OnScrollListener) touchListener.makeScrollListener());
		// Taps on any other view of a row are ignored here.
		rv.addOnItemTouchListener(new SwipeableItemClickListener(c, new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (view.getId() == R.id.txt_delete) {
					touchListener.processPendingDismisses();
				} else if (view.getId() == R.id.txt_undo) {
					touchListener.undoPendingDismiss();
				}
			}
		}));
	}

	private class BackTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... param) {
			medias = new Select(c).getDBMedias("playlist", 0);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			adapter = new PlaylistA(medias, Playlist.this, Playlist.this);
			rv.setAdapter(adapter);
			setupSwipeDismiss();
		}
	}
}
