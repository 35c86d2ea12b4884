/*
 * Shows genres in a two-column vertical staggered grid, filled in onCreateView with 50 generated
 * entries rather than database rows. The adapter is built with the static context, so newInstance
 * must run before the view is created.
 */
package in.melradex.djbuva.frags;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.melradex.djbuva.R;
import in.melradex.djbuva.adapters.GenresA;

import java.util.ArrayList;
import java.util.HashMap;

public class Genres extends Fragment  {

	static ArrayList<HashMap<String, String>> medias;
	View v;
	GenresA adapter;
	RecyclerView rv;
	private static FragmentManager fm;
	private static Context c;
	
	public static Genres newInstance(Context context, FragmentManager fgm) {
		Genres fragment = new Genres();
		c = context;
		fm = fgm;
		medias = new ArrayList<HashMap<String,String>>();
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_genres, container, false);
		rv = (RecyclerView) v.findViewById(R.id.genres_recycler);
		
		StaggeredGridLayoutManager sg=new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
		
		// Replaces the list set by newInstance. Each entry uses the keys getGroup produces: a
		// genre label, an item count equal to its index from 0 to 49, and an empty thumb.
		medias = new ArrayList<HashMap<String,String>>();
		for (int i = 0; i < 50; i++) {
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("genre", "This is my genre "+String.valueOf(i));
			hash.put("no_items", String.valueOf(i));
			hash.put("thumb", "");
			
			medias.add(hash);
		}

		adapter = new GenresA(c,medias);

		rv.setLayoutManager(sg);
		rv.setAdapter(adapter);

		return v;
	}

	
}
