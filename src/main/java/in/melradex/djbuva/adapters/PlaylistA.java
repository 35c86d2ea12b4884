/*
 * Shows playlist entries as draggable rows and opens the player on one of them. onCreateViewHolder
 * stores the parent context in a static field that the holder constructor and later calls read,
 * onBindViewHolder fills text and thumbnail and wires listeners, and onItemMove swaps entries in
 * the caller's list. A touch-down on the thumbnail starts a drag, and the play button starts the
 * Player activity with the bound Media and a playlist flag. remove also deletes the matching rows
 * from the playlist table.
 */
package in.melradex.djbuva.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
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
import in.melradex.djbuva.view.helper.OnStartDragListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PlaylistA extends RecyclerView.Adapter<PlaylistA.MyPlaylistVH> implements ItemTouchHelperAdapter {
    /**
     * Static and separate from PlayerA's field; it must be set before any holder is built, since
     * MyPlaylistVH reads it, and remove passes it to Delete.
     */
    static Context context;
    ViewGroup parent;
    View view;
    private final OnStartDragListener mDragStartListener;
    private ItemClickListener itemClickListener;

    ArrayList<Media> medias;


    public PlaylistA(ArrayList<Media> data,@NonNull ItemClickListener item,OnStartDragListener mDragStartListener){
        this.mDragStartListener = mDragStartListener;
        this.medias = data;
        this.itemClickListener=item;
        // getItemId returns each Media's id, so ids in the list should be unique for stable ids to
        // work.
        setHasStableIds(true);
    }


    public static class MyPlaylistVH extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public TextView title;
        public TextView album;
        public TextView artist;
        public TextView playlist;
        public TextView genre;
        public TextView date_added;
        public TextView th;
        public TextView ah;
        public ImageView thumb;
        View itemView;
        CardView cardView;

        public ImageButton play;
        int id;
        public MyPlaylistVH(View view) {
            super(view);
            itemView = view;
            cardView = (CardView)view.findViewById(R.id.pl_container);
            title = (TextView) view.findViewById(R.id.pl_title);
            artist = (TextView) view.findViewById(R.id.pl_artist);
            thumb = (ImageView)view.findViewById(R.id.pl_thumb) ;
            th = (TextView)view.findViewById(R.id.pl_title_h) ;
            ah = (TextView)view.findViewById(R.id.pl_artist_h) ;
            play = (ImageButton)itemView.findViewById(R.id.pl_play);
            play.setVisibility(View.VISIBLE);
            // Reads the adapter's static context, which onCreateViewHolder assigns right before
            // calling this constructor; th and ah get tBold, artist and title get tReg.
            th.setTypeface(new ServerUtils().tBold(context));
            ah.setTypeface(new ServerUtils().tBold(context));
            artist.setTypeface(new ServerUtils().tReg(context));
            title.setTypeface(new ServerUtils().tReg(context));

        }



        @Override
        public void onItemSelected() {
            // Opaque light pink while the row is dragged; onItemClear restores white.
            cardView.setCardBackgroundColor(Color.argb(255,255,194,212));
        }

        @Override
        public void onItemClear() {
            cardView.setCardBackgroundColor(Color.WHITE);
        }
    }

    public MyPlaylistVH onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        view = LayoutInflater.from(context).inflate(R.layout.playlist_item_row, parent, false);
        return new MyPlaylistVH(view);
    }



    @Override
    public void onBindViewHolder(final MyPlaylistVH holder, int position) {
            final Media media = medias.get(position);
            holder.title.setText(media.getName());
            // The artist is shown as stored, with no fallback for blank values.
            holder.artist.setText(media.getArtist());
            String thumbnail_apath = media.getThumbnail_apath();
            String thumbnail_spath = media.getThumbnail_spath();
            // Same thumbnail order as PlayerA: an existing local file, then a non-empty server
            // path, then the bundled drawable.
            if (thumbnail_apath.length() > 0
                    && new File(thumbnail_apath).exists()) {
                Picasso.with(context).load(new File(thumbnail_apath)).placeholder(R.drawable.test).error(R.drawable.test).into(holder.thumb);
            } else if (thumbnail_spath.length() > 0) {
                Picasso.with(context).load(thumbnail_spath).placeholder(R.drawable.test).error(R.drawable.test).into(holder.thumb);
            } else {
                Picasso.with(context).load(R.drawable.test).into(holder.thumb);

            }
        holder.play.setVisibility(View.VISIBLE);

        holder.thumb.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch-down on the thumbnail hands this holder to the drag listener; returning
                // false leaves the event for other handlers.
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                return false;
            }
        });


            holder.play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // media is the item captured at bind time; the extras carry it and a true
                    // "playlist" flag to the Player activity.
                    Intent player = new Intent(context, Player.class);
                    player.putExtra("media", media);
                    player.putExtra("playlist", true);
                    context.startActivity(player);
                }
            });



    }


    public void remove(int position) {
        // The sid is read before the list entry is removed, since afterwards position would point
        // at the next row.
        String[] selectionArgs = {medias.get(position).getSid()};

        medias.remove(position);
        // Deletes every row in the playlist table whose sid matches, duplicates included, before
        // the adapter animates the removed slot.
        new Delete(context).delData("playlist", "sid =?",selectionArgs);
        notifyItemRemoved(position);
    }

    @Override
    public long getItemId(int position) {
        return medias.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return (medias != null ? medias.size() : 0);
    }

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swapping entries, for example 0 and 1, reorders only the in-memory list; nothing is
        // written to the database here.
        Collections.swap(medias, fromPosition, toPosition);
        notifyDataSetChanged();
        return true;
    }

    public interface ItemClickListener{
        void itemClicked(ArrayList<Media> medias);
    }
}
