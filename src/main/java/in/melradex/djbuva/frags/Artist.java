/*
 * Lists artist groups from the local media table in a vertical list. newInstance stores the
 * context and fragment manager in static fields. onCreateView starts BackTask, which reads the
 * groups off the UI thread through Select.getGroup("artist") and builds the adapter. The layout
 * manager and adapter are then attached on the UI thread. There is no refresh or network fetch
 * here.
 */
package in.melradex.djbuva.frags;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.melradex.djbuva.R;
import in.melradex.djbuva.adapters.ArtistA;
import in.melradex.djbuva.db.Select;

import java.util.ArrayList;
import java.util.HashMap;

public class Artist extends Fragment  {

	static ArrayList<HashMap<String, String>> medias;
	ArtistA adapter;
	RecyclerView rv;
	View v;
	LinearLayoutManager llm;
	private static FragmentManager fm;
	private static Context c;

	public static Artist newInstance(Context context, FragmentManager fgm) {
		Artist fragment = new Artist();
		c = context;
		fm = fgm;
		medias = new ArrayList<HashMap<String, String>>();

		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_artist, container, false);
		rv = (RecyclerView) v.findViewById(R.id.artist_recyclerview);
		// Created here, but set on the recycler only in onPostExecute together with the adapter.
		llm = new LinearLayoutManager(c);
		
		new BackTask().execute();
		return v;
	}
	
	private class BackTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... param) {
           
				Select select=new Select(c);
				// Each map carries the artist value, a thumbnail path, an index and an item count.
				medias = select.getGroup("artist");
			
				

				adapter = new ArtistA(c, medias);
			
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			
				rv.setLayoutManager(llm);
				rv.setAdapter(adapter);
			
			
			super.onPostExecute(result);

		}
	}

}
