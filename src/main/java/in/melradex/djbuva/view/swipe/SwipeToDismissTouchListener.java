/*
 * Tracks one gesture at a time in mDownRow, mDownPosition, mDownX and mDownY, and at most one open
 * row in mPendingRow and mPendingPosition. ACTION_DOWN picks the row, ACTION_MOVE decides whether
 * the gesture is a sideways swipe and moves the row's content, and ACTION_UP either leaves the row
 * open or slides it back. The list is reached only through ViewAdapter. Scroll state reaches
 * mPaused through the listener from makeScrollListener, which the caller must install on the list.
 */
package in.melradex.djbuva.view.swipe;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import in.melradex.djbuva.R;
import in.melradex.djbuva.view.swipe.adapter.ViewAdapter;

/**
 * Swipes a list row sideways. A row swiped past a third of the list's width stays open and shows
 * its delete and undo views (txt_delete, txt_undo) until processPendingDismisses commits the
 * dismissal through DismissCallbacks.onDismiss or undoPendingDismiss restores the row. Touching
 * another row commits the pending one. The row layout is a frame that holds the delete and undo
 * views behind its content, which is its last child.
 */
public class SwipeToDismissTouchListener<T extends ViewAdapter> implements View.OnTouchListener {

    /**
     * canDismiss is asked at touch-down, and a false answer makes the gesture ignored; onDismiss
     * receives the adapter position saved when the row was left open.
     */
    public interface DismissCallbacks<T extends ViewAdapter> {
        boolean canDismiss(int position);

        void onDismiss(T view, int position);
    }

    private final T mList;
    private final DismissCallbacks<T> mCallbacks;
    /**
     * Platform touch slop in pixels; sideways travel must exceed it before a swipe starts.
     */
    private final int mSlop;
    private boolean mPaused, mSwiping;
    private float mDownX, mDownY;
    private ViewGroup mDownRow, mPendingRow;
    private int mDownPosition, mPendingPosition;

    public SwipeToDismissTouchListener(T list, DismissCallbacks<T> callbacks) {
        mList = list;
        mCallbacks = callbacks;
        mSlop = ViewConfiguration.get(list.getContext()).getScaledTouchSlop();
    }

    /**
     * No swipe starts while the list itself is being dragged.
     */
    public Object makeScrollListener() {
        return mList.makeScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // RecyclerViewAdapter reports only finger dragging as touch scroll, so a fling or
                // settle leaves swiping enabled.
                mPaused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownRow = mPaused ? null : rowAt(event.getX(), event.getY());
                // Touches on the open row are passed on so that its delete and undo views can be
                // tapped.
                if (mDownRow == null || mDownRow == mPendingRow) {
                    mDownRow = null;
                    return false;
                }
                // Touching any other row commits the open one and ignores the rest of this
                // gesture, so a new swipe needs a fresh touch.
                if (mPendingRow != null) {
                    processPendingDismisses();
                    mDownRow = null;
                    return false;
                }
                mDownPosition = mList.getChildPosition(mDownRow);
                // A negative position means the row has no adapter position, and such a row is
                // never swiped.
                if (mDownPosition < 0 || !mCallbacks.canDismiss(mDownPosition)) {
                    mDownRow = null;
                }
                mDownX = event.getX();
                mDownY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mDownRow == null) {
                    return false;
                }
                float dx = event.getX() - mDownX;
                // For example, with a slop of 16, dx 30 and dy 10 start a swipe, while dx 30 and
                // dy 40 do not, so the list can scroll vertically.
                if (!mSwiping && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                    mSwiping = true;
                    // The cancel copy makes the list drop its own tracking of this touch, which it
                    // would otherwise go on reading as a scroll or press.
                    mList.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    mList.onTouchEvent(cancel);
                    cancel.recycle();
                    behind(mDownRow).setVisibility(View.VISIBLE);
                }
                if (mSwiping) {
                    content(mDownRow).setTranslationX(dx);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean swiped = mSwiping;
                // Only a lifted finger that has travelled past a third of the width leaves the row
                // open; with a width of 900, more than 300 pixels are needed. A cancel always
                // closes the row.
                if (swiped && event.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(event.getX() - mDownX) > mList.getWidth() / 3) {
                    // Pushes the content fully off the side it moved toward; for example, dx -420
                    // on a width of 900 gives -900.
                    content(mDownRow).setTranslationX(Math.signum(event.getX() - mDownX) * mList.getWidth());
                    mPendingRow = mDownRow;
                    mPendingPosition = mDownPosition;
                } else if (swiped) {
                    close(mDownRow);
                }
                mDownRow = null;
                mSwiping = false;
                // The last event is consumed only when a swipe took place.
                return swiped;
        }
        return false;
    }

    /**
     * The row is closed before onDismiss so the view is back at rest when the data changes; the
     * position is saved before that.
     */
    public void processPendingDismisses() {
        if (mPendingRow != null) {
            int position = mPendingPosition;
            undoPendingDismiss();
            mCallbacks.onDismiss(mList, position);
        }
    }

    public void undoPendingDismiss() {
        if (mPendingRow != null) {
            close(mPendingRow);
            mPendingRow = null;
        }
    }

    /**
     * Hit rects are in the list's coordinates, the same space as the event coordinates this
     * listener's onTouch receives; every row must be a ViewGroup.
     */
    private ViewGroup rowAt(float x, float y) {
        Rect rect = new Rect();
        for (int i = 0; i < mList.getChildCount(); i++) {
            View child = mList.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains((int) x, (int) y)) {
                return (ViewGroup) child;
            }
        }
        return null;
    }

    /**
     * The last child is drawn on top, so it is the content that covers the delete and undo views.
     */
    private static View content(ViewGroup row) {
        return row.getChildAt(row.getChildCount() - 1);
    }

    /**
     * Returns the container of txt_delete, which every row must hold.
     */
    private static View behind(ViewGroup row) {
        return (View) row.findViewById(R.id.txt_delete).getParent();
    }

    private static void close(ViewGroup row) {
        content(row).setTranslationX(0);
        behind(row).setVisibility(View.GONE);
    }
}
