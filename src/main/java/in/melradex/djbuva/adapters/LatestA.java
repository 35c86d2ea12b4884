/*
 * Shows a list of Media items as cards with title, album, artist, date added, hit count and a
 * thumbnail, each with an overflow menu. onCreateViewHolder inflates a row, and LatestVH finds its
 * views, giving values the regular typeface and labels the bold one. onBindViewHolder fills the
 * holder from the Media at that position and wires the more button to showPopup. The menu plays
 * the item in Player, opens Downloads for it, or adds it to the local "myplaylist" table when its
 * sid is not stored yet. The constructor's Context is shared by holders, image loads and the
 * popup.
 */
package in.melradex.djbuva.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.melradex.djbuva.Downloads;
import in.melradex.djbuva.Player;
import in.melradex.djbuva.R;
import in.melradex.djbuva.db.Insert;
import in.melradex.djbuva.db.Select;
import in.melradex.djbuva.items.Media;
import in.melradex.djbuva.util.ServerUtils;

import java.io.File;
import java.util.ArrayList;

public class LatestA extends RecyclerView.Adapter<LatestA.LatestVH> {

    public LatestA(Context c, ArrayList<Media> medias) {
        // A Picasso instance for this context is kept in the picasso field; the binds below go
        // through Picasso.with(c).
        picasso = Picasso.with(c);
        this.c = c;
        this.medias = medias;
    }

    /**
     * Holds the views of one new_item_row. It reads c from the enclosing adapter, so the adapter
     * must hold its Context before the first holder is created.
     */
    public class LatestVH extends RecyclerView.ViewHolder {

        TextView title, album, artist, date_added, hits;
        TextView th, ah, alh, dh, hh;

        CardView cv;
        ImageView thumbnail;
        ImageButton more;

        public LatestVH(final View v) {
            super(v);

            cv = (CardView) v.findViewById(R.id.cv_more);
            more = (ImageButton) v.findViewById(R.id.more);
            title = (TextView) v.findViewById(R.id.new_title);
            album = (TextView) v.findViewById(R.id.new_album);
            artist = (TextView) v.findViewById(R.id.new_artist);
            date_added = (TextView) v.findViewById(R.id.new_date);
            thumbnail = (ImageView) v.findViewById(R.id.new_thumb);
            hits = (TextView) v.findViewById(R.id.new_hits);

            title.setTypeface(new ServerUtils().tReg(c));
            album.setTypeface(new ServerUtils().tReg(c));
            artist.setTypeface(new ServerUtils().tReg(c));
            date_added.setTypeface(new ServerUtils().tReg(c));
            hits.setTypeface(new ServerUtils().tReg(c));

            th = (TextView) v.findViewById(R.id.th);
            th.setTypeface(new ServerUtils().tBold(c));
            ah = (TextView) v.findViewById(R.id.ah);
            ah.setTypeface(new ServerUtils().tBold(c));
            alh = (TextView) v.findViewById(R.id.alh);
            alh.setTypeface(new ServerUtils().tBold(c));
            dh = (TextView) v.findViewById(R.id.dh);
            dh.setTypeface(new ServerUtils().tBold(c));
            hh = (TextView) v.findViewById(R.id.hh);
            hh.setTypeface(new ServerUtils().tBold(c));

        }

    }

    /**
     * Only the most recently inflated row is kept here; each holder keeps its own views.
     */
    View v;
    Context c;
    Picasso picasso;
    ArrayList<Media> medias;

    @Override
    public LatestVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params resolve.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_item_row, parent, false);
        return new LatestVH(v);
    }

    @Override
    public void onBindViewHolder(final LatestVH holder, int position) {

        final Media media = medias.get(position);

        holder.title.setText(media.getName());
        // The card's view id becomes the row position and changes whenever the card is rebound.
        holder.cv.setId(position);
        holder.album.setText(media.getAlbum());
        holder.artist.setText(media.getArtist());
        holder.date_added.setText(media.getDateadded());
        holder.hits.setText(media.getHits());

        // The thumbnail source is picked in order: a non-empty local path whose file exists, then
        // a non-empty server path, then the test drawable. For example, a local path to a deleted
        // file with a non-empty spath falls through to spath. Both getters must return non-null,
        // because length() is called on each.
        String s1 = media.getThumbnail_apath(),
                s2 = media.getThumbnail_spath();

        if (s1.length() > 0 && new File(s1).exists())
            Picasso.with(c)
                    .load(new File(s1))
                    .placeholder(R.drawable.test)
                    .error(R.drawable.test)
                    .into(holder.thumbnail);
        else if (s2.length() > 0) {
            Picasso.with(c)
                    .load(s2)
                    .placeholder(R.drawable.test)
                    .error(R.drawable.test)
                    .into(holder.thumbnail);
        } else
            Picasso.with(c).load(R.drawable.test).into(holder.thumbnail);

        // A new listener is set on every bind, so a recycled card opens the menu for the Media it
        // currently shows.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(holder.more, media);
            }
        });

    }

    /**
     * Builds a popup from the more_latest menu, anchored at v, whose three actions act on the
     * Media captured at bind time.
     */
    public void showPopup(View v, final Media media) {

        PopupMenu popup = new PopupMenu(c, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.more_latest, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.more_lt_play:
                        // The Media goes to Player as an extra together with the "latest" flag.
                        Intent d = new Intent(c, Player.class);
                        d.putExtra("media", media);
                        d.putExtra("latest", true);
                        c.startActivity(d);
                        break;
                    case R.id.more_lt_download:
                        // Downloads gets the same Media extra but no "latest" flag.
                        Intent i = new Intent(c, Downloads.class);
                        i.putExtra("media", media);
                        c.startActivity(i);
                        break;
                    case R.id.add_to_myplaylist:
                        // A result of 0 from doesExists means no row with this sid, so a second
                        // add of the same item changes nothing; the row values come from
                        // Media.toCV.
                        if (new Select(c).doesExists("myplaylist", media.getSid()) == 0) {
                            new Insert(c).insertData("myplaylist", new Media().toCV(media));
                        }
                        break;

                }

                // false is returned for every item, reporting the click as not consumed.
                return false;
            }
        });
        popup.show();
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return (medias != null) ? medias.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Uses the Media's stored id for the row instead of its position.
        return medias.get(position).getId();
    }

}
