/*
 * Shows the user's playlist entries with title, artist, thumbnail and a play button, and takes
 * drag-reorder and swipe-dismiss callbacks through ItemTouchHelperAdapter and
 * ItemTouchHelperViewHolder. The Context is taken from the parent in onCreateViewHolder and kept
 * in a static field, which the static holder uses for typefaces and which bind, play and remove
 * also use. No holder can be built and no remove can reach the database before the first
 * onCreateViewHolder. remove drops an item from both the list and the "myplaylist" table by sid,
 * while onItemDismiss and onItemMove change only the in-memory list.
 */
package in.melradex.djbuva.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.melradex.djbuva.Player;
import in.melradex.djbuva.R;
import in.melradex.djbuva.db.Delete;
import in.melradex.djbuva.items.Media;
import in.melradex.djbuva.util.ServerUtils;
import in.melradex.djbuva.view.helper.ItemTouchHelperAdapter;
import in.melradex.djbuva.view.helper.ItemTouchHelperViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyPlaylistA extends RecyclerView.Adapter<MyPlaylistA.MyPlaylistVH> implements
        ItemTouchHelperAdapter {

    /**
     * Being a static class, the holder has no enclosing adapter and reads the Context only through
     * the static field c.
     */
    public static class MyPlaylistVH extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder {

        public TextView playlist, th, ah, genre, album, date_added, artist, title;
        public ImageButton play;
        public ImageView thumb;
        CardView cv;
        int id;
        View vw;

        public MyPlaylistVH(View v) {
            super(v);
            vw = v;

            cv = (CardView) v.findViewById(R.id.pl_container);
            title = (TextView) v.findViewById(R.id.pl_title);
            artist = (TextView) v.findViewById(R.id.pl_artist);
            thumb = (ImageView) v.findViewById(R.id.pl_thumb);
            th = (TextView) v.findViewById(R.id.pl_title_h);
            ah = (TextView) v.findViewById(R.id.pl_artist_h);
            play = (ImageButton) v.findViewById(R.id.pl_play);
            play.setVisibility(View.VISIBLE);

            // c was set by onCreateViewHolder just before this constructor runs, so it is the
            // parent's context.
            th.setTypeface(new ServerUtils().tBold(c));
            ah.setTypeface(new ServerUtils().tBold(c));
            artist.setTypeface(new ServerUtils().tReg(c));
            title.setTypeface(new ServerUtils().tReg(c));

        }

        /**
         * Tints the card translucent pink while the touch helper has it selected; onItemClear
         * restores the white background.
         */
        @Override
        public void onItemSelected() {
            cv.setCardBackgroundColor(Color.argb(200, 255, 194, 212));
        }

        @Override
        public void onItemClear() {
            cv.setCardBackgroundColor(Color.WHITE);
        }

    }

    View v;
    /**
     * Static, so it is shared by every adapter instance, and the latest onCreateViewHolder of any
     * of them decides its value.
     */
    static Context c;

    ArrayList<Media> medias;

    public MyPlaylistA(ArrayList<Media> medias) {
        this.medias = medias;
        // Stable ids come from Media.getId() through getItemId, so ids must be unique in the list.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return medias.get(position).getId();
    }

    @Override
    public MyPlaylistVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be set before new MyPlaylistVH below, since the holder constructor reads it for
        // typefaces.
        c = parent.getContext();
        v = LayoutInflater.from(c).inflate(R.layout.playlist_item_row, parent, false);
        return new MyPlaylistVH(v);
    }

    @Override
    public void onBindViewHolder(MyPlaylistVH holder, int position) {

        final Media media = medias.get(position);

        holder.title.setText(media.getName());
        holder.artist.setText(media.getArtist());

        // Thumbnail order: an existing local file, then a non-empty server path, then the test
        // drawable; both strings must be non-null.
        String s1 = media.getThumbnail_apath(),
                s2 = media.getThumbnail_spath();
        if (s1.length() > 0 && new File(s1).exists())
            Picasso.with(c)
                    .load(new File(s1))
                    .placeholder(R.drawable.test)
                    .error(R.drawable.test)
                    .into(holder.thumb);
        else if (s2.length() > 0) {
            Picasso.with(c)
                    .load(s2)
                    .placeholder(R.drawable.test)
                    .error(R.drawable.test)
                    .into(holder.thumb);
        } else
            Picasso.with(c).load(R.drawable.test).into(holder.thumb);

        holder.play.setVisibility(View.VISIBLE);

        holder.thumb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                }

                // Returning false leaves the touch unconsumed, so other handlers still receive it.
                return false;
            }
        });

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Player gets the Media with the "playlist" flag.
                Intent d = new Intent(c, Player.class);
                d.putExtra("media", media);
                d.putExtra("playlist", true);
                c.startActivity(d);
            }
        });

    }

    public void remove(int position) {
        // The sid is read before the item leaves the list, because after removal that position
        // holds the next item. For example, remove(2) on five items deletes the third item's
        // database row and leaves four. Notifying last lets RecyclerView animate the gap once list
        // and table agree.
        String[] where = {medias.get(position).getSid()};
        medias.remove(position);
        new Delete(c).delData("myplaylist", "sid =?", where);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return (medias != null) ? medias.size() : 0;
    }

    @Override
    public void onItemDismiss(int position) {
        // Only the list changes here; the item's row stays in the "myplaylist" table.
        medias.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges just the two entries: moving from 1 to 3 swaps items 1 and 3 and leaves item 2
        // in place. Returning true accepts the move.
        Collections.swap(medias, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

}
