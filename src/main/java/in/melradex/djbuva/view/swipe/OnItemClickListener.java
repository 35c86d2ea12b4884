/*
 * Callback receiving the clicked item's view and its position in the list.
 */
package in.melradex.djbuva.view.swipe;

import android.view.View;

public interface OnItemClickListener{
    void onItemClick(View view,int position);
}
