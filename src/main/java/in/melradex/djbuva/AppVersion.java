/*
 * Shows the installed version and, when a newer one is known, the new version number and a
 * download button. Version data passed in the launching intent is first saved to the DjBuvA
 * preferences, so later openings without extras still show the last known release. The installed
 * version is Const.AppVersion, 1.0, and is compared with the stored value.
 */
package in.melradex.djbuva;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import in.melradex.djbuva.util.Const;

public class AppVersion extends AppCompatActivity {
    TextView current, newv, nwh;
    Button update;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_version);

        Bundle i = getIntent().getExtras();
        if (i != null) {
            String link = i.getString("link");
            String appv = i.getString("appversion");
            SharedPreferences spb = getSharedPreferences("DjBuvA", MODE_PRIVATE);
            SharedPreferences.Editor spbe = spb.edit();
            spbe.putString("link", link);
            spbe.putString("newappV", appv);
            // commit writes synchronously, so the values are in place for the read just below.
            spbe.commit();
        }
        current = (TextView) findViewById(R.id.ctxt);
        current.setText(String.valueOf(Const.AppVersion));
        newv = (TextView) findViewById(R.id.nwtxt);
        nwh = (TextView) findViewById(R.id.nwh);
        SharedPreferences nv = getSharedPreferences("DjBuvA", MODE_PRIVATE);
        if (nv.contains("newappV")) {
            // The version is stored as text, so a non-numeric value throws NumberFormatException
            // here. Only a value above 1.0 shows the update views: 1.1 shows them, while 1.0 keeps
            // them hidden.
            double nvs = Double.parseDouble(nv.getString("newappV", "0"));
            if (nvs > Const.AppVersion) {

                update = (Button) findViewById(R.id.dwn);
                update.setVisibility(View.VISIBLE);
                update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the download link that came with the new version.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(nv.getString("link", ""))));
                    }
                });
                nwh.setVisibility(View.VISIBLE);
                newv.setVisibility(View.VISIBLE);
                newv.setText(String.valueOf(nvs));
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The Up arrow closes this screen, and other items get the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
