/*
 * Wraps a drawable as a sticker sized by its intrinsic dimensions, using 100px for any side
 * reported as zero or less.
 */
package com.galmevex.cut.paste.background.changer.fs.customStickerviews;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** A sticker showing a drawable at its intrinsic size (100px for drawables without one). */
public class DrawableSticker extends Sticker {
    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // Bounds are fixed once here to the same box StickerView maps and hit-tests, so draw fills
        // exactly that box.
        drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public int getWidth() {
        int w = drawable.getIntrinsicWidth();
        return w > 0 ? w : 100;
    }

    @Override
    public int getHeight() {
        int h = drawable.getIntrinsicHeight();
        return h > 0 ? h : 100;
    }
}
