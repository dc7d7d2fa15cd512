/*
 * Draws a row of five-pointed stars and fills them to show a fractional rating. The measured size
 * comes from the star count, star size, spacing and padding, and onSizeChanged records the height
 * so onDraw can centre the row vertically. onDraw strokes every outline first, then fills whole
 * stars for the integer part of the rating and clips one more star to the fractional width.
 * Setters that change geometry request a new layout as well as a redraw; colour and stroke setters
 * only update the two Paint objects and redraw.
 */
package com.velmera.adx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class StarRatingView extends View {
    private Paint borderPaint;
    private Paint fillPaint;
    /**
     * Number of stars drawn; setRating clamps the rating to the range 0 to starCount.
     */
    private int starCount = 5;
    /**
     * Side of the square box each star is drawn in, in pixels; the star's outer radius is half of
     * it.
     */
    private int starSize;
    private int starSpacing;
    private float starBorderWidth;
    private int starFillColor;
    private int starBorderColor;
    private Path starPath;
    /**
     * This starting value is off the half-step grid that setRating enforces, so until setRating is
     * called four stars are full and the fifth is clipped to 80% of its width.
     */
    private float currentRating = 4.8f;
    /**
     * Read by onDraw to centre the row; zero until the first onSizeChanged.
     */
    private int viewHeight;

    public StarRatingView(Context context) {
        this(context, null);
    }

    public StarRatingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default values
        starSize = 48;
        starSpacing = 10;
        starBorderWidth = 2;
        starFillColor = Color.YELLOW;
        starBorderColor = Color.GRAY;

        // Runs after the defaults are set so the paints take the default stroke width and colours.
        init();
    }

    private void init() {
        // Border paint
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(starBorderWidth);
        borderPaint.setColor(starBorderColor);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);

        // Fill paint
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(starFillColor);

        starPath = new Path();
        setClickable(true);
    }

    private void drawFilledStar(Canvas canvas, int centerX, int centerY) {
        starPath = createStarPath(centerX, centerY, starSize);
        canvas.drawPath(starPath, fillPaint);
    }

    private void drawStar(Canvas canvas, int centerX, int centerY, Paint paint) {
        starPath = createStarPath(centerX, centerY, starSize);
        canvas.drawPath(starPath, paint);
    }

    /**
     * centerX and centerY are the top-left corner of the star's box; the real centre is offset by
     * the outer radius. Ten vertices alternate between outer and inner radius, starting straight
     * up and stepping 36 degrees clockwise on screen, since y is subtracted. For size 48 the outer
     * radius is 24, the inner 9.168, and the first point is (centerX + 24, centerY).
     */
    private Path createStarPath(int centerX, int centerY, int size) {
        Path path = new Path();
        float innerRadius = size / 2f * 0.382f; // Golden ratio
        float outerRadius = size / 2f;
        float centerStarX = centerX + outerRadius;
        float centerStarY = centerY + outerRadius;

        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 2 - i * Math.PI / 5;
            float radius = i % 2 == 0 ? outerRadius : innerRadius;
            float x = centerStarX + (float) (radius * Math.cos(angle));
            float y = centerStarY - (float) (radius * Math.sin(angle));

            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 5 stars of 48 px and 10 px spacing this is 5 * 48 + 4 * 10 = 280 px plus horizontal
        // padding; resolveSize lets an exact or smaller parent limit take precedence.
        int desiredWidth = (starCount * starSize) + ((starCount - 1) * starSpacing) + getPaddingLeft() + getPaddingRight();
        int desiredHeight = starSize + getPaddingTop() + getPaddingBottom();

        int width = resolveSize(desiredWidth, widthMeasureSpec);
        int height = resolveSize(desiredHeight, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            int startX = getPaddingLeft();
            // Centres the star box in the padded height: with height 68, no padding and size 48,
            // the row starts 10 px down.
            int startY = getPaddingTop() + (viewHeight - getPaddingTop() - getPaddingBottom() - starSize) / 2;

            // First, draw all empty stars with border
            for (int i = 0; i < starCount; i++) {
                // Star i starts at startX + i * (starSize + starSpacing); the fills below use the
                // same positions, so they land on the outlines.
                int currentX = startX + (i * (starSize + starSpacing));
                drawStar(canvas, currentX, startY, borderPaint);
            }

            // Then, fill the stars based on rating
            if (currentRating > 0) {
                // Calculate full stars and partial star
                int fullStars = (int) currentRating;
                float partialStarRating = currentRating - fullStars;

                // Draw full stars
                for (int i = 0; i < fullStars; i++) {
                    // Keeps fills within the row when the rating exceeds starCount, which happens
                    // with the 4.8 default or after setStarCount lowers the count, since that
                    // setter does not clamp the rating again.
                    if (i < starCount) {
                        int currentX = startX + (i * (starSize + starSpacing));
                        drawFilledStar(canvas, currentX, startY);
                    }
                }

                // Draw the partial star (if needed)
                if (fullStars < starCount && partialStarRating > 0) {
                    // For rating 3.5 with size 48, the star at index 3 is clipped to its left 24
                    // px; the int cast drops fractions, so 0.8 gives 38 px.
                    int currentX = startX + (fullStars * (starSize + starSpacing));

                    // Save the canvas state
                    canvas.save();

                    // Create a clip rectangle for partial filling
                    Rect clipRect = new Rect(
                            currentX,
                            startY,
                            currentX + (int) (starSize * partialStarRating),
                            startY + starSize
                    );
                    // The surrounding save and restore confine this clip to the partial star, so
                    // later drawing is not cut off.
                    canvas.clipRect(clipRect);

                    // Draw the partially filled star
                    drawFilledStar(canvas, currentX, startY);

                    // Restore the canvas state
                    canvas.restore();
                }
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }


    public void setRating(float rating) {
        // Ensure rating is within bounds and round to nearest 0.5
        rating = Math.round(rating * 2) / 2.0f;
        rating = Math.max(0, Math.min(starCount, rating));

        // Redraws only when the stored value actually changes.
        if (this.currentRating != rating) {
            this.currentRating = rating;
            invalidate();
        }
    }

    public float getRating() {
        return currentRating;
    }

    // Styling properties
    public void setStarSize(int size) {
        this.starSize = size;
        // Size, spacing and count change the measured dimensions, so they request a layout as well
        // as a redraw.
        requestLayout();
        invalidate();
    }

    public void setStarSpacing(int spacing) {
        this.starSpacing = spacing;
        requestLayout();
        invalidate();
    }

    public void setStarFillColor(int color) {
        this.starFillColor = color;
        // Colour and stroke changes only touch the paints, so a redraw is enough.
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStarBorderColor(int color) {
        this.starBorderColor = color;
        borderPaint.setColor(color);
        invalidate();
    }

    public void setStarBorderWidth(float width) {
        this.starBorderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setStarCount(int count) {
        this.starCount = count;
        requestLayout();
        invalidate();
    }
}
