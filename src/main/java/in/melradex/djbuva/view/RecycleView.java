package in.melradex.djbuva.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView that the all-songs layout holds.
 */
public class RecycleView extends RecyclerView {

    public RecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
