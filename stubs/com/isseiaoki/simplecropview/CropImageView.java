// Small stand-in for the outside crop view library, written for this project.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows its picture fitted in the view (aspect kept, centred) under a crop frame that the user
 * moves (drag inside) and resizes (drag a corner). The frame is kept in picture (bitmap)
 * coordinates, so getCroppedBitmap() works at the picture's own resolution. Setting a mode, a
 * ratio, a new picture or rotating resets the frame to the largest one of the ratio, centred.
 */
public class CropImageView extends ImageView {
    /** Width:height of the frame; 0 = free, -1 = the picture's own ratio. */
    public enum CropMode {
        FREE(0, 0), FIT_IMAGE(-1, -1), SQUARE(1, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3),
        RATIO_9_16(9, 16), RATIO_16_9(16, 9);
        final int w, h;

        CropMode(int w, int h) {
            this.w = w;
            this.h = h;
        }
    }

    /** ROTATE_90D turns clockwise, ROTATE_M90D anticlockwise. */
    public enum RotateDegrees {
        ROTATE_90D(90), ROTATE_M90D(-90);
        final int degrees;

        RotateDegrees(int degrees) {
            this.degrees = degrees;
        }
    }

    // No initialisers on the fields setImageDrawable sets: ImageView's constructor may call it.
    private Bitmap bmp;
    private RectF crop;
    private int ratioW, ratioH;
    private final RectF img = new RectF();
    private float scale;
    private int handle = -1; // 0..3 corners (TL, TR, BR, BL), 4 = move
    private float lastX, lastY;
    private final Paint bmpPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(0x99000000);
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStrokeWidth(dp(2));
    }

    @Override
    public void setImageDrawable(Drawable d) {
        super.setImageDrawable(d);
        bmp = toBitmap(d);
        resetFrame();
    }

    public void setCropMode(CropMode mode) {
        ratioW = mode.w;
        ratioH = mode.h;
        resetFrame();
    }

    public void setCustomRatio(int x, int y) {
        ratioW = x;
        ratioH = y;
        resetFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        if (bmp == null) return;
        Matrix m = new Matrix();
        m.postRotate(degrees.degrees);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
        resetFrame();
    }

    /** The picture's pixels under the frame, or null before a picture arrives. */
    public Bitmap getCroppedBitmap() {
        if (bmp == null) return null;
        int l = Math.round(crop.left), t = Math.round(crop.top);
        int w = Math.max(1, Math.min(Math.round(crop.right), bmp.getWidth()) - l);
        int h = Math.max(1, Math.min(Math.round(crop.bottom), bmp.getHeight()) - t);
        return Bitmap.createBitmap(bmp, l, t, w, h);
    }

    /** An own ARGB copy: Glide may reuse its bitmap, and a hardware one cannot be drawn on. */
    private static Bitmap toBitmap(Drawable d) {
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            return ((BitmapDrawable) d).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
        }
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return null;
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Rect old = d.copyBounds();
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        d.setBounds(old);
        return b;
    }

    /** Frame width / height, or 0 when free. */
    private float ratio() {
        if (ratioW < 0) return (float) bmp.getWidth() / bmp.getHeight();
        return ratioW == 0 || ratioH == 0 ? 0 : (float) ratioW / ratioH;
    }

    /** The largest frame of the ratio centred in the picture (the whole picture when free). */
    private void resetFrame() {
        if (bmp == null) return;
        float bw = bmp.getWidth(), bh = bmp.getHeight(), w = bw, h = bh, r = ratio();
        if (r > 0) {
            if (bw / bh > r) w = bh * r;
            else h = bw / r;
        }
        crop = new RectF((bw - w) / 2, (bh - h) / 2, (bw + w) / 2, (bh + h) / 2);
        invalidate();
    }

    /** Places the picture in the view, a margin left around it so the corners can be grabbed. */
    private void fit() {
        float m = dp(16), bw = bmp.getWidth(), bh = bmp.getHeight();
        scale = Math.min((getWidth() - 2 * m) / bw, (getHeight() - 2 * m) / bh);
        float w = bw * scale, h = bh * scale;
        img.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bmp == null) {
            super.onDraw(canvas);
            return;
        }
        fit();
        canvas.drawBitmap(bmp, null, img, bmpPaint);
        RectF f = new RectF(img.left + crop.left * scale, img.top + crop.top * scale,
                img.left + crop.right * scale, img.top + crop.bottom * scale);
        canvas.drawRect(img.left, img.top, img.right, f.top, dimPaint);
        canvas.drawRect(img.left, f.bottom, img.right, img.bottom, dimPaint);
        canvas.drawRect(img.left, f.top, f.left, f.bottom, dimPaint);
        canvas.drawRect(f.right, f.top, img.right, f.bottom, dimPaint);
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(f, linePaint);
        linePaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 4; i++) canvas.drawCircle(cornerX(i, f), cornerY(i, f), dp(6), linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (bmp == null || getWidth() == 0) return false;
        fit();
        if (scale <= 0) return false;
        // Touch points in picture coordinates.
        float x = (e.getX() - img.left) / scale, y = (e.getY() - img.top) / scale;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handle = crop.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - cornerX(i, crop), y - cornerY(i, crop)) <= dp(24) / scale) handle = i;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (handle == 4) {
                    crop.offset(Math.max(-crop.left, Math.min(x - lastX, bmp.getWidth() - crop.right)),
                            Math.max(-crop.top, Math.min(y - lastY, bmp.getHeight() - crop.bottom)));
                } else if (handle >= 0) {
                    resize(x, y);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle = -1;
                break;
        }
        lastX = x;
        lastY = y;
        return handle >= 0 || e.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    /** Moves the dragged corner to (x, y); the opposite corner stays, the frame keeps the ratio. */
    private void resize(float x, float y) {
        float sx = handle == 1 || handle == 2 ? 1 : -1, sy = handle >= 2 ? 1 : -1;
        float ax = sx > 0 ? crop.left : crop.right, ay = sy > 0 ? crop.top : crop.bottom;
        float maxW = sx > 0 ? bmp.getWidth() - ax : ax, maxH = sy > 0 ? bmp.getHeight() - ay : ay;
        float min = dp(32) / scale, r = ratio();
        float w = Math.max(sx * (x - ax), min), h = Math.max(sy * (y - ay), min);
        if (r > 0) {
            if (w / h > r) h = w / r;
            else w = h * r;
        }
        if (w > maxW) {
            if (r > 0) h = h * maxW / w;
            w = maxW;
        }
        if (h > maxH) {
            if (r > 0) w = w * maxH / h;
            h = maxH;
        }
        crop.set(Math.min(ax, ax + sx * w), Math.min(ay, ay + sy * h),
                Math.max(ax, ax + sx * w), Math.max(ay, ay + sy * h));
    }

    private static float cornerX(int i, RectF f) {
        return i == 1 || i == 2 ? f.right : f.left;
    }

    private static float cornerY(int i, RectF f) {
        return i >= 2 ? f.bottom : f.top;
    }

    private float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }
}
