// Stand-in for the CardStackView library's CardStackView (not the real library): a RecyclerView that
// passes horizontal drags to its CardStackLayoutManager, which swipes or puts back the top card.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

public class CardStackView extends RecyclerView {
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public CardStackView(Context context) {
        this(context, null);
    }

    public CardStackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        track(e);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        return true;
    }

    /**
     * Only horizontal movement is tracked, so the card never follows a vertical drag, unlike the
     * library, where a dragged card moves on both axes when vertical scrolling is enabled.
     */
    private void track(MotionEvent e) {
        if (!(getLayoutManager() instanceof CardStackLayoutManager)) return;
        CardStackLayoutManager manager = (CardStackLayoutManager) getLayoutManager();
        float dx = e.getX() - downX;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop && manager.canDrag()) dragging = true;
                if (dragging) manager.drag(dx);
                break;
            case MotionEvent.ACTION_UP:
                if ((dragging || Math.abs(dx) > touchSlop) && manager.canDrag()) manager.release(dx);
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) manager.release(0);
                dragging = false;
                break;
        }
    }
}
