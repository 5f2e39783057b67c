/*
 * Stand-in for the material-menu library (not served by the registry): a drawable that draws the
 * navigation icon as a burger, an arrow, a cross or a check, in one colour, mirrored for RTL.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum Stroke {
        REGULAR(3), THIN(2), EXTRA_THIN(1);

        private final int width;

        Stroke(int width) {
            this.width = width;
        }
    }

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;
    private boolean rtlEnabled;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke.width * density);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    public void setRTLEnabled(boolean rtlEnabled) {
        this.rtlEnabled = rtlEnabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float s = size, q = s / 4, m = s / 2;
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        if (rtlEnabled) {
            canvas.scale(-1, 1, m, m);
        }
        switch (iconState) {
            case ARROW:
                canvas.drawLine(q, m, s - q, m, paint);
                canvas.drawLine(q, m, m, q, paint);
                canvas.drawLine(q, m, m, s - q, paint);
                break;
            case X:
                canvas.drawLine(q, q, s - q, s - q, paint);
                canvas.drawLine(q, s - q, s - q, q, paint);
                break;
            case CHECK:
                canvas.drawLine(q, m, m - q / 2, s - q, paint);
                canvas.drawLine(m - q / 2, s - q, s - q, q, paint);
                break;
            default:
                canvas.drawLine(q, q, s - q, q, paint);
                canvas.drawLine(q, m, s - q, m, paint);
                canvas.drawLine(q, s - q, s - q, s - q, paint);
        }
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
