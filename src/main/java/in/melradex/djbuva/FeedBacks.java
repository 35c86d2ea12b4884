/*
 * Collects feedback text, email, name and mobile number and posts them as JSON to the server's
 * feedBack query with Ion, then reports the result in a Snackbar. onClick disables the button and
 * checks that all four trimmed fields are non-empty. It then either sends the request or marks
 * each empty field with an error and enables the button again. When the request finishes, reset
 * clears the form and enables the button whatever the outcome.
 */
package in.melradex.djbuva;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import in.melradex.djbuva.util.ServerUtils;

import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBacks extends AppCompatActivity implements View.OnClickListener {

    EditText fname, femail, fmobile, feede;
    Toolbar toolbar;
    ImageButton btn;
    /**
     * Holds the pending request returned by Ion's setCallback.
     */
    Future<String> response;
    Context c;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_backs);

        //referencing .
        c = this;
        feede = (EditText) findViewById(R.id.fbktext);
        femail = (EditText) findViewById(R.id.fbkemail);
        fname = (EditText) findViewById(R.id.fbkname);
        fmobile = (EditText) findViewById(R.id.fbkmobile);
        toolbar = (Toolbar) findViewById(R.id.toolbar_fbk);
        btn = (ImageButton) findViewById(R.id.fbkbtn);
        TextView title = (TextView) findViewById(R.id.feed_title);
        btn.setOnClickListener(this);
        title.setTypeface(new ServerUtils().tReg(c));


        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void onClick(View v) {

        // Values are trimmed, so a field holding only spaces counts as empty.
        String feedbk = feede.getText().toString().trim();
        String email = femail.getText().toString().trim();
        String name = fname.getText().toString().trim();
        String mobile = fmobile.getText().toString().trim();
        // Disabled first so a second tap cannot send a duplicate while the request is in flight;
        // both branches enable it again.
        btn.setEnabled(false);

        if (feedbk.length() > 0 && email.length() > 0 && name.length() > 0 && mobile.length() > 0) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("message", feedbk);
                jsonObject.put("email", email);
                jsonObject.put("name", name);
                jsonObject.put("mobile", mobile);
                // Adds this device's GCM registration id so the feedback can be tied to the
                // device.
                jsonObject.put("gcm_id", GCMRegistrar.getRegistrationId(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            response = Ion.with(c)
                    .load("http://m.mixapp.example/app/mobile.php")
                    .addHeader("Content-Language", "en-US")
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .setBodyParameter("query", "feedBack")
                    .setBodyParameter("data", jsonObject.toString())
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String body) {

                            // Runs before the outcome is checked, so the form is cleared even
                            // after a network error.
                            reset();


                            if (e != null) {

                                Snackbar.make(toolbar, "Please review your network settings", Snackbar.LENGTH_LONG).show();

                            } else {

                                // An empty body shows no message at all.
                                if (body.trim().length() > 0) {


                                    // Defaults to "failed", which matches no case, so a body that
                                    // is not JSON or lacks "status" shows nothing.
                                    String status = "failed";
                                    try {
                                        JSONObject jsonObject1 = new JSONObject(body);
                                        status = jsonObject1.getString("status");
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }

                                    switch (status) {

                                        case "ok":
                                            Snackbar.make(toolbar, "Thank you for your feedback", Snackbar.LENGTH_LONG).show();

                                            break;
                                        case "error":
                                            Snackbar.make(toolbar, "Failed please try again", Snackbar.LENGTH_LONG).show();
                                            break;

                                    }
                                }
                            }
                        }
                    });

        } else {

            // Each empty field gets its own error, so all missing fields are flagged at once.
            if (feedbk.length() == 0) {
                feede.setError("Please write something.");


            }
            if (email.length() == 0) {
                femail.setError("Email is required");

            }
            if (name.length() == 0) {
                fname.setError("Name is required.");
            }
            if (mobile.length() == 0) {
                fmobile.setError("Please write something.");

            }
            btn.setEnabled(true);


        }

    }

    /**
     * Empties all four fields and enables the send button again.
     */
    void reset() {
        feede.setText("");
        femail.setText("");
        fmobile.setText("");
        fname.setText("");
        btn.setEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Goes up to the parent activity declared for this screen.
                NavUtils.navigateUpFromSameTask(this);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
