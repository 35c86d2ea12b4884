/*
 * Forwards each ViewAdapter call to the wrapped RecyclerView. SwipeToDismissTouchListener uses it
 * to find rows, read adapter positions, cancel the list's own touch handling and learn its scroll
 * state without depending on RecyclerView directly.
 */
package in.melradex.djbuva.view.swipe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

/**
 * The RecyclerView side of ViewAdapter, for SwipeToDismissTouchListener.
 */
public class RecyclerViewAdapter implements ViewAdapter {

    private final RecyclerView mRecyclerView;

    public RecyclerViewAdapter(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public int getChildCount() {
        return mRecyclerView.getChildCount();
    }

    @Override
    public View getChildAt(int index) {
        return mRecyclerView.getChildAt(index);
    }

    @Override
    public Context getContext() {
        return mRecyclerView.getContext();
    }

    @Override
    public int getWidth() {
        return mRecyclerView.getWidth();
    }

    @Override
    public int getChildPosition(View v) {
        // Returns the adapter position, or RecyclerView.NO_POSITION (-1) when the view has none;
        // the swipe listener ignores negative values.
        return mRecyclerView.getChildAdapterPosition(v);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean b) {
        mRecyclerView.requestDisallowInterceptTouchEvent(b);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        mRecyclerView.onTouchEvent(event);
    }

    @Override
    public void getLocationOnScreen(int[] location) {
        mRecyclerView.getLocationOnScreen(location);
    }

    /**
     * Tells the list listener when the user starts and stops dragging the list.
     */
    @Override
    public RecyclerView.OnScrollListener makeScrollListener(final AbsListView.OnScrollListener scrollListener) {
        // Maps DRAGGING to touch scroll, and both IDLE and SETTLING to idle. The view argument is
        // passed as null, which the swipe listener never reads. The returned listener must be
        // added to the RecyclerView to take effect.
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                scrollListener.onScrollStateChanged(null, newState == RecyclerView.SCROLL_STATE_DRAGGING
                        ? AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        : AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            }
        };
    }
}
