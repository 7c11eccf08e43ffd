// Stand-in for the CardStackView library's CardStackLayoutManager (not the real library): lays out the
// card at the top position over up to visibleCount - 1 cards beneath, and swipes the top card away
// when CardStackView reports a long enough horizontal drag.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private final CardStackListener listener;
    private int topPosition = 0;
    private int appearedPosition = -1;
    private int visibleCount = 3;
    private float scaleInterval = 0.95f;
    private float swipeThreshold = 0.3f;
    private float maxDegree = 20.0f;
    private List<Direction> directions = Direction.HORIZONTAL;
    private boolean canScrollHorizontal = true;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int count = state.getItemCount();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Cards beneath are added first so the top card is drawn over them; scrap left over is recycled.
        for (int i = Math.min(topPosition + visibleCount, count) - 1; i >= topPosition; i--) {
            View card = recycler.getViewForPosition(i);
            addView(card);
            card.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            layoutDecorated(card, getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
            float scale = (float) Math.pow(scaleInterval, i - topPosition);
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationX(0);
            card.setRotation(0);
        }
        View top = findViewByPosition(topPosition);
        if (top != null && appearedPosition != topPosition && !state.isPreLayout()) {
            appearedPosition = topPosition;
            listener.onCardAppeared(top, topPosition);
        }
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        // Past the last card, new data starts the stack again from the first card.
        if (topPosition >= getItemCount()) topPosition = 0;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) return;
        topPosition = position;
        requestLayout();
    }

    boolean canDrag() {
        return canScrollHorizontal && topPosition < getItemCount();
    }

    void drag(float dx) {
        View top = findViewByPosition(topPosition);
        if (top == null || getWidth() == 0) return;
        float ratio = Math.min(1f, Math.abs(dx) / (getWidth() * swipeThreshold));
        top.setTranslationX(dx);
        top.setRotation(Math.signum(dx) * maxDegree * ratio);
        listener.onCardDragging(dx < 0 ? Direction.Left : Direction.Right, ratio);
    }

    void release(float dx) {
        View top = findViewByPosition(topPosition);
        if (top != null) {
            // The card snaps back at once, and a swipe moves straight to the next card with no
            // animation, unlike the library, which animates the card off screen or back into place
            // before these callbacks fire.
            top.setTranslationX(0);
            top.setRotation(0);
        }
        Direction direction = dx < 0 ? Direction.Left : Direction.Right;
        if (top != null && Math.abs(dx) > getWidth() * swipeThreshold && directions.contains(direction)) {
            listener.onCardDisappeared(top, topPosition);
            topPosition++;
            requestLayout();
            listener.onCardSwiped(direction);
        } else {
            listener.onCardCanceled();
        }
    }

    public int getTopPosition() {
        return topPosition;
    }

    // Setters below with empty bodies are accepted for the caller only: cards beneath are drawn
    // without an offset (StackFrom.None), cards are swiped by dragging, horizontally, with no overlays.
    public void setStackFrom(StackFrom stackFrom) {
    }

    public void setVisibleCount(int visibleCount) {
        // A count below 1 is raised to 1 here, whereas the library's setter throws
        // IllegalArgumentException for it.
        this.visibleCount = Math.max(1, visibleCount);
        requestLayout();
    }

    public void setTranslationInterval(float translationInterval) {
    }

    public void setScaleInterval(float scaleInterval) {
        this.scaleInterval = scaleInterval;
        requestLayout();
    }

    public void setSwipeThreshold(float swipeThreshold) {
        this.swipeThreshold = swipeThreshold;
    }

    public void setMaxDegree(float maxDegree) {
        this.maxDegree = maxDegree;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    public void setSwipeableMethod(SwipeableMethod swipeableMethod) {
    }

    public void setOverlayInterpolator(Interpolator overlayInterpolator) {
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
    }
}
