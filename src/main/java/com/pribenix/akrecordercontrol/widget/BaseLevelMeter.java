/*
 * A horizontal level meter drawn as a row of dashes: lit dashes up to the peak value, dim dashes
 * for the rest, and a filled rectangle marking the peak hold. initAttributes reads sizes and
 * colours from XML attributes, with dp defaults, and builds the paints. onSizeChanged fixes the
 * pixel extent of the track. setPeakValue and setRange clamp values and rebuild the paths and
 * rectangle in recalculateLayout, and onDraw only paints what was precomputed. Every x position is
 * snapped down to whole dash spans (dash width plus gap), so lit dashes, dim dashes and the hold
 * marker fall on the same grid.
 */
package com.pribenix.akrecordercontrol.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.pribenix.akrecordercontrol.R;

public class BaseLevelMeter extends View {

    protected final int DEFAULT_LINE_WIDTH = 1;       // default value 1dp

    protected final int DEFAULT_LINE_HEIGHT = 4;      // default value 4dp
    protected final int DEFAULT_LINE_SPACE = 5;       // default value 5dp
    protected final int DEFAULT_LINE_COLOR = 0xFF646464;    // default value #FF646464

    protected final int DEFAULT_PEAK_LINE_COLOR = Color.WHITE;      // default value #FFFFFFFF

    protected final int DEFAULT_PEAK_HOLD_WIDTH = 2;      // default value 2dp
    protected final int DEFAULT_PEAK_HOLD_HEIGHT = 11;      // default value 11dp
    protected final int DEFAULT_PEAK_HOLD_COLOR = Color.WHITE;      // default value #FFFFFFFF

    protected final int DEFAULT_OVER_PEAK_COLOR = 0xFFE80C26;

    protected final float DEFAULT_MIN_VALUE = 0f;
    protected final float DEFAULT_MAX_VALUE = 100f;

    protected ColorStateList mBaseLineColor;

    protected int mBaseLineWidth;
    protected int mBaseLineHeight;
    protected int mBaseLineSpace;

    protected ColorStateList mPeakLineColor;

    protected int mPeakLineWidth;
    protected int mPeakLineHeight;

    protected ColorStateList mPeakHoldColor;

    protected int mPeakHoldWidth;
    protected int mPeakHoldHeight;

    protected ColorStateList mOverPeakColor;

    protected double mMinValue;
    protected double mMaxValue;

    /**
     * Max minus min. When it is zero or negative, recalculateLayout and calculateStartX return
     * without doing anything.
     */
    protected double mRange;

    protected Paint mBackgroundPaint = null;

    protected Paint mBaseLinePaint = null;
    protected Path mBaseLinePath = null;

    protected Paint mPeakLinePaint = null;
    protected Path mPeakLinePath = null;

    protected Paint mPeakHoldPaint = null;
    protected Rect mPeakHoldRect = null;

    protected double mPeakValue = 0d;
    protected double mPeakHold = 0d;
    protected boolean mOverPeak = false;
    protected boolean mOverPeakHold = false;

    /**
     * Distance from one dash start to the next. All x offsets are rounded down to multiples of it.
     */
    protected int mBaseLineSpanX;

    /**
     * Widest of the three marks. Half of it is reserved left of the first dash position, and the
     * rest on the right.
     */
    protected int mMaxLineWidth;

    /**
     * Centre of the first dash, and centre of the last whole dash that fits in the width.
     */
    protected int mStartX;
    protected int mEndX;
    /**
     * Vertical centre of the padded area, where every mark is centred.
     */
    protected int mCenterY;

    public BaseLevelMeter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    public BaseLevelMeter(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The TypedArray is recycled at the end, so all attribute reads must come before that.
     */
    protected void initAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BaseLevelMeter, defStyleAttr, 0);

        final Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        int defaultLineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_LINE_WIDTH, metrics);
        int defaultLineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_LINE_HEIGHT, metrics);
        int defaultLineSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_LINE_SPACE, metrics);
        int defaultPeakHoldWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PEAK_HOLD_WIDTH, metrics);
        int defaultPeakHoldHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PEAK_HOLD_HEIGHT, metrics);

        ColorStateList defaultLineColor = ColorStateList.valueOf(DEFAULT_LINE_COLOR);
        ColorStateList defaultPeakLineColor = ColorStateList.valueOf(DEFAULT_PEAK_LINE_COLOR);
        ColorStateList defaultPeakHoldColor = ColorStateList.valueOf(DEFAULT_PEAK_HOLD_COLOR);
        ColorStateList defaultOverPeakColor = ColorStateList.valueOf(DEFAULT_OVER_PEAK_COLOR);

        mBaseLineWidth = typedArray.getDimensionPixelSize(R.styleable.BaseLevelMeter_lmBaseLineWidth, defaultLineWidth);
        mBaseLineHeight = typedArray.getDimensionPixelSize(R.styleable.BaseLevelMeter_lmBaseLineHeight, defaultLineHeight);
        mBaseLineSpace = typedArray.getDimensionPixelSize(R.styleable.BaseLevelMeter_lmBaseLineSpace, defaultLineSpace);
        mBaseLineColor = typedArray.getColorStateList(R.styleable.BaseLevelMeter_lmBaseLineColor);

        if (mBaseLineColor == null) {
            mBaseLineColor = defaultLineColor;
        }

        // Peak line size falls back to the already resolved base line size, not to a dp constant,
        // so the base values must be read first.
        mPeakLineWidth = typedArray.getDimensionPixelSize(R.styleable.BaseLevelMeter_lmPeakLineWidth, mBaseLineWidth);
        mPeakLineHeight = typedArray.getDimensionPixelSize(R.styleable.BaseLevelMeter_lmPeakLineHeight, mBaseLineHeight);
        mPeakLineColor = typedArray.getColorStateList(R.styleable.BaseLevelMeter_lmPeakLineColor);

        if (mPeakLineColor == null) {
            mPeakLineColor = defaultPeakLineColor;
        }

        mPeakHoldWidth = typedArray.getDimensionPixelSize(R.styleable.BaseLevelMeter_lmPeakHoldWidth, defaultPeakHoldWidth);
        mPeakHoldHeight = typedArray.getDimensionPixelSize(R.styleable.BaseLevelMeter_lmPeakHoldHeight, defaultPeakHoldHeight);
        mPeakHoldColor = typedArray.getColorStateList(R.styleable.BaseLevelMeter_lmPeakHoldColor);

        if (mPeakHoldColor == null) {
            mPeakHoldColor = defaultPeakHoldColor;
        }

        mOverPeakColor = typedArray.getColorStateList(R.styleable.BaseLevelMeter_lmOverPeakColor);

        if (mOverPeakColor == null) {
            mOverPeakColor = defaultOverPeakColor;
        }

        mMinValue = typedArray.getFloat(R.styleable.BaseLevelMeter_lmMinValue, DEFAULT_MIN_VALUE);
        mMaxValue = typedArray.getFloat(R.styleable.BaseLevelMeter_lmMaxValue, DEFAULT_MAX_VALUE);

        mRange = mMaxValue - mMinValue;

        typedArray.recycle();

        // Derived after recycle from the resolved pixel sizes.
        mBaseLineSpanX = mBaseLineWidth + mBaseLineSpace;

        mMaxLineWidth = Math.max(Math.max(mBaseLineWidth, mPeakLineWidth), mPeakHoldWidth);

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(Color.BLACK);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        mBaseLinePath = new Path();

        mBaseLinePaint = new Paint();
        mBaseLinePaint.setAntiAlias(true);
        // Only the ColorStateList default colour is used, so state-specific colours have no
        // effect.
        mBaseLinePaint.setColor(mBaseLineColor.getDefaultColor());
        mBaseLinePaint.setStyle(Paint.Style.STROKE);
        mBaseLinePaint.setStrokeWidth(mBaseLineHeight);
        // The intervals mean "on for dash width, off for gap", and stroke width is the line
        // height. Each dash is therefore a width-by-height block. The peak paint uses the same
        // gap, so its dashes sit on the same spacing.
        mBaseLinePaint.setPathEffect(new DashPathEffect(new float[] { mBaseLineWidth, mBaseLineSpace }, 0));

        mPeakLinePath = new Path();

        mPeakLinePaint = new Paint();
        mPeakLinePaint.setAntiAlias(true);
        mPeakLinePaint.setStyle(Paint.Style.STROKE);
        mPeakLinePaint.setStrokeWidth(mPeakLineHeight);
        mPeakLinePaint.setPathEffect(new DashPathEffect(new float[] { mPeakLineWidth, mBaseLineSpace }, 0));

        mPeakHoldRect = new Rect();

        mPeakHoldPaint = new Paint();
        mPeakHoldPaint.setAntiAlias(true);
        mPeakHoldPaint.setStyle(Paint.Style.FILL);
        mPeakHoldPaint.setColor(mPeakHoldColor.getDefaultColor());
    }

    public void setRange(double minValue, double maxValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;

        mRange = mMaxValue - mMinValue;

        // Re-clamps the stored values into the new range and rebuilds the layout. A value already
        // clamped under the old range stays at its clamped value.
        setPeakValue(mPeakValue, mPeakHold, mOverPeak, mOverPeakHold);
    }

    public void setPeakValue(double peakValue, double peakHold, boolean overPeak, boolean overPeakHold) {
        // Clamped into [min, max]: with 0..100, 120 becomes 100 and -5 becomes 0. The over-peak
        // flags are stored as given, not derived from the values.
        mPeakValue = Math.min(Math.max(mMinValue, peakValue), mMaxValue);
        mPeakHold = Math.min(Math.max(mMinValue, peakHold), mMaxValue);
        mOverPeak = overPeak;
        mOverPeakHold = overPeakHold;

        recalculateLayout(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        mStartX = (mMaxLineWidth >> 1) + paddingLeft;
        // Example: w=200, no padding, mMaxLineWidth 2, span 6. mStartX = 1, and the 198 usable
        // pixels hold 33 spans, giving 198, so mEndX = 199. Leftover pixels from the integer
        // division are dropped on the right.
        mEndX = mStartX + (w - mMaxLineWidth - paddingLeft - paddingRight) / mBaseLineSpanX * mBaseLineSpanX;
        // Subtraction binds tighter than the shift, so the whole content height is halved before
        // paddingTop is added back.
        mCenterY = (h - paddingTop - paddingBottom >> 1) + paddingTop;

        // No invalidate is requested here, since a size change already leads to a redraw.
        recalculateLayout(false);
    }

    protected void recalculateLayout(boolean invalidate) {
        int width = getWidth();
        int height = getHeight();

        // Before the first layout the size is 0. Values from setPeakValue are kept and turned into
        // geometry once onSizeChanged runs.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (mRange <= 0d) {
            return;
        }

        // length of the peak line, snapped to whole line spans
        int peakWidth = (int) ((mEndX - mStartX) * (mPeakValue - mMinValue) / mRange) / mBaseLineSpanX * mBaseLineSpanX;

        // Continuing the example, value 50 of 0..100 gives 198*50/100 = 99, and 99/6*6 = 96. The
        // peak line starts half a peak dash left of mStartX, so its first dash centres there. Its
        // end covers the dash at mStartX+96.
        int peakLineStartX = mStartX - (mPeakLineWidth >> 1);
        int peakLineXEnd = mStartX + peakWidth + mPeakLineWidth - (mPeakLineWidth >> 1);

        mPeakLinePath.reset();
        mPeakLinePath.moveTo(peakLineStartX, mCenterY);
        mPeakLinePath.lineTo(peakLineXEnd, mCenterY);

        if (mOverPeak) {
            mPeakLinePaint.setColor(mOverPeakColor.getDefaultColor());
        } else {
            mPeakLinePaint.setColor(mPeakLineColor.getDefaultColor());
        }

        // Dim dashes begin one span after the last lit dash, so the two never overlap. When the
        // peak reaches mEndX the start passes the end, and the base path stays empty.
        int baseLineStartX = mStartX + peakWidth + mBaseLineSpanX - (mBaseLineWidth >> 1);
        int baseLineEndX = mEndX + mBaseLineWidth - (mBaseLineWidth >> 1);

        mBaseLinePath.reset();

        if (baseLineStartX < baseLineEndX) {
            mBaseLinePath.moveTo(baseLineStartX, mCenterY);
            mBaseLinePath.lineTo(baseLineEndX, mCenterY);
        }

        // Uses the same snapping as the peak width, so the hold marker centres on a dash position.
        int peakHoldStartX = mStartX + (int) ((mEndX - mStartX) * (mPeakHold - mMinValue) / mRange) / mBaseLineSpanX * mBaseLineSpanX;

        // The rectangle is centred on that position and mCenterY. With odd sizes, the extra pixel
        // goes right and bottom.
        mPeakHoldRect.set(
                peakHoldStartX - (mPeakHoldWidth >> 1),
                mCenterY - (mPeakHoldHeight >> 1),
                peakHoldStartX + mPeakHoldWidth - (mPeakHoldWidth >> 1),
                mCenterY + mPeakHoldHeight - (mPeakHoldHeight >> 1)
                );

        if (invalidate) {
            invalidate();
        }
    }

    /**
     * Returns -1 until there is a size and a positive range. The value is not clamped, so values
     * outside the range map beyond the track.
     */
    protected int calculateStartX(double value) {
        int width = getWidth();
        int height = getHeight();

        if (width <= 0 || height <= 0) {
            return -1;
        }
        if (mRange <= 0d) {
            return -1;
        }

        return  mStartX + (int) ((mEndX - mStartX) * (value - mMinValue) / mRange) / mBaseLineSpanX * mBaseLineSpanX;
    }

    /**
     * The hold rectangle is painted last, so it sits on top of both lines.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawPath(mBaseLinePath, mBaseLinePaint);
        canvas.drawPath(mPeakLinePath, mPeakLinePaint);

        canvas.drawRect(mPeakHoldRect, mPeakHoldPaint);
    }

}
