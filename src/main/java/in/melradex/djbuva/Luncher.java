/*
 * Splash screen that makes sure the audio and thumbnail folders exist and then opens DjBuva after
 * a delay. The delay is 3.5 s on the first run and 0.8 s afterwards, and the splash finishes
 * itself so back does not return to it.
 */
package in.melradex.djbuva;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import in.melradex.djbuva.util.Const;

public class Luncher extends AppCompatActivity {

    Context c;

    int i = 0, j = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_luncher);

        View container = findViewById(R.id.container);

        container.setBackgroundResource(R.drawable.splash);

        c = this;
        SharedPreferences sp = getSharedPreferences("MixApp", MODE_PRIVATE);

        //Creating folders for downloads when not exists.
        if (!Const.AUDIOS.exists()) {
            // mkdirs also creates missing parents, so Downloads can write into these folders
            // straight away.
            Const.AUDIOS.mkdirs();
        }

        if (!Const.THUMB.exists()) {
            Const.THUMB.mkdirs();
        }
        // The mere presence of "frun" marks an earlier launch, and commit writes it synchronously
        // before the longer first-run delay starts.
        if (sp.contains("frun")) {
            start(800);
        } else {

            SharedPreferences.Editor e = sp.edit();
            e.putBoolean("frun", true);
            e.commit();
            start(3500);

        }
    }

    /**
     * Posts the switch to DjBuva on a Handler after the given number of milliseconds, then
     * finishes this activity.
     */
    void start(int delay) {

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Intent go = new Intent(Luncher.this, DjBuva.class);
                startActivity(go);
                Luncher.this.finish();
            }
        };
        handler.postDelayed(r, delay);

    }
}
