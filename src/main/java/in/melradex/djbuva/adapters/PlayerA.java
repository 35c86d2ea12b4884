/*
 * Feeds a RecyclerView with rows built from a list of Media, showing name, artist and a thumbnail,
 * letting the user reorder rows by dragging and report a play tap by position. onCreateViewHolder
 * stores the parent's context in a static field before building each holder, because the holder
 * constructor reads that field to set typefaces. onBindViewHolder fills the row and wires its
 * listeners, and a touch-down on the title hands the holder to the drag listener. onItemMove swaps
 * entries in the list, and onItemSelected and onItemClear recolor the card, for the drag
 * interfaces this class implements. The list is held by reference, so removals and swaps here
 * change the caller's list too.
 */
package in.melradex.djbuva.adapters;

import android.content.Context;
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

import in.melradex.djbuva.R;
import in.melradex.djbuva.items.Media;
import in.melradex.djbuva.util.ServerUtils;
import in.melradex.djbuva.view.helper.ItemTouchHelperAdapter;
import in.melradex.djbuva.view.helper.ItemTouchHelperViewHolder;
import in.melradex.djbuva.view.helper.OnStartDragListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class PlayerA extends RecyclerView.Adapter<PlayerA.PlayerVH> implements ItemTouchHelperAdapter {
    /**
     * Static, so one value is shared by every instance of this adapter; onCreateViewHolder sets
     * it, and PlayerVH's constructor and the Picasso calls in onBindViewHolder read it.
     */
    static Context context;
    ViewGroup parent;
    View view;
    private final OnStartDragListener mDragStartListener;
    private ItemClickListener itemClickListener;
    /**
     * Held by reference, not copied; when it is null, getItemCount reports 0.
     */
    ArrayList<Media> medias;

            public PlayerA(ArrayList<Media> data,@NonNull ItemClickListener item,OnStartDragListener mDragStartListener){
                this.medias = data;
                this.mDragStartListener = mDragStartListener;
                this.itemClickListener=item;
                // Stable ids come from getItemId, so each Media id in the list should be unique
                // for RecyclerView to match rows across changes.
                setHasStableIds(true);
            }




            public static class PlayerVH extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
                public TextView title;
                public TextView artist;
                public TextView server_url;
                public TextView app_path;
                public TextView date_added;
                public TextView playlist;
                public ImageView thumb;
                View itemView;
                public ImageButton play;
                CardView cardView;
                public TextView htitle;
                public TextView hartist;
                public TextView thumbnail_apath;
                public TextView thumbnail_spath;


                public PlayerVH(View itemView) {
                    super(itemView);
                    this.itemView=itemView;
                    title = (TextView) itemView.findViewById(R.id.m_title);
                    artist = (TextView) itemView.findViewById(R.id.m_artist);
                    thumb = (ImageView)itemView.findViewById(R.id.m_thumb);
                    play = (ImageButton)itemView.findViewById(R.id.play);
                    cardView = (CardView)itemView.findViewById(R.id.m_container);
                    play.setVisibility(View.VISIBLE);
                    htitle = (TextView)itemView.findViewById(R.id.m_title_h);
                    hartist = (TextView)itemView.findViewById(R.id.m_artist_h);

                    // context is the adapter's static field, which onCreateViewHolder assigns just
                    // before this constructor runs; htitle and hartist get tBold, title and artist
                    // get tReg.
                    hartist.setTypeface(new ServerUtils().tBold(context));
                    htitle.setTypeface(new ServerUtils().tBold(context));
                    title.setTypeface(new ServerUtils().tReg(context));
                    artist.setTypeface(new ServerUtils().tReg(context));

                }

                public void setOnClickListener(View.OnClickListener listener) {
                    play.setOnClickListener(listener);
                }


                    @Override
                public void onItemSelected() {
                    // Opaque light pink marks the row while it is dragged; onItemClear puts white
                    // back.
                    cardView.setCardBackgroundColor(Color.argb(255,255,194,212));
                }

                @Override
                public void onItemClear() {
                    cardView.setCardBackgroundColor(Color.WHITE);
                }


    }

    public PlayerVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Must be assigned before new PlayerVH, whose constructor reads this static field.
        context = parent.getContext();
        view = LayoutInflater.from(context).inflate(R.layout.media_item_row, parent, false);
        return new PlayerVH(view);
    }



    @Override
    public void onBindViewHolder(final PlayerVH holder, final int position) {
        Media media = medias.get(position);
        holder.title.setText(media.getName());
        // Blank after trimming or the literal text "null" both count as no artist: "  " trims to
        // "" and the row shows Unknown.
        if(!media.getArtist().trim().equals("")
                && !media.getArtist().trim().equals("null")) {
            holder.artist.setText(media.getArtist());
        }else{
            holder.artist.setText("Unknown");
        }
        String thumbnail_apath = media.getThumbnail_apath();
        String thumbnail_spath = media.getThumbnail_spath();
            // Thumbnail source in order: the local file if its path is non-empty and the file
            // exists, then the server path if non-empty, else the bundled drawable, which also
            // serves as placeholder and error image.
            if (thumbnail_apath.length() > 0
                    && new File(thumbnail_apath).exists()) {
                Picasso.with(context).load(new File(thumbnail_apath)).placeholder(R.drawable.test).error(R.drawable.test).into(holder.thumb);
            } else if (thumbnail_spath.length() > 0) {
                Picasso.with(context).load(thumbnail_spath).placeholder(R.drawable.test).error(R.drawable.test).into(holder.thumb);
            } else {
                Picasso.with(context).load(R.drawable.test).into(holder.thumb);
            }

        holder.title.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touch-down starts a drag, so the gesture begins as soon as the title is
                // pressed.
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the event unconsumed, so the view's own handling still
                // runs.
                return false;
            }
        });

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position, so a row moved or shifted by a removal since it was
                // bound still reports where it stands now.
                itemClickListener.itemClicked(holder.getAdapterPosition());
            }
        });

    }


    /**
     * Drops the row from the shared list and animates only that slot; a position outside 0..size-1
     * makes ArrayList.remove throw.
     */
    public void remove(int position) {
        medias.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public long getItemId(int position) {
        // This is the stable id enabled in the constructor.
        return medias.get(position).getId();
    }

    public int getItemCount() {
        return (medias != null ? medias.size() : 0);
    }



    @Override
    public void onItemDismiss(int position) {
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Exchanges the two entries, so a move from 2 to 3 swaps those rows, then rebinds every
        // row; returning true reports the move as done.
        Collections.swap(medias, fromPosition, toPosition);
        notifyDataSetChanged();
        return true;
    }


    /**
     * Receives the row position read from the holder when its play button is tapped.
     */
    public interface ItemClickListener{
        void itemClicked(int position);
    }
}
