/*
 * Attached to a RecyclerView, it passes every intercepted event to a GestureDetector and never
 * consumes one, so scrolling and the rows' own clicks keep working. A tap is reported from
 * onInterceptTouchEvent itself, while a long press comes later from the detector's callback, which
 * finds the row through the list saved on the last intercepted event.
 */
package com.garmelin.sayedaty.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on a list's rows with the row's position.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongPress(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;
    /**
     * Set on each intercepted event and null before the first one, which the long-press callback
     * checks.
     */
    private RecyclerView recyclerView;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the lift of a tap as handled, which
                // onInterceptTouchEvent takes as a click.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView == null ? null : recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    // Unlike a click, a long press passes the position on even when it is
                    // NO_POSITION.
                    listener.onItemLongPress(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        recyclerView = view;
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(child);
            // A row being removed or not yet bound has NO_POSITION and is skipped.
            if (position != RecyclerView.NO_POSITION) listener.onItemClick(child, position);
        }
        // Returning false leaves every event to the list and its rows.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
