/*
 * Binds artist groups, each a map of strings, to rows that show the artist name and a thumbnail,
 * with the song-title part of the shared row layout hidden. Each map needs artist and thumb
 * entries, which are read without null checks. Tapping a row opens GroupDetail with only the
 * artist extra set and album and genre empty.
 */
package in.melradex.djbuva.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import in.melradex.djbuva.GroupDetail;
import in.melradex.djbuva.R;
import in.melradex.djbuva.util.ServerUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ArtistA extends RecyclerView.Adapter<ArtistA.ArtistVH> {
    Context c;
    View v;
    ViewGroup parent;
    /**
     * Held by reference from the constructor; null gives zero rows.
     */
    ArrayList<HashMap<String, String>> medias;

    public ArtistA(Context context, ArrayList<HashMap<String, String>> mediaArrayList) {
        c = context;
        medias = mediaArrayList;
    }

    @Override
    public ArtistVH onCreateViewHolder(ViewGroup parent, int viewType) {

        this.parent = parent;

        LayoutInflater inflate = LayoutInflater.from(this.parent.getContext());
        v = inflate.inflate(R.layout.media_item_row, this.parent, false);

        return new ArtistVH(v);
    }

    @Override
    public void onBindViewHolder(ArtistVH holder, int position) {
        // Final so the click listener can read this row's artist when the card is tapped later.
        final HashMap<String, String> media = medias.get(position);

        holder.artist.setText(media.get("artist"));

        // The title views are hidden on bind as well as in the holder, so a row only ever shows
        // the artist.
        holder.title.setVisibility(View.GONE);
        holder.title_h.setVisibility(View.GONE);


        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(c, GroupDetail.class);
                i.putExtra("album", "");
                i.putExtra("artist", media.get("artist"));
                i.putExtra("genre", "");
                c.startActivity(i);
            }
        });

        // Any non-blank thumb is handed to Picasso as a string, with the bundled image as
        // placeholder and on error; a blank one shows the bundled image directly.
        String path = media.get("thumb");
        if (path.trim().length() > 0) {
            Picasso.with(c).load(path).placeholder(R.drawable.test).error(R.drawable.test).into(holder.thumb);
        } else {
            Picasso.with(c).load(R.drawable.test).into(holder.thumb);
        }

    }

    @Override
    public int getItemCount() {
        return medias != null ? medias.size() : 0;
    }

    /**
     * Inner class so the typeface calls can use the adapter's context c.
     */
    public class ArtistVH extends RecyclerView.ViewHolder {

        CardView card;
        ImageView thumb;
        TextView artist;
        TextView title;
        TextView title_h;
        TextView title_a;

        public ArtistVH(View v) {
            super(v);
            card = (CardView) v.findViewById(R.id.m_container);
            thumb = (ImageView) v.findViewById(R.id.m_thumb);

            artist = (TextView) v.findViewById(R.id.m_artist);
            title_a = (TextView) v.findViewById(R.id.m_artist_h);

            title_a.setTypeface(new ServerUtils().tBold(c));

            artist.setTypeface(new ServerUtils().tReg(c));
            artist.setTypeface(new ServerUtils().tLight(c));

            title = (TextView) v.findViewById(R.id.m_title);
            title_h = (TextView) v.findViewById(R.id.m_title_h);

            title.setVisibility(View.GONE);
            title_h.setVisibility(View.GONE);
        }
    }
}
