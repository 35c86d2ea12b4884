/*
 * Binds album groups, each a map of strings, to card rows that show a thumbnail, the album name
 * and a round badge with the item count. Each map must hold thumb, album, no_items and id entries,
 * because bind reads them without null checks. Tapping a card opens GroupDetail for that album,
 * with artist and genre passed as empty strings.
 */
package in.melradex.djbuva.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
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
import in.melradex.djbuva.view.textdrawable.TextDrawable;
import in.melradex.djbuva.view.textdrawable.util.ColorGenerator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumA extends RecyclerView.Adapter<AlbumA.AlbumVH> {
    /**
     * Replaced by the constructor argument and may end up null, which getItemCount treats as zero
     * rows.
     */
    ArrayList<HashMap<String, String>> mediaArrayList = new ArrayList<>();
    Context c;
    Typeface choco;
    View v;
    ViewGroup parent;

    public AlbumA(Context context, ArrayList<HashMap<String, String>> medias) {
        mediaArrayList = medias;
        c = context;

        // The badge font is loaded from assets once per adapter rather than on every bind.
        choco = Typeface.createFromAsset(c.getAssets(), "fonts/choco.ttf");
    }

    @Override
    public AlbumVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent and v only keep the most recently created row; binding works solely through the
        // holder.
        this.parent = parent;

        LayoutInflater inflate = LayoutInflater.from(this.parent.getContext());
        v = inflate.inflate(R.layout.stagered_view_row, this.parent, false);

        return new AlbumVH(v);
    }

    @Override
    public void onBindViewHolder(AlbumVH holder, int position) {

        HashMap<String, String> media = mediaArrayList.get(position);

        String path = media.get("thumb");
        // A value beginning with "http" is loaded as a URL, any other non-blank value such as a
        // storage path is loaded as a local File, and a blank one shows the bundled placeholder,
        // which also covers loading and errors.
        if (path.trim().length() > 0) {
            if (path.startsWith("http")) {
                Picasso.with(c).load(path).placeholder(R.drawable.test).error(R.drawable.test).into(holder.album_thumb);
            } else {
                Picasso.with(c).load(new File(path)).placeholder(R.drawable.test).error(R.drawable.test).into(holder.album_thumb);
            }
        } else {
            Picasso.with(c).load(R.drawable.test).into(holder.album_thumb);
        }

        final String al = media.get("album");
        String it = media.get("no_items");
        Integer.parseInt(media.get("id"));

        ColorGenerator gen = ColorGenerator.MATERIAL;
        // The badge color is taken from the material generator keyed on the album name, and the
        // round drawable draws the no_items text in bold white with the choco font.
        int color = gen.getColor(al);
        TextDrawable drawable = TextDrawable.builder().beginConfig().bold().textColor(Color.WHITE).useFont(choco).endConfig().buildRound(it, color);

        holder.album_title.setText(al);
        holder.no_items.setImageDrawable(drawable);
        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the album extra carries a value; artist and genre are sent as empty
                // strings.
                Intent i = new Intent(c, GroupDetail.class);
                i.putExtra("album", al);
                i.putExtra("artist", "");
                i.putExtra("genre", "");
                c.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mediaArrayList != null ? mediaArrayList.size() : 0;
    }

    /**
     * Non-static inner class so its constructor can read the adapter's context c for typefaces,
     * which the adapter constructor has already set.
     */
    public class AlbumVH extends RecyclerView.ViewHolder {

        CardView cv;
        ImageView album_thumb;
        TextView album_title;
        ImageView no_items;
        TextView thumbnail_spath;
        TextView date_added;
        TextView thumbnail_apath;
        TextView app_path;
        TextView server_url;
        TextView artist;
        TextView genre;
        TextView title;

        public AlbumVH(View v) {
            super(v);

            no_items = (ImageView) v.findViewById(R.id.no_items);
            album_thumb = (ImageView) v.findViewById(R.id.imagethumb);
            album_title = (TextView) v.findViewById(R.id.title_h_v);

            title = (TextView) v.findViewById(R.id.title_h);

            cv = (CardView) v.findViewById(R.id.stagered_cv);

            // The header label and badge visibility are fixed once when the holder is built, since
            // every album row shows them the same way.
            title.setText("Album:");
            no_items.setVisibility(View.VISIBLE);

            album_title.setTypeface(new ServerUtils().tLight(c));
            title.setTypeface(new ServerUtils().tReg(c));
        }
    }
}
