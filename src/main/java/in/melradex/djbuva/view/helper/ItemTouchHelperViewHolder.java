package in.melradex.djbuva.view.helper;

/**
 * Simple callback method used to notify an item that is selected or released.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the {@link android.support.v7.widget.helper.ItemTouchHelper} first registers an
     * item as being moved or swiped.
     * Implementations should update the item view to indicate it's active state.
     */
    public void onItemSelected();


    /**
     * Called when the {@link android.support.v7.widget.helper.ItemTouchHelper} has completed the
     * move or swipe, and the active item state should be cleared.
     */
    public void onItemClear();
}
