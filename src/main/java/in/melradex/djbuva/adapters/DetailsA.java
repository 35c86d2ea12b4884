/*
 * Shows a list of Media rows with title, thumbnail, hits and date added, plus a per-row overflow
 * menu to play, download or save to the local playlist. Binding picks the thumbnail from a local
 * file first, then the server path, then a bundled placeholder. The more button passes the row's
 * Media to showPopup, whose actions start Player or Downloads with that Media or add it to the
 * myplaylist table through Select and Insert. Album and artist views exist in the row layout but
 * are hidden when each holder is built.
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

public class DetailsA extends RecyclerView.Adapter<DetailsA.DetailsVH> {
    Context c;
    /**
     * Held by reference; null gives zero rows.
     */
    ArrayList<Media> medias;
    View v;
    ViewGroup parent;

    public DetailsA(Context context, ArrayList<Media> mediaArrayList) {
        c = context;
        medias = mediaArrayList;
    }

    @Override
    public DetailsVH onCreateViewHolder(ViewGroup parent, int viewType) {
        this.parent = parent;

        LayoutInflater inflate = LayoutInflater.from(this.parent.getContext());
        v = inflate.inflate(R.layout.new_item_row, this.parent, false);

        return new DetailsVH(v);
    }

    @Override
    public void onBindViewHolder(final DetailsVH holder, int position) {
        final Media media = medias.get(position);

        String name = media.getName();
        // Both thumbnail paths must be non-null, since their lengths are read without a check.
        String thumb1 = media.getThumbnail_apath();
        String thumb2 = media.getThumbnail_spath();

        // An empty name clears the text a recycled row may still hold.
        if (name.trim().length() > 0) {
            holder.title.setText(name);
        } else {
            holder.title.setText("");
        }

        // Fallback order: a non-empty local path is used only if that file exists; otherwise a
        // non-empty server path is fetched; otherwise the placeholder shows. A local path to a
        // deleted file therefore falls through to the server path.
        if (thumb1.length() > 0 && new File(thumb1).exists()) {
            Picasso.with(c).load(new File(thumb1)).placeholder(R.drawable.test).error(R.drawable.test).into(holder.thumbnail);
        } else {
            if (thumb2.length() > 0) {
                Picasso.with(c).load(thumb2).placeholder(R.drawable.test).error(R.drawable.test).into(holder.thumbnail);
            } else {
                Picasso.with(c).load(R.drawable.test).into(holder.thumbnail);
            }
        }

        // Hits and date are set on every bind, which overwrites values left in a recycled row.
        holder.hits.setText(media.getHits());
        holder.date_added.setText(media.getDateadded());

        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the Media bound to this holder, so the menu acts on that
                // item.
                showPopup(holder.more, media);
            }
        });

    }

    /**
     * Inflates a fresh more_detail menu anchored to the given view on each call, so no menu state
     * carries over between clicks.
     */
    public void showPopup(View v, final Media media) {
        PopupMenu popup = new PopupMenu(c, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.more_detail, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.more_dt_play:
                        Intent j = new Intent(c, Player.class);
                        // The Media travels as an intent extra, which requires it to be
                        // Serializable or Parcelable; latest=true is passed along to the player.
                        j.putExtra("media", media);
                        j.putExtra("latest", true);
                        c.startActivity(j);
                        break;
                    case R.id.more_dt_download:
                        Intent i = new Intent(c, Downloads.class);
                        i.putExtra("media", media);
                        c.startActivity(i);
                        break;
                    case R.id.more_dt_myplaylist:
                        // Inserts only when doesExists reports 0 for this sid in myplaylist, so a
                        // song already found there is not added again.
                        if (new Select(c).doesExists("myplaylist", media.getSid()) == 0) {
                            new Insert(c).insertData("myplaylist", new Media().toCV(media));
                        }
                        break;
                }
                // Returning false reports the click as unhandled; each case has already done its
                // work above.
                return false;
            }
        });

        popup.show();
    }

    @Override
    public int getItemCount() {
        return medias != null ? medias.size() : 0;
    }

    /**
     * Inner class so the typeface calls use the adapter's context c; fonts and visibility are set
     * once per holder, not per bind.
     */
    public class DetailsVH extends RecyclerView.ViewHolder {

        CardView cv;

        TextView title;
        TextView album;
        TextView artist;
        TextView date_added;
        TextView hits;

        ImageView thumbnail;
        ImageButton more;

        TextView thumbnail_spath;
        TextView thumbnail_apath;
        TextView hitst;
        TextView th;
        TextView ah;
        TextView gh;
        TextView dh;

        public DetailsVH(View v) {
            super(v);
            cv = (CardView) v.findViewById(R.id.cv_more);

            more = (ImageButton) v.findViewById(R.id.more);

            title = (TextView) v.findViewById(R.id.new_title);
            album = (TextView) v.findViewById(R.id.new_album);
            artist = (TextView) v.findViewById(R.id.new_artist);
            date_added = (TextView) v.findViewById(R.id.new_date);

            thumbnail = (ImageView) v.findViewById(R.id.new_thumb);

            hits = (TextView) v.findViewById(R.id.new_hits);
            hitst = (TextView) v.findViewById(R.id.hh);
            th = (TextView) v.findViewById(R.id.th);
            ah = (TextView) v.findViewById(R.id.ah);
            gh = (TextView) v.findViewById(R.id.alh);
            dh = (TextView) v.findViewById(R.id.dh);

            title.setTypeface(new ServerUtils().tReg(c));
            album.setTypeface(new ServerUtils().tReg(c));
            // Album and artist values and the ah and gh headers are hidden here, and
            // onBindViewHolder never fills them.
            album.setVisibility(View.GONE);

            artist.setTypeface(new ServerUtils().tReg(c));
            artist.setVisibility(View.GONE);

            date_added.setTypeface(new ServerUtils().tReg(c));
            hits.setTypeface(new ServerUtils().tReg(c));

            th.setTypeface(new ServerUtils().tBold(c));
            ah.setTypeface(new ServerUtils().tBold(c));
            ah.setVisibility(View.GONE);
            gh.setVisibility(View.GONE);
            gh.setTypeface(new ServerUtils().tBold(c));
            dh.setTypeface(new ServerUtils().tBold(c));

            hitst.setTypeface(new ServerUtils().tBold(c));
        }
    }
}
