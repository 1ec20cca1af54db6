/*
 * A RelativeLayout that slides up into view on show and slides down out of view on hide, using
 * animations loaded in every constructor. When an animation ends, it tells an optional delegate
 * whether it is now shown or hidden, judged by its visibility at that moment. It also offers
 * translation measured as a fraction of its own width or height. If it has no size yet, the
 * fraction is stored and then applied from a one-shot pre-draw listener.
 */
package com.pribenix.akrecordercontrol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.pribenix.akrecordercontrol.R;

public class AnimatingRelativeLayout extends RelativeLayout {

    protected Animation mInAnimation = null;
    protected Animation mOutAnimation = null;

    protected AnimatingRelativeLayoutDelegate mDelegate = null;

    protected float mXFraction = 0f;
    protected float mYFraction = 0f;

    protected ViewTreeObserver.OnPreDrawListener mPreDrawListener = null;

    public AnimatingRelativeLayout(Context context) {
        super(context);
        initAnimations();
    }

    public AnimatingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations();
    }

    public AnimatingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAnimations();
    }

    /**
     * Runs from each constructor, so both animations are set before any show or hide call. The
     * setters below can replace them later.
     */
    protected void initAnimations() {
        mInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        mOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
    }

    public void setDelegate(AnimatingRelativeLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Animates only when not VISIBLE, so calling it from INVISIBLE or GONE plays the in animation.
     */
    public void show() {
        if (isVisible() == false) {
            show(true);
        }
    }

    /**
     * Visibility changes right after the animation starts. By the time onAnimationEnd runs,
     * isVisible() already reports the new state and the delegate gets the matching callback.
     */
    public void show(boolean withAnimation) {
        if (withAnimation) {
            startAnimation(mInAnimation);
        }
        setVisibility(RelativeLayout.VISIBLE);
    }

    public void hide() {
        if (isVisible() == true) {
            hide(true);
        }
    }

    /**
     * GONE also drops the view from layout, unlike INVISIBLE. isVisible() treats both as hidden.
     */
    public void hide(boolean withAnimation) {
        if (withAnimation) {
            startAnimation(mOutAnimation);
        }
        setVisibility(RelativeLayout.GONE);
    }

    public boolean isVisible() {
        return (getVisibility() == RelativeLayout.VISIBLE);
    }

    public void setDefaultInAnimation(Animation inAnimation) {
        mInAnimation = inAnimation;
    }

    public void setDefaultOutAnimation(Animation outAnimation) {
        mOutAnimation = outAnimation;
    }

    /**
     * For example, a width of 400 and a fraction of -0.5 give translationX -200. At width 0,
     * before layout, only the fraction is stored, and it is applied on the next pre-draw pass.
     */
    public void setXFraction(float fraction) {
        mXFraction = fraction;

        if (getWidth() == 0) {
            addOnPreDrawListener();
        } else {
            float translationX = getWidth() * fraction;
            setTranslationX(translationX);
        }
    }

    public float getXFraction() {
        return mXFraction;
    }

    public void setYFraction(float fraction) {
        mYFraction = fraction;

        if (getHeight() == 0) {
            addOnPreDrawListener();
        } else {
            float translationY = getHeight() * fraction;
            setTranslationY(translationY);
        }
    }

    public float getYFraction() {
        return mYFraction;
    }

    /**
     * The listener removes itself and clears the field so a later call can register again. It then
     * reapplies both stored fractions, and if a size is still 0 that setter registers a fresh
     * listener.
     */
    protected void addOnPreDrawListener() {
        // Only one listener is added at a time.
        if (mPreDrawListener == null) {
            mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
                    mPreDrawListener = null;
                    setXFraction(mXFraction);
                    setYFraction(mYFraction);
                    return true;
                }
            };
            getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
        }
    }

    /**
     * Fires for any animation that ends on this view. The callback is picked from the visibility
     * at that moment, not from which animation ran.
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (mDelegate != null) {
            if (isVisible()) {
                mDelegate.onShowAnimationEnd();
            } else {
                mDelegate.onHideAnimationEnd();
            }
        }
    }

    public interface AnimatingRelativeLayoutDelegate {
        public void onShowAnimationEnd();
        public void onHideAnimationEnd();
    }

}
