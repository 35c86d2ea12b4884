/*
 * Records the down point in onInterceptTouchEvent. On an up that stayed within touch slop, it
 * finds the row under the finger and walks the row's view tree with viewAt. Returning false keeps
 * the list and its other touch listeners receiving every event.
 */
package in.melradex.djbuva.view.swipe;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Reports a tap on a list row: the innermost visible view under the finger (such as a swiped
 * row's txt_delete or txt_undo) and the row's adapter position. The touch itself goes on to the
 * list as usual.
 */
public class SwipeableItemClickListener implements RecyclerView.OnItemTouchListener {

    private final OnItemClickListener mListener;
    private final int mSlop;
    private float mDownX, mDownY;

    public SwipeableItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(e.getX() - mDownX) < mSlop && Math.abs(e.getY() - mDownY) < mSlop) {
            View row = rv.findChildViewUnder(e.getX(), e.getY());
            if (row != null) {
                // viewAt takes coordinates relative to the row.
                View tapped = viewAt(row, e.getX() - row.getLeft(), e.getY() - row.getTop());
                mListener.onItemClick(tapped, rv.getChildAdapterPosition(row));
            }
        }
        return false;
    }

    /**
     * Searches children from last to first, so the topmost drawn child comes first, and skips
     * invisible ones. getHitRect follows translation, so swiped content moved 900 pixels aside no
     * longer covers x 100, and the tap falls to the views behind it. Each recursive call subtracts
     * the child's offset and translation.
     */
    private static View viewAt(View view, float x, float y) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            Rect rect = new Rect();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                child.getHitRect(rect);
                if (child.getVisibility() == View.VISIBLE && rect.contains((int) x, (int) y)) {
                    return viewAt(child, x - child.getLeft() - child.getTranslationX(), y - child.getTop() - child.getTranslationY());
                }
            }
        }
        // Reached for a leaf, or when no visible child lies under the point.
        return view;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
