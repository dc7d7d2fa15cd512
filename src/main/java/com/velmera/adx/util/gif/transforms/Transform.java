/*
 * Contract for a drawing step that is given the drawing bounds when they change and then draws
 * each frame bitmap onto a canvas.
 */
package com.velmera.adx.util.gif.transforms;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface Transform {
    void onBoundsChange(Rect bounds);

    void onDraw(Canvas canvas, Paint paint, Bitmap frame);
}
