// Stand-in for MaterialMenu's MaterialMenuDrawable (com.balysv.materialmenu): a Drawable that draws a
// burger or a left-pointing arrow in the given colour and stroke; with RTL enabled it is mirrored.
// Only the members the app calls.
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    /**
     * Only THIN is offered here, while the real library also has REGULAR and EXTRA_THIN strokes.
     */
    public enum Stroke {
        THIN(2);

        final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    public enum IconState {
        BURGER, ARROW
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;
    private boolean rtl;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        float density = context.getResources().getDisplayMetrics().density;
        size = Math.round(24 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke.dp * density);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    public void setRTLEnabled(boolean rtlEnabled) {
        rtl = rtlEnabled;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float unit = Math.min(bounds.width(), bounds.height()) / 24f;
        float left = bounds.exactCenterX() - 12 * unit;
        float top = bounds.exactCenterY() - 12 * unit;
        canvas.save();
        if (rtl) {
            canvas.scale(-1, 1, bounds.exactCenterX(), bounds.exactCenterY());
        }
        canvas.translate(left, top);
        canvas.scale(unit, unit);
        float width = paint.getStrokeWidth();
        paint.setStrokeWidth(width / unit);
        if (iconState == IconState.ARROW) {
            canvas.drawLine(5, 12, 20, 12, paint);
            canvas.drawLine(5, 12, 11, 6, paint);
            canvas.drawLine(5, 12, 11, 18, paint);
        } else {
            canvas.drawLine(4, 7, 20, 7, paint);
            canvas.drawLine(4, 12, 20, 12, paint);
            canvas.drawLine(4, 17, 20, 17, paint);
        }
        paint.setStrokeWidth(width);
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
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
