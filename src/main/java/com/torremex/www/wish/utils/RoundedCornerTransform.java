package com.torremex.www.wish.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that draws the image with rounded corners, inset by a margin on every
 * side (the margin stays transparent). Sizes are in pixels.
 */
public class RoundedCornerTransform implements Transformation {

    private final int radius;
    private final int margin;

    public RoundedCornerTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    /**
     * Returns a new bitmap of the same size and recycles the source, as Picasso requires.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), radius, radius, paint);

        if (source != output) {
            source.recycle();
        }
        return output;
    }

    /**
     * Picasso caches by this key, so it names both settings.
     */
    @Override
    public String key() {
        return "rounded(radius=" + radius + ", margin=" + margin + ")";
    }
}
