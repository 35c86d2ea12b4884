/*
 * Supplies the four tabs of a ViewPager: Latest, Album, Artist and Playlist, in that order.
 * getItem, getPageTitle and getCount must agree on positions 0 to 3; any position outside that
 * range makes both lookup methods return null.
 */
package in.melradex.djbuva.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import in.melradex.djbuva.frags.Album;
import in.melradex.djbuva.frags.Artist;
import in.melradex.djbuva.frags.Latest;
import in.melradex.djbuva.frags.Playlist;

public class DjBuvaA extends FragmentPagerAdapter {
    Context c;
    /**
     * Kept to pass into each fragment's factory method.
     */
    FragmentManager fm;

    public DjBuvaA(Context context, FragmentManager fgm) {
        super(fgm);
        c = context;
        fm = fgm;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions are zero-based and match getPageTitle, so position 2 yields the Artist
        // fragment under the title "Artist".
        Fragment fragment = null;
        switch (position) {
            case 0:
                // Fragments are built through static newInstance methods that take the context and
                // the FragmentManager.
                fragment = Latest.newInstance(c, fm);
                break;
            case 1:
                fragment = Album.newInstance(c, fm);
                break;
            case 2:
                fragment = Artist.newInstance(c, fm);
                break;
            case 3:
                fragment = Playlist.newInstance(c, fm);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = null;
        switch (position) {
            case 0:
                title = "Latest";
                break;
            case 1:
                title = "Album";
                break;
            case 2:
                title = "Artist";
                break;
            case 3:
                title = "Playlist";
                break;
        }
        return title;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in both switches, or the pager would request a position
        // that returns null.
        return 4;
    }
}
