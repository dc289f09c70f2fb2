// Stand-in for the image slider library's slider view (stubs/slider).
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

/**
 * Stand-in for the image slider library's slider view. It shows one page of its adapter at a time,
 * moves to the next or previous page on a horizontal swipe (past the last page it goes round to the
 * first, and back from the first to the last), and tells the page listener the page's real index,
 * 0..getCount()-1. Indicator colours, animations and the auto cycle settings are only kept: there is
 * no indicator drawing, no animation and no auto cycling.
 */
public class SliderView extends FrameLayout {

    public static final int AUTO_CYCLE_DIRECTION_BACK_AND_FORTH = 2;

    /**
     * Told the real index of the page each time the shown page changes, and on every
     * setCurrentPagePosition call.
     */
    public interface OnSliderPageListener {
        void onSliderPageChanged(int position);
    }

    private SliderViewAdapter<SliderViewAdapter.ViewHolder> adapter = null;
    private SliderViewAdapter.ViewHolder viewHolder = null;
    private OnSliderPageListener pageListener = null;
    /* The index of the page shown, -1 while the adapter has no page. */
    private int currentPosition = -1;

    private IndicatorAnimationType indicatorAnimation = null;
    private SliderAnimations sliderTransformAnimation = null;
    private int autoCycleDirection = 0;
    private int indicatorSelectedColor = 0;
    private int indicatorUnselectedColor = 0;
    private boolean autoCycle = false;

    private final int touchSlop;
    private float downX = 0;
    private float downY = 0;
    private boolean swipeTracking = false;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @SuppressWarnings("unchecked")
    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.setDataSetObserver(null);
        }
        if (viewHolder != null) {
            removeView(viewHolder.itemView);
            viewHolder = null;
        }
        // The holders this adapter binds are the ones it created, so the cast holds.
        this.adapter = (SliderViewAdapter<SliderViewAdapter.ViewHolder>) adapter;
        this.currentPosition = -1;
        if (adapter != null) {
            adapter.setDataSetObserver(new Runnable() {
                @Override
                public void run() {
                    onDataSetChanged();
                }
            });
        }
        onDataSetChanged();
    }

    public void setCurrentPageListener(OnSliderPageListener listener) {
        this.pageListener = listener;
    }

    /**
     * Shows the page at position and tells the listener, also when that page is already shown. A
     * position outside 0..getCount()-1 is ignored.
     */
    public void setCurrentPagePosition(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        showPage(position);
        notifyPageChanged();
    }

    public int getCurrentPagePosition() {
        return currentPosition < 0 ? 0 : currentPosition;
    }

    public void setIndicatorAnimation(IndicatorAnimationType animation) {
        this.indicatorAnimation = animation;
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        this.sliderTransformAnimation = animation;
    }

    public void setAutoCycleDirection(int direction) {
        this.autoCycleDirection = direction;
    }

    public void setIndicatorSelectedColor(int color) {
        this.indicatorSelectedColor = color;
    }

    public void setIndicatorUnselectedColor(int color) {
        this.indicatorUnselectedColor = color;
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    /* Binds the page again after the adapter's data changed; keeps the index unless it is now out of range. */
    private void onDataSetChanged() {
        int count = getCount();
        int oldPosition = currentPosition;
        int newPosition;
        if (count == 0) {
            newPosition = -1;
        } else if (currentPosition < 0) {
            newPosition = 0;
        } else {
            newPosition = Math.min(currentPosition, count - 1);
        }
        showPage(newPosition);
        if (newPosition != oldPosition && newPosition >= 0) {
            notifyPageChanged();
        }
    }

    private void showPage(int position) {
        currentPosition = position;
        if (position < 0) {
            if (viewHolder != null) {
                viewHolder.itemView.setVisibility(View.INVISIBLE);
            }
            return;
        }
        if (viewHolder == null) {
            viewHolder = adapter.onCreateViewHolder(this);
            addView(viewHolder.itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        viewHolder.itemView.setVisibility(View.VISIBLE);
        adapter.onBindViewHolder(viewHolder, position);
    }

    private void notifyPageChanged() {
        if (pageListener != null && currentPosition >= 0) {
            pageListener.onSliderPageChanged(currentPosition);
        }
    }

    /* Moves one page left (-1) or right (+1), going round at either end. */
    private void movePage(int step) {
        int count = getCount();
        if (count < 2) {
            return;
        }
        showPage((currentPosition + step + count) % count);
        notifyPageChanged();
    }

    /* Returns true when the finger's way from the down point is a horizontal swipe, and moves the page. */
    private boolean finishSwipe(MotionEvent event) {
        swipeTracking = false;
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        movePage(dx < 0 ? 1 : -1);
        return true;
    }

    /**
     * Takes the touch from the page as soon as the finger moves sideways, so a clickable page does
     * not keep a swipe for itself.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swipeTracking = true;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                return swipeTracking && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY);
            case MotionEvent.ACTION_UP:
                // An up with no move in between: the swipe is decided here.
                return swipeTracking && finishSwipe(event);
            case MotionEvent.ACTION_CANCEL:
                swipeTracking = false;
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swipeTracking = true;
                return true;
            case MotionEvent.ACTION_UP:
                if (swipeTracking) {
                    finishSwipe(event);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                swipeTracking = false;
                return true;
            default:
                return swipeTracking;
        }
    }
}
