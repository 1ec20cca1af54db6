/*
 * Extends the inherited level meter with three text layers drawn over it: a title on the left, a
 * peak-hold readout on the right, and a row of decibel scale labels along the top. initAttributes
 * styles each layer from XML attributes. Each layer's size is measured lazily from its Paint and
 * reserved by adding it to the left, right or top padding. onDraw first lets the superclass draw.
 * It then centers the title and readout on the inherited mCenterY, and places each scale label at
 * the x position the superclass computes for its amplitude.
 */
package com.pribenix.akrecordercontrol.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.pribenix.akrecordercontrol.R;

import java.util.Locale;

public class LevelMeter extends SimpleLevelMeter {
    /**
     * These defaults are in scaled pixels, and initAttributes converts them with the display
     * metrics, so they follow the user's font scale.
     */
    protected final int DEFAULT_TITLE_TEXT_SIZE = 12;
    protected final int DEFAULT_PEAK_HOLD_LABEL_TEXT_SIZE = 12;
    protected final int DEFAULT_INDICATOR_TEXT_SIZE = 9;
    protected final int DEFAULT_TEXT_COLOR = Color.WHITE;
    protected final int DEFAULT_12DB_COLOR = 0xffe80c26;
    /**
     * Sample string used to size the readout column and the scale row, so layout sizes come from
     * it rather than from the text actually drawn.
     */
    protected final String DEFAULT_VALUE_TEXT = "-100.0";

    /**
     * Amplitudes at which scale labels are drawn; onDraw turns each into an x position and a
     * whole-number decibel label.
     */
    protected final double[] INDICATOR_AMPLITUDE = {
            32.768, 327.68, 3276.8, 8192.0, 16384.0, 32768.0,
    };

    protected String mTitle;
    /**
     * A fixed title column width in pixels; zero or less means the measured title width is used
     * instead.
     */
    protected int mTitleWidth;
    protected int mTitleTextSize;
    protected ColorStateList mTitleTextColor;
    protected Paint mTitlePaint;
    /**
     * Title text bounds, measured on first need and then reused for both the width and the height.
     */
    protected Rect mTitleBounds;

    protected boolean mShowValue;
    /**
     * A fixed readout width in pixels; zero or less means the sample text width is used.
     */
    protected int mValueWidth;
    protected int mValueTextSize;
    protected ColorStateList mValueTextColor;
    protected Paint mValuePaint;
    protected Rect mValueBounds;

    protected boolean mShowIndicator;
    /**
     * A fixed scale row height in pixels; zero or less means the sample text height is used.
     */
    protected int mIndicatorHeight;
    protected int mIndicatorTextSize;
    protected ColorStateList mIndicatorTextColor;
    protected ColorStateList mIndicator12dBColor;
    protected Paint mIndicatorPaint;
    protected Rect mIndicatorBounds = new Rect();
    /**
     * Scratch bounds reused for every label in onDraw, which avoids an allocation per label per
     * frame.
     */
    private final Rect mIndicatorLabelBounds = new Rect();

    public LevelMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LevelMeter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initAttributes(AttributeSet attrs, int defStyle) {
        // Superclass attributes are read first; then the LevelMeter styleable is read, with
        // defStyle as the default style.
        super.initAttributes(attrs, defStyle);

        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.LevelMeter, defStyle, 0);
        final Resources r = getResources();

        final DisplayMetrics metrics = r.getDisplayMetrics();
        // Conversion from sp truncates to whole pixels; for example, 12 sp at a scale factor of
        // 2.0 gives 24.
        final int defaultTitleTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                DEFAULT_TITLE_TEXT_SIZE, metrics);
        final int defaultValueTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                DEFAULT_PEAK_HOLD_LABEL_TEXT_SIZE, metrics);
        final int defaultIndicatorTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                DEFAULT_INDICATOR_TEXT_SIZE, metrics);
        final ColorStateList defaultTextColor = ColorStateList.valueOf(DEFAULT_TEXT_COLOR);
        final ColorStateList default12dBColor = ColorStateList.valueOf(DEFAULT_12DB_COLOR);

        mTitle = a.getString(R.styleable.LevelMeter_title);
        // getDimensionPixelOffset truncates, while getDimensionPixelSize rounds and keeps a
        // nonzero size at one pixel or more.
        mTitleWidth = a.getDimensionPixelOffset(R.styleable.LevelMeter_titleWidth, 0);
        mTitleTextSize = a.getDimensionPixelSize(R.styleable.LevelMeter_titleTextSize, defaultTitleTextSize);
        // An unset color attribute yields null, so each color falls back to a single-color default
        // list.
        mTitleTextColor = a.getColorStateList(R.styleable.LevelMeter_titleTextColor);
        if (mTitleTextColor == null) {
            mTitleTextColor = defaultTextColor;
        }

        // The readout and the scale row are both shown unless the attributes turn them off.
        mShowValue = a.getBoolean(R.styleable.LevelMeter_showValue, true);
        mValueWidth = a.getDimensionPixelOffset(R.styleable.LevelMeter_valueWidth, 0);
        mValueTextSize = a.getDimensionPixelSize(R.styleable.LevelMeter_valueTextSize, defaultValueTextSize);
        mValueTextColor = a.getColorStateList(R.styleable.LevelMeter_valueTextColor);
        if (mValueTextColor == null) {
            mValueTextColor = defaultTextColor;
        }

        mShowIndicator = a.getBoolean(R.styleable.LevelMeter_showIndicator, true);
        mIndicatorHeight = a.getDimensionPixelOffset(R.styleable.LevelMeter_indicatorHeight, 0);
        mIndicatorTextSize = a.getDimensionPixelSize(R.styleable.LevelMeter_indicatorTextSize, defaultIndicatorTextSize);
        mIndicatorTextColor = a.getColorStateList(R.styleable.LevelMeter_indicatorTextColor);
        if (mIndicatorTextColor == null) {
            mIndicatorTextColor = defaultTextColor;
        }
        mIndicator12dBColor = a.getColorStateList(R.styleable.LevelMeter_indicator12dBColor);
        if (mIndicator12dBColor == null) {
            mIndicator12dBColor = default12dBColor;
        }

        // Recycled only after every value has been read; the TypedArray must not be used after
        // this.
        a.recycle();

        // Each paint takes only the default color of its ColorStateList, so view state changes
        // don't switch these colors.
        mTitlePaint = new Paint();
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setLinearText(true);
        mTitlePaint.setStyle(Paint.Style.FILL);
        // Left alignment makes drawing at x 0 in onDraw start the title at the view's left edge.
        mTitlePaint.setTextAlign(Paint.Align.LEFT);
        mTitlePaint.setTextSize(mTitleTextSize);
        mTitlePaint.setColor(mTitleTextColor.getDefaultColor());

        mValuePaint = new Paint();
        mValuePaint.setAntiAlias(true);
        mValuePaint.setLinearText(true);
        mValuePaint.setStyle(Paint.Style.FILL);
        // Right alignment lets onDraw anchor the readout at the view's right edge.
        mValuePaint.setTextAlign(Paint.Align.RIGHT);
        mValuePaint.setTextSize(mValueTextSize);
        mValuePaint.setColor(mValueTextColor.getDefaultColor());

        mIndicatorPaint = new Paint();
        mIndicatorPaint.setAntiAlias(true);
        mIndicatorPaint.setLinearText(true);
        mIndicatorPaint.setStyle(Paint.Style.FILL);
        mIndicatorPaint.setTextAlign(Paint.Align.LEFT);
        mIndicatorPaint.setTextSize(mIndicatorTextSize);
        mIndicatorPaint.setColor(mIndicatorTextColor.getDefaultColor());
    }

    /**
     * Null typefaces are ignored. Cached bounds are not remeasured, so a typeface set after the
     * first measurement leaves the reserved width and height unchanged.
     */
    public void setTitleTypeface(Typeface typeface) {
        if (mTitlePaint != null && typeface != null) {
            mTitlePaint.setTypeface(typeface);
        }
    }

    public void setValueTypeface(Typeface typeface) {
        if (mValuePaint != null && typeface != null) {
            mValuePaint.setTypeface(typeface);
        }
    }

    public void setIndicatorTypeface(Typeface typeface) {
        if (mIndicatorPaint != null && typeface != null) {
            mIndicatorPaint.setTypeface(typeface);
        }
    }

    /**
     * Returns 0 when there is no title. Otherwise it returns the fixed width if one is set, else
     * the measured width of the title text.
     */
    protected int getTitleWidth() {
        if ((mTitle == null) || (mTitle.isEmpty())) {
            return 0;
        }

        int width = 0;

        if (mTitleWidth > 0) {
            width = mTitleWidth;
        }
        else {
            if (mTitleBounds == null) {
                if (mTitlePaint != null) {
                    mTitleBounds = new Rect();
                    mTitlePaint.getTextBounds(mTitle, 0, mTitle.length(), mTitleBounds);
                }
            }
            if (mTitleBounds != null) {
                width = mTitleBounds.width();
            }
        }

        return width;
    }

    /**
     * The height comes from the measured title text even when a fixed title width is set.
     */
    protected int getTitleHeight() {
        if ((mTitle == null) || (mTitle.isEmpty())) {
            return 0;
        }

        int height = 0;

        if (mTitleBounds == null) {
            if (mTitlePaint != null) {
                mTitleBounds = new Rect();
                mTitlePaint.getTextBounds(mTitle, 0, mTitle.length(), mTitleBounds);
            }
        }
        if (mTitleBounds != null) {
            height = mTitleBounds.height();
        }

        return height;
    }

    protected int getValueWidth() {
        if (!mShowValue) return 0;

        int width = 0;

        if (mValueWidth > 0) {
            width = mValueWidth;
        }
        else {
            if (mValueBounds == null) {
                if (mValuePaint != null) {
                    mValueBounds = new Rect();
                    mValuePaint.getTextBounds(DEFAULT_VALUE_TEXT, 0, DEFAULT_VALUE_TEXT.length(), mValueBounds);
                }
            }
            if (mValueBounds != null) {
                width = mValueBounds.width();
            }
        }

        return width;
    }

    /**
     * The height comes from the sample text, so the readout's vertical position doesn't shift as
     * the digits change.
     */
    protected int getValueHeight() {
        if (!mShowValue) return 0;

        int height = 0;

        if (mValueBounds == null) {
            if (mValuePaint != null) {
                mValueBounds = new Rect();
                mValuePaint.getTextBounds(DEFAULT_VALUE_TEXT, 0, DEFAULT_VALUE_TEXT.length(), mValueBounds);
            }
        }
        if (mValueBounds != null) {
            height = mValueBounds.height();
        }

        return height;
    }

    /**
     * Returns 0 when the scale row is hidden. Otherwise it returns the fixed height if positive,
     * else the sample text height, measured once into mIndicatorBounds.
     */
    protected int getIndicatorHeight() {
        if (!mShowIndicator) return 0;

        int height = 0;

        if (mIndicatorHeight > 0) {
            height = mIndicatorHeight;
        }
        else {
            // mIndicatorBounds holds the bounds of DEFAULT_VALUE_TEXT; onDraw measures each label
            // into a separate Rect, so this height stays the same between draws.
            if (mIndicatorBounds.height() == 0) {
                if (mIndicatorPaint != null) {
                    mIndicatorPaint.getTextBounds(DEFAULT_VALUE_TEXT, 0, DEFAULT_VALUE_TEXT.length(), mIndicatorBounds);
                }
            }
            if (mIndicatorBounds != null) {
                height = mIndicatorBounds.height();
            }
        }

        return height;
    }

    /**
     * The three padding getters fold in the title, readout and scale row sizes, so any code that
     * reads the padding sees those areas as already taken.
     */
    @Override
    public int getPaddingLeft() {
        return super.getPaddingLeft() + getTitleWidth();
    }

    @Override
    public int getPaddingRight() {
        return super.getPaddingRight() + getValueWidth();
    }

    @Override
    public int getPaddingTop() {
        return super.getPaddingTop() + getIndicatorHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The height also serves as a visibility test, because it is 0 when there is no title.
        if (getTitleHeight() > 0) {
            // The baseline sits half the text height below mCenterY, which centers the measured
            // text box on it; for example, height 16 and mCenterY 40 give a baseline of 48.
            canvas.drawText(mTitle, 0, mCenterY + (getTitleHeight() >> 1), mTitlePaint);
        }

        if (getValueHeight() > 0) {
            String value;

            // A zero peak-hold amplitude shows a placeholder instead of being converted to
            // decibels.
            if (mPeakHoldAmplitude == 0) {
                value = "- -";
            } else {
                // Locale.US keeps a period as the decimal separator on every device; for example,
                // -6.02 is shown as -6.0.
                value = String.format(Locale.US, "%.1f", convertAmplitudeTodB(mPeakHoldAmplitude));
            }

            // The color is set on every draw because one Paint serves both the over-peak state and
            // the normal state.
            if (mOverPeakHold) {
                mValuePaint.setColor(mOverPeakColor.getDefaultColor());
            } else {
                mValuePaint.setColor(mValueTextColor.getDefaultColor());
            }

            // With right alignment, an x of getWidth() puts the text's right edge at the view's
            // right edge.
            canvas.drawText(value, getWidth(), mCenterY + (getValueHeight() >> 1), mValuePaint);
        }

        if (getIndicatorHeight() > 0) {
            // Labels are centered vertically within the top strip that getPaddingTop reserves.
            final int centerY = getIndicatorHeight() >> 1;

            for (double amplitude : INDICATOR_AMPLITUDE) {
                final double rms = convertAmplitudeToRms(amplitude);
                // The x from the inherited calculateStartX is used as the label's horizontal
                // center, and negative values are skipped.
                final int centerX = calculateStartX(rms);
                if (centerX < 0) continue;

                // The cast truncates toward zero, so for example -12.7 becomes -12; that is the
                // value matched for the highlight color below.
                final int decibel = (int) convertAmplitudeTodB(amplitude);
                final String text = String.valueOf(decibel);
                mIndicatorPaint.getTextBounds(text, 0, text.length(), mIndicatorLabelBounds);
                // The color is set for each label, so the highlight doesn't carry over to the next
                // label.
                if (decibel == -12) {
                    mIndicatorPaint.setColor(mIndicator12dBColor.getDefaultColor());
                }
                else {
                    mIndicatorPaint.setColor(mIndicatorTextColor.getDefaultColor());
                }
                // The paint is left-aligned, so subtracting half the label width centers the label
                // on centerX; for example, width 14 at centerX 100 starts at x 93.
                canvas.drawText(text,
                        centerX - (mIndicatorLabelBounds.width() >> 1),
                        centerY + (mIndicatorLabelBounds.height() >> 1),
                        mIndicatorPaint);
            }
        }
    }
}
