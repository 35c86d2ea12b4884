/*
 * Describes what swipe code needs from a list: children and their positions, width, screen
 * location, touch forwarding and blocking parent intercepts.
 */
package in.melradex.djbuva.view.swipe.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

public interface ViewAdapter {

    int getChildCount();

    View getChildAt(int index);

    Context getContext();

    int getWidth();

    int getChildPosition( View v );

    void requestDisallowInterceptTouchEvent(boolean b);

    void onTouchEvent(MotionEvent event);

    void getLocationOnScreen(int[] location);

    /**
     * Wraps the given scroll listener and returns Object, leaving the concrete listener type to
     * the implementation.
     */
    Object makeScrollListener(AbsListView.OnScrollListener scrollListener);
}
