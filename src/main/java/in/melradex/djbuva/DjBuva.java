/*
 * Runs the main screen: a tabbed pager of fragments under a toolbar, a navigation drawer linking
 * to the other screens, a search button and a banner ad. onCreate wires the views, then initDrawer
 * sets up the drawer toggle and calls regUser. regUser registers the device for push messages and
 * reports the registration id to the server through sendToserver. onPostCreate and
 * onConfigurationChanged use the toggle created in initDrawer, so initDrawer must run in onCreate
 * before them. Pending Ion requests are cancelled and the ad paused whenever the screen pauses.
 */
package in.melradex.djbuva;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import in.melradex.djbuva.adapters.DjBuvaA;
import in.melradex.djbuva.util.ServerUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DjBuva extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    TabLayout tabLayout;
    ViewPager vp;
    FragmentPagerAdapter fragmentPagerAdapter;
    Context c;
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle mdrawerToggle;
    NavigationView navigation;
    SharedPreferences sp;
    TextView title;
    FragmentManager fm;
    ImageButton search;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dj_buva);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        vp = (ViewPager) findViewById(R.id.djVP);
        toolbar = (Toolbar) findViewById(R.id.toolbardj);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        navigation = (NavigationView) findViewById(R.id.navigation);
        title = (TextView) findViewById(R.id.djbuva_title);
        search = (ImageButton) findViewById(R.id.djbuva_search);
        // This app preferences file holds the drawer flag. It is separate from the DjBuvA file
        // used by AppVersion.
        sp = getSharedPreferences("app", MODE_PRIVATE);
        c = this;
        fm = getSupportFragmentManager();

        navigation.setNavigationItemSelectedListener(this);
        search.setOnClickListener(this);

        title.setTypeface(new ServerUtils().tReg(c));

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        // DjBuvaA supplies the tab fragments, and setupWithViewPager creates one tab per page
        // using its page titles.
        fragmentPagerAdapter = new DjBuvaA(c, fm);
        vp.setAdapter(fragmentPagerAdapter);
        tabLayout.setupWithViewPager(vp);

        initDrawer();
        // initAd runs last, and mAdView stays null until then; the lifecycle methods check for
        // that.
        initAd();
    }

    void initAd() {
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onClick(View v) {
        // Only the search button is registered with this listener.
        switch (v.getId()) {
            case R.id.djbuva_search:
                startActivity(new Intent(c, SearchActivity.class));
                break;
        }
    }

    public void initDrawer() {
        mdrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.open,
                R.string.close);
        drawerLayout.setDrawerListener(mdrawerToggle);

        // Opens the drawer on the first launch, when the key is absent, and stores true at once so
        // later launches leave it closed. The branch for a stored false would open it again, but
        // this code never writes false.
        if (sp.contains("userLearnedDrawer")) {
            if (!sp.getBoolean("userLearnedDrawer", false)) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        } else {
            SharedPreferences.Editor esp = sp.edit();
            esp.putBoolean("userLearnedDrawer", true);
            esp.commit();
            drawerLayout.openDrawer(Gravity.LEFT);
        }

        regUser();
    }

    public void regUser() {

        // These checks throw when the device or manifest cannot use the push library, which would
        // stop onCreate.
        GCMRegistrar.checkDevice(c);
        GCMRegistrar.checkManifest(c);

        // If the device is already registered, the id is sent only while the server has not
        // confirmed it. Otherwise up to five registration attempts are made, each followed by
        // sending whatever id is available. An attempt that has not yet produced an id sends
        // nothing, because sendToserver drops blank ids.
        if (GCMRegistrar.isRegistered(c)) {
            if (!GCMRegistrar.isRegisteredOnServer(c)) {
                sendToserver(GCMRegistrar.getRegistrationId(c));
            }
        } else {
            int trial = 0;
            while (!GCMRegistrar.isRegistered(c) && trial < 5) {
                GCMRegistrar.register(c, "YOUR_GCM_SENDER_ID");
                sendToserver(GCMRegistrar.getRegistrationId(c));
                trial++;
            }
        }
    }

    void sendToserver(final String regId) {
        // A blank or whitespace-only id is dropped without a request.
        if (regId.trim().length() > 0) {

            final JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("regId", regId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Ion
                    .with(c)
                    .load("http://m.songs.example/app/djbandmobi.php")
                    .setBodyParameter("query", "regUser")
                    .setBodyParameter("data", jsonObject.toString())
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String s) {
                            // Request errors are ignored and the id stays unconfirmed, so the next
                            // regUser call sends it again.
                            if (e == null) {

                                try {
                                    JSONObject jresponse = new JSONObject(s);
                                    String status = jresponse.getString("status").trim();
                                    switch (status) {
                                        case "ok":
                                            // Marks the id as confirmed, so regUser skips sending
                                            // it on later launches.
                                            GCMRegistrar.setRegisteredOnServer(c, true);
                                            break;
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Returns true as soon as any network interface is in the CONNECTED state. Returns false when
     * the service or its list is unavailable, or when nothing is connected.
     */
    boolean isConnected() {
        ConnectivityManager conn = (ConnectivityManager) this
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (conn != null) {
            NetworkInfo info[] = conn.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo inf : info) {
                    if (inf.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        try {
            // Cancels every pending request on the default Ion instance. Any exception is
            // swallowed so the ad pause and superclass call still run.
            Ion.getDefault(c).cancelAll();
        } catch (Exception e) {
        }
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer icon in line with the drawer's restored open or closed state, using
        // the toggle built in initDrawer.
        mdrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mdrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        // Returns true only for the five known items, which NavigationView shows as selected. Any
        // other id returns false.
        boolean b = false;

        switch (menuItem.getItemId()) {
            case R.id.navItem1:
                startActivity(new Intent(this, Player.class));
                b = true;
                break;
            case R.id.navItem2:
                startActivity(new Intent(this, AllSongs.class));
                b = true;
                break;
            case R.id.navItem3:
                startActivity(new Intent(this, MyPlaylist.class));
                b = true;
                break;
            case R.id.navItem4:
                startActivity(new Intent(this, Downloads.class));
                b = true;
                break;
            case R.id.navItem5:
                startActivity(new Intent(this, FeedBacks.class));
                b = true;
                break;
        }

        return b;
    }

}
