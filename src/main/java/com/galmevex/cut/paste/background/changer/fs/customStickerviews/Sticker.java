package com.galmevex.cut.paste.background.changer.fs.customStickerviews;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * An item on a StickerView: content of getWidth() x getHeight() drawn in its own coordinates,
 * placed by a matrix (move/scale/turn); flipped mirrors the content inside its box.
 */
public abstract class Sticker {
    final Matrix matrix = new Matrix();
    boolean flipped;

    /** Draws the content in the box (0, 0, getWidth(), getHeight()). */
    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    public boolean isFlipped() {
        return flipped;
    }

    /** The box corners in view coordinates: top-left, top-right, bottom-left, bottom-right (x, y each). */
    public float[] getMappedPoints() {
        float w = getWidth(), h = getHeight();
        float[] p = {0, 0, w, 0, 0, h, w, h};
        matrix.mapPoints(p);
        return p;
    }

    /** The box centre in view coordinates. */
    public float[] getMappedCenter() {
        float[] p = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(p);
        return p;
    }

    /** Whether the view point (x, y) lies inside the (moved, scaled, turned) box. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        float[] p = {x, y};
        if (!matrix.invert(inverse)) return false;
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= getWidth() && p[1] <= getHeight();
    }
}
