package com.pribenix.akrecordercontrol.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.pribenix.akrecordercontrol.R;
import com.pribenix.akrecordercontrol.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of items from a {@link WheelViewAdapter}. Dragging moves the items, a fling runs on, and
 * the wheel then settles on the nearest item. Changing listeners hear of every new current item
 * on the way; scrolling listeners hear when scrolling starts and, once, when the wheel settles.
 * Subclasses lay the items out along their axis.
 */
public abstract class AbstractWheel extends View {

    private static final int SETTLE_DURATION = 400;   // ms
    private static final int STEP_DELAY = 16;          // ms between animation steps

    protected WheelViewAdapter mViewAdapter = null;
    protected int mVisibleItems;
    protected int mCurrentItem = 0;
    /** Pixels the items are moved from their rest place; positive moves earlier items in. */
    protected int mScrollingOffset = 0;

    /** Item views kept for reuse, one per drawn slot. */
    private View[] mItemViews = new View[0];

    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final int mTouchSlop;
    private boolean mScrollingPerformed = false;
    private boolean mSettling = false;
    private boolean mNotifyChanges = true;
    private boolean mDragging = false;
    private float mLastTouchPosition;
    private int mLastScrollerPosition;

    private final Handler mAnimationHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            animationStep();
        }
    };

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onInvalidated() {
            invalidateItemsLayout(true);
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AbstractWheel);
        mVisibleItems = Math.max(1, a.getInt(R.styleable.AbstractWheel_visibleItems, 3));
        a.recycle();

        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                fling(getVelocity(velocityX, velocityY));
                return true;
            }
        });
    }

    /** Size of one item along the wheel's axis, in pixels. */
    protected abstract int getItemDimension();

    /** Position of the event along the wheel's axis. */
    protected abstract float getMotionEventPosition(MotionEvent event);

    /** Fling velocity along the wheel's axis. */
    protected abstract int getVelocity(float velocityX, float velocityY);

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (mViewAdapter != null) {
            mViewAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mViewAdapter = viewAdapter;
        if (mViewAdapter != null) {
            mViewAdapter.registerDataSetObserver(mDataObserver);
        }
        invalidateItemsLayout(true);
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public void removeScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.remove(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Makes the item current. Animated, the wheel scrolls there; otherwise it jumps. Changing
     * listeners are told only when notify is set. Indexes out of range are ignored.
     */
    public void setCurrentItem(int index, boolean animated, boolean notify) {
        if (index < 0 || index >= getItemsCount() || index == mCurrentItem) {
            return;
        }
        stopAnimation();
        if (animated) {
            mNotifyChanges = notify;
            startScrolling();
            settleBy((mCurrentItem - index) * getItemDimension() - mScrollingOffset);
        } else {
            int old = mCurrentItem;
            mCurrentItem = index;
            mScrollingOffset = 0;
            if (notify) {
                notifyChangingListeners(old, index);
            }
            invalidate();
        }
    }

    /**
     * True from the start of a drag or fling until the wheel has settled.
     */
    public boolean isScrollingPerformed() {
        return mScrollingPerformed;
    }

    /**
     * Redraws the items; clearCaches drops the kept item views so the adapter builds new ones.
     */
    public void invalidateItemsLayout(boolean clearCaches) {
        if (clearCaches) {
            mItemViews = new View[0];
        }
        invalidate();
    }

    /**
     * The view of the item at index, or an empty item out of range, reusing the one kept in slot.
     */
    protected View getItemView(int slot, int index) {
        if (slot >= mItemViews.length) {
            View[] views = new View[slot + 1];
            System.arraycopy(mItemViews, 0, views, 0, mItemViews.length);
            mItemViews = views;
        }
        View view = null;
        if (index >= 0 && index < getItemsCount()) {
            view = mViewAdapter.getItem(index, mItemViews[slot], null);
        }
        if (view == null) {
            view = mViewAdapter.getEmptyItem(mItemViews[slot], null);
        }
        // Item views have no parent; TextView needs layout params once it has laid out its text
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mItemViews[slot] = view;
        return view;
    }

    protected int getItemsCount() {
        return mViewAdapter != null ? mViewAdapter.getItemsCount() : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() <= 0) {
            return false;
        }

        final float position = getMotionEventPosition(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            stopAnimation();
            mNotifyChanges = true;
            mDragging = false;
            mLastTouchPosition = position;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && Math.abs(position - mLastTouchPosition) > mTouchSlop) {
                mDragging = true;
                startScrolling();
            }
            if (mDragging) {
                int delta = (int) (position - mLastTouchPosition);
                mLastTouchPosition += delta;
                doScroll(delta);
            }
            break;
        }

        // A fling starts here, on ACTION_UP
        mGestureDetector.onTouchEvent(event);

        final int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mScrollingPerformed && mScroller.isFinished()) {
            settle();
        }
        return true;
    }

    private void fling(int velocity) {
        stopAnimation();
        startScrolling();
        mSettling = false;
        mLastScrollerPosition = 0;
        mScroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
        mAnimationHandler.sendEmptyMessageDelayed(0, STEP_DELAY);
    }

    /**
     * Moves the items by delta pixels; the item nearest the rest place becomes current. The ends
     * stop the items.
     */
    private void doScroll(int delta) {
        final int itemDimension = getItemDimension();
        final int count = getItemsCount();
        if (itemDimension <= 0 || count <= 0) {
            return;
        }

        mScrollingOffset += delta;
        int item = mCurrentItem - Math.round((float) mScrollingOffset / itemDimension);
        item = Math.max(0, Math.min(count - 1, item));
        mScrollingOffset -= (mCurrentItem - item) * itemDimension;
        if ((item == 0 && mScrollingOffset > 0) || (item == count - 1 && mScrollingOffset < 0)) {
            mScrollingOffset = 0;
            mScroller.forceFinished(true);
        }

        if (item != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = item;
            if (mNotifyChanges) {
                notifyChangingListeners(old, item);
            }
        }
        invalidate();
    }

    private void animationStep() {
        mScroller.computeScrollOffset();
        int position = mScroller.getCurrY();
        int delta = position - mLastScrollerPosition;
        mLastScrollerPosition = position;
        if (delta != 0) {
            doScroll(delta);
        }

        if (!mScroller.isFinished()) {
            mAnimationHandler.sendEmptyMessageDelayed(0, STEP_DELAY);
        } else if (!mSettling) {
            settle();
        } else {
            finishScrolling();
        }
    }

    /**
     * Scrolls the rest of the way onto the current item, then finishes.
     */
    private void settle() {
        if (mScrollingOffset != 0) {
            settleBy(-mScrollingOffset);
        } else {
            finishScrolling();
        }
    }

    private void settleBy(int distance) {
        mSettling = true;
        mLastScrollerPosition = 0;
        mScroller.startScroll(0, 0, 0, distance, SETTLE_DURATION);
        mAnimationHandler.sendEmptyMessageDelayed(0, STEP_DELAY);
    }

    private void stopAnimation() {
        mAnimationHandler.removeMessages(0);
        mScroller.forceFinished(true);
        mSettling = false;
    }

    private void startScrolling() {
        if (!mScrollingPerformed) {
            mScrollingPerformed = true;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                listener.onScrollingStarted(this);
            }
        }
    }

    private void finishScrolling() {
        mSettling = false;
        mNotifyChanges = true;
        if (mScrollingPerformed) {
            mScrollingPerformed = false;
            for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(mScrollingListeners)) {
                listener.onScrollingFinished(this);
            }
        }
        invalidate();
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }
}
