/*
 * A gesture detector decides whether the touch stream is a single tap, and only then is the row
 * under the finger reported. onInterceptTouchEvent always returns false, so the RecyclerView still
 * handles every event, and tap reports and normal scrolling work side by side.
 */
package com.jalnonia.autocutout.backgroundchanger.Effectdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on a row of a RecyclerView with the row's view and adapter position. Other
 * touches, such as scrolling, go on to the RecyclerView.
 */
public class BackgroundItemTouchListener implements RecyclerView.OnItemTouchListener {

    private final ItemClickCallback callback;
    private final GestureDetector gestureDetector;

    public BackgroundItemTouchListener(Context context, ItemClickCallback callback) {
        this.callback = callback;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes onTouchEvent return true for the up event that
                // completes a tap, which is the signal to report the row.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // The position is -1, RecyclerView.NO_POSITION, when the row's adapter position isn't
            // known.
            callback.onItemClick(child, rv.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface ItemClickCallback {
        void onItemClick(View view, int position);
    }
}
