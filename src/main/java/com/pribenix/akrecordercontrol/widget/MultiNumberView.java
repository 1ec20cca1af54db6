/*
 * Draws four consecutive integers, starting at mMinNumber, in a two-by-two grid split by a
 * horizontal and a vertical divider that cross at the view's center. On each size change,
 * recalculateLayout stores the top-left quadrant in mTextBounds and fills both divider rectangles.
 * onDraw then shifts that quadrant to each cell and centers a number in it. The direction
 * attribute chooses row-first or column-first numbering.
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
import android.view.View;

import com.pribenix.akrecordercontrol.R;

public class MultiNumberView extends View {
    /**
     * onDraw compares the direction attribute with these; any value other than HORIZONTAL gives
     * column-first order.
     */
    public final int HORIZONTAL = 0;
    public final int VERTICAL = 1;

    /**
     * These defaults are in dp, so unlike sp they don't follow the user's font scale.
     */
    protected final int DEFAULT_TEXT_SIZE = 12;
    protected final int DEFAULT_TEXT_COLOR = Color.BLACK;
    protected final int DEFAULT_DIVIDER_WIDTH = 1;
    protected final int DEFAULT_DIVIDER_PADDING = 4;
    protected final int DEFAULT_DIVIDER_COLOR = Color.BLACK;
    protected final int DEFAULT_MIN_NUMBER = 1;
    protected final int DEFAULT_DIRECTION = 0;

    protected int mTextSize;
    protected ColorStateList mTextColor;
    protected Paint mTextPaint = null;
    protected Rect mTextBounds = null;

    protected int mDividerWidth;
    protected int mDividerPadding;
    protected ColorStateList mDividerColor;
    protected Paint mDividerPaint = null;
    protected Rect mHorizontalDividerRect = null;
    protected Rect mVerticalDividerRect = null;

    protected int mMinNumber;
    protected int mDirection;
    /**
     * Cell count, matching the two-column grid used in onDraw.
     */
    private final int NUM_COUNT = 4;

    public MultiNumberView(Context context) {
        this(context, null);
    }

    public MultiNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiNumberView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attributes and paints are set up in the constructor, so they exist before the first size
        // change or draw.
        initAttributes(attrs, defStyle);
    }

    protected void initAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.MultiNumberView, defStyle, 0);
        final Resources r = getResources();

        final DisplayMetrics metrics = r.getDisplayMetrics();
        final int defaultTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_TEXT_SIZE, metrics);
        final int defaultDividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_DIVIDER_WIDTH, metrics);
        final int defaultDividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_DIVIDER_PADDING, metrics);
        final ColorStateList defaultTextColor = ColorStateList.valueOf(DEFAULT_TEXT_COLOR);
        final ColorStateList defaultDividerColor = ColorStateList.valueOf(DEFAULT_DIVIDER_COLOR);

        mTextSize = a.getDimensionPixelSize(R.styleable.MultiNumberView_textSize, defaultTextSize);
        mTextColor = a.getColorStateList(R.styleable.MultiNumberView_textColor);
        if (mTextColor == null) {
            mTextColor = defaultTextColor;
        }

        mDividerWidth = a.getDimensionPixelSize(R.styleable.MultiNumberView_dividerWidth, defaultDividerWidth);
        mDividerPadding = a.getDimensionPixelOffset(R.styleable.MultiNumberView_dividerPadding, defaultDividerPadding);
        mDividerColor = a.getColorStateList(R.styleable.MultiNumberView_dividerColor);
        if (mDividerColor == null) {
            mDividerColor = defaultDividerColor;
        }

        // First number shown; each following cell is one higher, so 5 gives 5 to 8.
        mMinNumber = a.getInt(R.styleable.MultiNumberView_minNumber, DEFAULT_MIN_NUMBER);
        mDirection = a.getInt(R.styleable.MultiNumberView_direction, DEFAULT_DIRECTION);

        a.recycle();

        // The layout rects start empty here and are only filled by recalculateLayout once the view
        // has a size.
        mTextBounds = new Rect();

        mTextPaint = new Paint();

        mTextPaint.setAntiAlias(true);
        mTextPaint.setLinearText(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        // Center alignment makes x in onDraw the horizontal center of the text.
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setColor(mTextColor.getDefaultColor());

        mHorizontalDividerRect = new Rect();
        mVerticalDividerRect = new Rect();

        mDividerPaint = new Paint();

        mDividerPaint.setAntiAlias(true);
        mDividerPaint.setStyle(Paint.Style.FILL);
        mDividerPaint.setColor(mDividerColor.getDefaultColor());
    }

    /**
     * The typeface is passed to the paint even when null, and no redraw is requested here.
     */
    public void setTypeface(Typeface typeface) {
        if (mTextPaint != null) {
            mTextPaint.setTypeface(typeface);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The layout depends only on width and height, so recomputing it here keeps the cells and
        // dividers matched to the view size.
        recalculateLayout();
    }

    protected void recalculateLayout() {
        final int width = getWidth();
        final int height = getHeight();

        // Until the view has a size, the previous rects are kept, and they are empty before the
        // first layout.
        if ((width <= 0) || (height <= 0)) return;

        final int centerX = width >> 1;
        final int centerY = height >> 1;

        // Each cell is half the view in each direction; for example, a 100 by 60 view gives 50 by
        // 30 cells, the first centered at 25,15.
        mTextBounds.set(0, 0, centerX, centerY);

        mHorizontalDividerRect.left = mDividerPadding;
        // The divider thickness is split around the center line; for example, a width of 3 at
        // centerY 30 gives top 29 and bottom 32.
        mHorizontalDividerRect.top = centerY - (mDividerWidth >> 1);
        mHorizontalDividerRect.right = width - mDividerPadding;
        mHorizontalDividerRect.bottom = mHorizontalDividerRect.top + mDividerWidth;

        mVerticalDividerRect.left = centerX - (mDividerWidth >> 1);
        mVerticalDividerRect.top = mDividerPadding;
        mVerticalDividerRect.right = mVerticalDividerRect.left + mDividerWidth;
        mVerticalDividerRect.bottom = height - mDividerPadding;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawRect(mHorizontalDividerRect, mDividerPaint);
        canvas.drawRect(mVerticalDividerRect, mDividerPaint);

        // Two columns; with four numbers this makes two rows.
        final int col = 2;

        int x;
        int y;
        int offset;

        final int centerX = mTextBounds.centerX();
        final int centerY = mTextBounds.centerY();

        // Ascent is negative, so half of descent plus ascent is the shift that centers glyphs on
        // y; for example, ascent -11 and descent 3 give -4, which puts the baseline 4 pixels below
        // center.
        offset = (int) (mTextPaint.descent() + mTextPaint.ascent()) >> 1;

        for (int i = 0; i < NUM_COUNT; ++i) {
            // Row-first order with mMinNumber 1 reads 1 2 over 3 4, while column-first reads 1 3
            // over 2 4.
            if (mDirection == HORIZONTAL) {
                x = mTextBounds.width() * (i % col);
                y = mTextBounds.height() * (i / col);
            }
            else {
                x = mTextBounds.width() * (i / col);
                y = mTextBounds.height() * (i % col);
            }

            String text = String.valueOf(mMinNumber + i);
            canvas.drawText(text, x + centerX, y + centerY - offset, mTextPaint);
        }
    }
}
