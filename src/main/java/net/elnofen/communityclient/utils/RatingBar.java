/*
 * Draws five stars in a row, each an empty star with a filled copy clipped to its share of
 * selectedNumber. starSize and onTouchEvent use the same star size and 4 dp gap, so the star a
 * touch picks matches the star drawn under the finger.
 */
package net.elnofen.communityclient.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars. Touch picks a whole number of stars (1 to 5) unless setUntouchable() was called;
 * setSelectedNumber also accepts fractions, drawn as a partly filled star.
 */
public class RatingBar extends View {
    private static final int STAR_COUNT = 5;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private double selectedNumber;
    private boolean touchable = true;

    public RatingBar(Context context) {
        this(context, null);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(Color.parseColor("#DDDDDD"));
        fullPaint.setColor(Color.parseColor("#FFB300"));
    }

    public void setSelectedNumber(int number) {
        setSelectedNumber((double) number);
    }

    public void setSelectedNumber(double number) {
        // Clamps into 0 to 5, e.g. 7 becomes 5 and -1 becomes 0. A fraction such as 3.6 is kept
        // and drawn as a partial fourth star.
        selectedNumber = Math.max(0, Math.min(STAR_COUNT, number));
        invalidate();
    }

    public int getSelectedNumber() {
        // Rounds half up, so a stored 3.5 reads back as 4 and 2.4 as 2.
        return (int) Math.round(selectedNumber);
    }

    public void setUntouchable() {
        touchable = false;
    }

    private float density() {
        return getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int star = (int) (20 * density());
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // An exact height makes the star as tall as the space inside the padding; otherwise
            // each star is 20 dp.
            star = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
        }
        int gap = (int) (4 * density());
        int width = getPaddingLeft() + getPaddingRight() + STAR_COUNT * star + (STAR_COUNT - 1) * gap;
        int height = getPaddingTop() + getPaddingBottom() + star;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    private float starSize() {
        float gap = 4 * density();
        // The star must fit both the width left after four gaps and the height. Example: width
        // 120, no padding and density 1 give (120 - 16) / 5 = 20.8 against height 20, so the size
        // is 20.
        float byWidth = (getWidth() - getPaddingLeft() - getPaddingRight() - (STAR_COUNT - 1) * gap) / STAR_COUNT;
        float byHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.max(0, Math.min(byWidth, byHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = starSize();
        float gap = 4 * density();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + gap);
            starPath(left, top, size);
            canvas.drawPath(path, emptyPaint);
            // Share of star i to fill, e.g. 3.6 gives 1, 1, 1, 0.6 and 0 for i = 0 to 4.
            double fill = Math.max(0, Math.min(1, selectedNumber - i));
            if (fill > 0) {
                canvas.save();
                // The clip limits the filled star to that share of its width, on top of the empty
                // star drawn beneath.
                canvas.clipRect(left, top, left + (float) (size * fill), top + size);
                canvas.drawPath(path, fullPaint);
                canvas.restore();
            }
        }
    }

    private void starPath(float left, float top, float size) {
        path.reset();
        float cx = left + size / 2;
        // Moved down by 5% of the size because the top point reaches the full outer radius above
        // the center, while the lower points stop short of it below.
        float cy = top + size / 2 + size * 0.05f;
        float outer = size / 2;
        float inner = outer * 0.4f;
        // Ten vertices at 36° steps starting straight up, alternating outer and inner radius, with
        // the inner radius 40% of the outer.
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float step = starSize() + 4 * density();
                // Each step is one star plus a gap, and ceil gives a 1-based star number, e.g.
                // step 24 and x 50 give ceil(2.08) = 3. Touches left of the first star or past the
                // last are clamped to 1 or 5, so a touch never clears the rating.
                int number = step <= 0 ? 0 : (int) Math.ceil((event.getX() - getPaddingLeft()) / step);
                setSelectedNumber(Math.max(1, Math.min(STAR_COUNT, number)));
                break;
            case MotionEvent.ACTION_UP:
                performClick();
                break;
        }
        // Consuming DOWN is what lets the later MOVE and UP events of the gesture arrive.
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
