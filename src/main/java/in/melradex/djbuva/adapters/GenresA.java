/*
 * Shows genre entries, each a HashMap with "genre", "thumb" and "no_items" keys, as cards with a
 * thumbnail, a round badge holding the item count, and a click that opens GroupDetail for that
 * genre. onCreateViewHolder loads the choco font and inflates the row. onBindViewHolder then fills
 * the holder from the map and draws the badge with that font, so the font is always loaded before
 * the first bind.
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
import in.melradex.djbuva.view.textdrawable.TextDrawable;
import in.melradex.djbuva.view.textdrawable.util.ColorGenerator;

import java.util.ArrayList;
import java.util.HashMap;

public class GenresA extends RecyclerView.Adapter<GenresA.GenresVH> {

    /**
     * Each map must hold "thumb" as a non-null string, because bind calls trim() on it; "genre"
     * and "no_items" feed the title, badge color and badge text.
     */
    ArrayList<HashMap<String, String>> medias;
    Context c;

    public GenresA(Context c, ArrayList<HashMap<String, String>> medias) {
        this.c = c;
        this.medias = medias;
    }

    View v;
    ViewGroup parent;
    Typeface choco;

    @Override
    public GenresVH onCreateViewHolder(ViewGroup parent, int viewType) {

        this.parent = parent;

        // The font is read from assets again each time a holder is created and kept in choco for
        // the binds that follow.
        choco = Typeface.createFromAsset(c.getAssets(), "fonts/choco.ttf");
        LayoutInflater inflate = LayoutInflater.from(this.parent.getContext());
        v = inflate.inflate(R.layout.stagered_view_row, this.parent, false);

        return new GenresVH(v);
    }

    @Override
    public void onBindViewHolder(GenresVH holder, int position) {

        final HashMap<String, String> media = medias.get(position);

        // Marking the holder non-recyclable makes RecyclerView drop it once it scrolls away, so
        // rows are not reused for other genres.
        holder.setIsRecyclable(false);
        holder.titlev.setText(media.get("genre"));
        String s = media.get("thumb");
        // A thumb of only spaces counts as empty, so the test drawable is shown without a network
        // load.
        if (s.trim().length() > 0 && s != "")
            Picasso.with(c)
                    .load(s)
                    .placeholder(R.drawable.test)
                    .error(R.drawable.test)
                    .into(holder.thumb);
        else
            Picasso.with(c).load(R.drawable.test).into(holder.thumb);


        // The badge color is chosen by the MATERIAL ColorGenerator from the genre text.
        ColorGenerator gen = ColorGenerator.MATERIAL;
        int color = gen.getColor(media.get("genre"));

        // Builds a round badge showing the "no_items" text in bold white choco on that color.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .bold()
                .textColor(Color.WHITE)
                .useFont(choco)
                .endConfig()
                .buildRound(media.get("no_items"), color);

        holder.no_items.setImageDrawable(drawable);

        holder.cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the genre extra is filled, so GroupDetail filters by genre alone.
                Intent i = new Intent(c, GroupDetail.class);
                i.putExtra("album", "");
                i.putExtra("artist", "");
                i.putExtra("genre", media.get("genre"));
                c.startActivity(i);
            }
        });

    }

    @Override
    public int getItemCount() {
        return (medias != null) ? medias.size() : 0;
    }

    /**
     * Holder for stagered_view_row: the header label is set to "Genres:" and the count badge made
     * visible once here, leaving bind to set only the values that change per genre.
     */
    public class GenresVH extends RecyclerView.ViewHolder {

        TextView title, titlev;
        ImageView thumb, no_items;
        CardView cv;

        public GenresVH(View v) {
            super(v);
            thumb = (ImageView) v.findViewById(R.id.imagethumb);
            no_items = (ImageView) v.findViewById(R.id.no_items);
            titlev = (TextView) v.findViewById(R.id.title_h_v);
            title = (TextView) v.findViewById(R.id.title_h);
            cv = (CardView) v.findViewById(R.id.stagered_cv);
            title.setText("Genres:");
            no_items.setVisibility(View.VISIBLE);
        }
    }

}
