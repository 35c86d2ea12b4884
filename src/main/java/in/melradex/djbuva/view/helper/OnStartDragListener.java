package in.melradex.djbuva.view.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Listener for manual initiation of a drag.
 */
public interface OnStartDragListener {
    /**
     * Call with the holder whose drag should start now.
     */
    public void onStartDrag(RecyclerView.ViewHolder holder);
}
