/*
 * Groups helpers for loading typefaces from bundled font assets, posting a registration id to the
 * server, checking network state and recording the last id locally. Registration sends the id as a
 * JSON string in the data parameter with query regUser, and an Ion callback sets the registered
 * field from the reply. saveLastId calls Delete.deleteL and then inserts the id under the sid
 * column into lastsid.
 */
package in.melradex.djbuva.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import in.melradex.djbuva.db.Delete;
import in.melradex.djbuva.db.Insert;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerUtils {

    /**
     * Written by the registration callback: true when a reply's status is ok, false on a request
     * error or unparsable reply; any other status leaves it unchanged.
     */
    boolean registered;

    /**
     * Each call builds a new Typeface from the asset; none of the three loaders caches its result.
     */
    public Typeface tLight(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "fonts/tlight.ttf");
    }

    public Typeface tReg(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "fonts/treg.ttf");
    }

    public Typeface tBold(Context c) {
        return Typeface.createFromAsset(c.getAssets(), "fonts/tbold.ttf");
    }

    public boolean sendToServer(final Context context, String regId) {

        // A failing put only prints the trace, so the request is still sent with whatever the
        // object holds.
        final JSONObject data = new JSONObject();
        try {
            data.put("regId", regId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Ion.with(context)
                .load(Const.SERVER)
                .setBodyParameter("query", "regUser")
                .setBodyParameter("data", data.toString()).
                asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The raw reply text is shown to the user on every completion, before the
                        // error check runs.
                        Toast.makeText(context, result, Toast.LENGTH_LONG).show();
                        if (e != null) {
                            registered = false;
                            return;
                        }
                        JSONObject reply;
                        try {
                            reply = new JSONObject(result);
                            // Only the value ok changes the flag, so a status of error leaves
                            // registered as it was; a reply with no status key throws and resets
                            // it to false.
                            switch (reply.getString("status")) {
                                case "ok":
                                    registered = true;
                                    break;
                            }
                        } catch (JSONException ex) {
                            registered = false;
                            ex.printStackTrace();
                        }
                    }
                });
        return registered;
    }

    /**
     * Returns true as soon as any network reports CONNECTED; a missing service or a null list
     * counts as offline.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cM = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cM == null) return false;
        NetworkInfo[] nI = cM.getAllNetworkInfo();
        if (nI == null) return false;
        for (NetworkInfo network : nI) {
            if (network.getState() == NetworkInfo.State.CONNECTED) return true;
        }
        return false;
    }

    public void saveLastId(Context context, String id) {
        ContentValues v = new ContentValues();
        v.put("sid", id);
        new Delete(context).deleteL();
        new Insert(context).insertData("lastsid", v);
    }

}
