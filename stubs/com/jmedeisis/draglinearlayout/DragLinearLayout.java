// Stand-in for DragLinearLayout: a vertical LinearLayout whose children are dragged by a handle and swapped with their neighbours.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onSwap(View firstView, int firstPosition, View secondView, int secondPosition);
    }

    OnViewSwapListener swapListener;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener listener) {
        swapListener = listener;
    }

    /** Adds child; dragging dragHandle moves it, and once its leading edge passes a neighbour's middle the two swap. */
    public void addDragView(final View child, View dragHandle) {
        addView(child);
        dragHandle.setOnTouchListener(new OnTouchListener() {
            float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        startY = event.getRawY();
                        requestDisallowInterceptTouchEvent(true);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float offset = event.getRawY() - startY;
                        int position = indexOfChild(child);
                        int other = offset > 0 ? position + 1 : position - 1;
                        View neighbour = getChildAt(other);
                        if (neighbour != null && Math.abs(offset) > neighbour.getHeight() / 2f) {
                            // The swap happens at once here, while the library animates the
                            // neighbour sliding into its new slot.
                            removeView(neighbour);
                            addView(neighbour, position);
                            // The child's slot moved by the neighbour's height.
                            startY += offset > 0 ? neighbour.getHeight() : -neighbour.getHeight();
                            offset = event.getRawY() - startY;
                            if (swapListener != null) swapListener.onSwap(child, position, neighbour, other);
                        }
                        child.setTranslationY(offset);
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The dragged child snaps back at once here; the library animates it
                        // settling into its slot.
                        child.setTranslationY(0);
                        return true;
                }
                return false;
            }
        });
    }

    public void removeDragView(View child) {
        removeView(child);
    }
}
