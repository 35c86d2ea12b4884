/*
 * Callbacks an adapter implements so item moves and dismissals reach it.
 */
package in.melradex.djbuva.view.helper;

public interface ItemTouchHelperAdapter {

    public boolean onItemMove(int fromPosition, int toPosition);

    public void onItemDismiss(int position);
}
