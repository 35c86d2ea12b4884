/*
 * Shows the latest-songs list stored in the local latest table and refills that table from the
 * server on a pull or when it is empty. BackTask appends the rows from getDBMedias("latest", 0) to
 * the static list, attaches a new adapter and records the count in ms. newMedia posts the stored
 * last id with Ion. On success, BackTaskS clears and refills the latest table in the background,
 * and the callback may start BackTask again. newInstance must run first to set the static context
 * and list.
 */
package in.melradex.djbuva.frags;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import in.melradex.djbuva.R;
import in.melradex.djbuva.adapters.LatestA;
import in.melradex.djbuva.db.Delete;
import in.melradex.djbuva.db.Insert;
import in.melradex.djbuva.db.Select;
import in.melradex.djbuva.items.Media;
import in.melradex.djbuva.util.ServerUtils;
import in.melradex.djbuva.view.textdrawable.util.ColorGenerator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Latest extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener{

	View v;
	LinearLayoutManager llm;
	static ArrayList<Media> medias;
	LatestA adapter;
	RecyclerView rv;
	SwipeRefreshLayout refreshl;
	Future<String> newmedia;
	CardView nocontent;

	private static FragmentManager fm;
	private static Context c;
	/**
	 * Size of the list after the last load. A value of 0 makes the request callback reload the
	 * list even without a pull.
	 */
	int ms;

	public static Latest newInstance(Context context, FragmentManager fgm) {
		Latest fragment = new Latest();
		c = context;
		fm = fgm;
		medias = new ArrayList<Media>();

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_latest, container, false);
		llm = new LinearLayoutManager(c);
		nocontent = (CardView) v.findViewById(R.id.nocontent);
		rv = (RecyclerView) v.findViewById(R.id.latest_recycler);
		rv.setLayoutManager(llm);

		refreshl = (SwipeRefreshLayout) v.findViewById(R.id.lrefresh);
		ColorGenerator gen = ColorGenerator.MATERIAL;
		refreshl.setColorSchemeColors(gen.getRandomColor(),
				gen.getRandomColor(), gen.getRandomColor(),
				gen.getRandomColor(), gen.getRandomColor(),
				gen.getRandomColor());

		new BackTask().execute();
		refreshl.setOnRefreshListener(this);

		return v;
	}

	@Override
	public void onRefresh() {
		newMedia();
	}

	public void newMedia() {

		// Sends the stored last id and an empty firstid.
		JSONObject data = new JSONObject();
		try {

			data.put("lastid", new Select(c).getLastId());

			data.put("firstid", "");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		newmedia = Ion.with(this)
				.load("http://m.songsite.example/app/api.php")
				.setBodyParameter("query", "new100")
				.setBodyParameter("data", data.toString()).asString()
				.setCallback(new FutureCallback<String>() {

					public void onCompleted(Exception e, String result) {
						if (e == null) {

							new BackTaskS().execute(result);
							// Reloads after a pull, and after the first fetch made for an empty list.
							if (refreshl.isRefreshing() || ms == 0) {
								// Starts from a fresh list because BackTask appends with addAll,
								// so reusing the old list would show rows twice.
								medias = new ArrayList<Media>();
								new BackTask().execute();
							}

						} else {
							if (refreshl.isRefreshing()) {
								refreshl.setRefreshing(false);
							}

						}

					}
				});

	}
	private class BackTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... param) {

			medias.addAll(new Select(c).getDBMedias("latest", 0));

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			// Recorded before the automatic-fetch check below and read again by the newMedia
			// callback.
			ms = medias.size();

			adapter = new LatestA(c, medias);
			rv.setAdapter(adapter);
			if (medias.size() == 0) {
				nocontent.setVisibility(View.VISIBLE);
				Snackbar.make(refreshl, "Swipe down to refresh.",
						Snackbar.LENGTH_LONG).show();
			} else {
				nocontent.setVisibility(View.GONE);
			}

			// Fetches by itself only while nothing was fetched yet, so an empty answer does not
			// start another round.
			if (ms == 0 && newmedia == null) {
				if(new ServerUtils().isConnected(Latest.this.getActivity())){
				newMedia();
				}
			}
			// Stops the spinner after every load, whether or not a pull started it.
			refreshl.setRefreshing(false);
			super.onPostExecute(result);

		}
	}

	/**
	 * Builds and shows a cancellable error dialog on the static context.
	 */
	public void errorA() {
		AlertDialog.Builder ad = new AlertDialog.Builder(c);
		ad.setTitle("Error");
		ad.setMessage("Failed to sync please check your network settings.");
		AlertDialog add = ad.create();
		add.setCancelable(true);
		add.show();
	}

	private class BackTaskS extends AsyncTask<String, Void, Void> {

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
		 * Only status "ok" changes the table. It deletes every row of latest (null where clause)
		 * and then inserts each returned item. Any exception after the delete is swallowed,
		 * leaving the table with only the items inserted so far. Always returns 1.
		 */
		public int saveData(String results) throws JSONException {
			Log.i("res", results);
			JSONObject jresponse = new JSONObject(results);
			String status = jresponse.getString("status").trim();
			Log.i("status1", status);
			Log.i("status compare", String.valueOf(status == "ok"));
			switch (status) {
			case "ok":

				try {
					JSONArray jsonArray = jresponse.getJSONArray("medias");

					Delete del = new Delete(c);
					del.delData("latest", null, null);

					for (int i = 0; i < jsonArray.length(); i++) {

						JSONObject jo2 = jsonArray.getJSONObject(i);
						// Skips items whose sid is the text "null", compared without case.
						if (!jo2.getString("sid").equalsIgnoreCase("null")) {

							Insert insert = new Insert(c);
							insert.insertData("latest",
									new Media().jtoCV(jo2));

						}

					}

				} catch (Exception e) {
				}

				break;

			default:
				break;
			}

			return 1;

		}

	}

	void initBanner() {

	}

}
