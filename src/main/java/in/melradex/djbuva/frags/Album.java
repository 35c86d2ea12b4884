/*
 * Shows album groups from the local media table in a two-column grid, with pull-to-refresh to
 * fetch new songs. BackTask reads the groups through Select.getGroup("album") and attaches an
 * adapter. A pull runs BackTaskS, which posts the last stored id with Ion. On success, BackTask2
 * stores the returned items and then reruns BackTask. The context, fragment manager and list are
 * static and are set by newInstance, so newInstance must run before the view is created.
 */
package in.melradex.djbuva.frags;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import in.melradex.djbuva.R;
import in.melradex.djbuva.adapters.AlbumA;
import in.melradex.djbuva.db.Insert;
import in.melradex.djbuva.db.Select;
import in.melradex.djbuva.items.Media;
import in.melradex.djbuva.util.ServerUtils;
import in.melradex.djbuva.view.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Album extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	static Context c;
	AlbumA adapter;
	static FragmentManager fm;
	static ArrayList<HashMap<String, String>> medias;
	RecyclerView rv;
	Future<String> newmedia;
	SwipeRefreshLayout swiperefresh;
	View v;

	public Album() {
		// Required empty public constructor
	}

	/**
	 * Resets the static list and context that every Album instance shares.
	 */
	public static Album newInstance(Context context, FragmentManager fgm) {
		Album fragment = new Album();
		medias = new ArrayList<HashMap<String, String>>();
		c = context;
		fm = fgm;

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_album, container, false);
		rv = (RecyclerView) v.findViewById(R.id.album_recycler);

		GridLayoutManager glm = new GridLayoutManager(c, 2);
		rv.setLayoutManager(glm);

		swiperefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeg);
		ColorGenerator gen = ColorGenerator.MATERIAL;
		swiperefresh.setColorSchemeColors(gen.getRandomColor(),
				gen.getRandomColor(), gen.getRandomColor(),
				gen.getRandomColor(), gen.getRandomColor(),
				gen.getRandomColor());
		swiperefresh.setOnRefreshListener(this);
		new BackTask().execute();
		return v;
	}

	@Override
	public void onRefresh() {
		new BackTaskS().execute();
	}

	private class BackTaskS extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			getMedia();
			return null;
		}

		public void getMedia() {
			JSONObject data = new JSONObject();
			String lastid = new Select(c).getLastId();
			try {

				data.put("lastid", lastid);

				data.put("firstid", "");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Cancels a request still in flight before starting a new one, so only the newest
			// callback goes on to save data.
			if (newmedia != null && !newmedia.isCancelled()) {
				newmedia.cancel(true);
				newmedia = null;

			}
			// Posts the stored last id and an empty firstid. On error only the spinner stops. On
			// success the body is parsed and saved off the UI thread by BackTask2.
			newmedia = Ion.with(c)
					.load("http://m.songsite.example/app/api.php")
					.setBodyParameter("query", "latestSong")
					.setBodyParameter("data", data.toString()).asString()
					.setCallback(new FutureCallback<String>() {

						@Override
						public void onCompleted(Exception e, String result) {

							if (e == null) {
								new BackTask2().execute(result);

							} else {

								if (swiperefresh.isRefreshing()) {
									swiperefresh.setRefreshing(false);
								}

							}

						}
					});
		}

	}

	private class BackTask2 extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... param) {
			try {
				saveData(param[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Only status "ok" stores anything. It checks the table size first, then inserts each
		 * returned item into media and records its sid as the last id, so the last item in the
		 * array decides the next request. A JSONException partway through keeps the inserts
		 * already made. Always returns 1.
		 */
		public int saveData(String results) throws JSONException {
			JSONObject jresponse = new JSONObject(results);
			String status = jresponse.getString("status").trim();

			switch (status) {
			case "ok":
				JSONArray jsonArray = jresponse.getJSONArray("medias");
				new Select(c).checkDBSize();

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jo2 = jsonArray.getJSONObject(i);

					Insert insert = new Insert(c);
					insert.insertData("media", new Media().jtoCV(jo2));
					new ServerUtils().saveLastId(c, jo2.getString("sid"));

				}

				break;

			}

			return 1;

		}

		/**
		 * Reloads the groups even when nothing was saved, and that reload also stops the spinner.
		 */
		@Override
		protected void onPostExecute(Void param) {
			new BackTask().execute();

			super.onPostExecute(param);
		}
	}

	private class BackTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... param) {
			Select select = new Select(c);
			medias = select.getGroup("album");
			// Builds the adapter in the background on the freshly queried static list.
			// onPostExecute attaches it.
			adapter = new AlbumA(c, medias);
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			// An empty result leaves the recycler untouched and prompts the user to swipe down.
			if (medias.size() == 0) {

				Snackbar.make(swiperefresh, "Swipe down to refresh.",
						Snackbar.LENGTH_LONG).show();

			} else {

				rv.setVisibility(View.VISIBLE);
				rv.setAdapter(adapter);
			}
			if (swiperefresh.isRefreshing()) {
				swiperefresh.setRefreshing(false);
			}
			super.onPostExecute(result);
		}
	}
}
