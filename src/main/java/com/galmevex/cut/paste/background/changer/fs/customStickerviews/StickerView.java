/*
 * Keeps an ordered list of stickers, draws them over its children through each sticker's matrix,
 * and edits the current sticker's matrix from touches. A touch-down hits an icon or the topmost
 * sticker under the finger and sets a mode. Each later move rebuilds the matrix from the copy
 * saved at that point (downMatrix), so the total change since the start is applied. Lifting the
 * finger reports a drag, zoom, click or double tap to the listener. Stickers added before layout
 * wait in unplaced until onSizeChanged gives the view a size.
 */
package com.galmevex.cut.paste.background.changer.fs.customStickerviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows stickers that one finger drags and two fingers scale and turn. The current sticker gets a
 * border and, after configDefaultIcons(), three icons: circles of radius 15dp centred on its mapped
 * corners (Sticker.getMappedPoints): delete at top-left, flip at top-right, scale-and-turn at bottom-right.
 */
public class StickerView extends FrameLayout {

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    /**
     * DRAG starts when a sticker is touched, ZOOM when a second finger joins a drag, and ICON_ZOOM
     * when the scale icon is touched; NONE ignores moves.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2, ICON_ZOOM = 3;
    /**
     * Icon indices shared by ICON_CORNER, GLYPHS and the value iconAt returns; -1 from iconAt
     * matches none of them.
     */
    private static final int DELETE = 0, FLIP = 1, SCALE = 2;
    // Corner index (in getMappedPoints) of each icon, and its glyph as line segments in -1..1 units.
    private static final int[] ICON_CORNER = {0, 1, 3};
    /**
     * Each row holds point pairs for drawLines; dispatchDraw scales them by half the icon radius
     * about the circle centre, e.g. x = -1 with centre 100 and radius 30 becomes 85.
     */
    private static final float[][] GLYPHS = {
            {-1, -1, 1, 1, -1, 1, 1, -1},
            {-1, 0, 1, 0, -1, 0, -.5f, -.5f, -1, 0, -.5f, .5f, 1, 0, .5f, -.5f, 1, 0, .5f, .5f},
            {-1, 1, 1, -1, 1, -1, 0, -1, 1, -1, 1, 0}};

    private final List<Sticker> stickers = new ArrayList<>();
    /**
     * Stickers added while the view had no size; onSizeChanged places them and clears the list.
     */
    private final List<Sticker> unplaced = new ArrayList<>();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private final int touchSlop;
    /**
     * lastTapped is cleared after a double tap, so a third tap starts a new pair instead of firing
     * again.
     */
    private Sticker current, lastTapped;
    /**
     * showIcons shows border and icons, iconsOn is set only by configDefaultIcons, and moved turns
     * true once a drag passes the touch slop.
     */
    private boolean showIcons, iconsOn, locked, constrained, moved;
    private OnStickerOperationListener listener;
    private int mode;
    private final Matrix downMatrix = new Matrix();
    /**
     * Gesture state taken at down or at the second finger: start point, zoom pivot, and starting
     * finger distance and angle in degrees.
     */
    private float downX, downY, pivotX, pivotY, oldDist, oldAngle;
    private long lastTapTime;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = 15 * density;
        // A move within this distance of the down point still counts as a tap, not a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2 * density);
        iconPaint.setColor(0xCC333333);
        setWillNotDraw(false);
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    public void configDefaultIcons() {
        iconsOn = true;
        invalidate();
    }

    /** true shows the current sticker's border and icons, false hides them. */
    public void hideControlIcons(boolean show) {
        showIcons = show;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /** Adds the sticker centred, at half the size that would fit the view, as the current one. */
    public void addSticker(Sticker sticker) {
        stickers.add(sticker);
        current = sticker;
        // Before layout the width and height are 0, so place would compute scale 0; the sticker
        // waits in unplaced instead.
        if (getWidth() > 0 && getHeight() > 0) place(sticker);
        else unplaced.add(sticker);
        if (listener != null) listener.onStickerAdded(sticker);
        invalidate();
    }

    /** Puts the sticker in the current one's place with the current one's matrix. */
    public void replace(Sticker sticker) {
        // Only the matrix is copied; the new sticker keeps its own flipped flag.
        if (current != null && sticker != current) {
            sticker.matrix.set(current.matrix);
            stickers.set(stickers.indexOf(current), sticker);
            current = sticker;
        }
        invalidate();
    }

    private void place(Sticker s) {
        float w = s.getWidth(), h = s.getHeight();
        // Half the largest fit, centred: in a 1000x800 view a 400x200 sticker gets min(2.5, 4) / 2
        // = 1.25, becomes 500x250 and moves to (250, 275).
        float scale = Math.min(getWidth() / w, getHeight() / h) / 2;
        s.matrix.setScale(scale, scale);
        s.matrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size would place waiting stickers at scale 0, so they keep waiting.
        if (w == 0 || h == 0) return;
        for (Sticker s : unplaced) place(s);
        unplaced.clear();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so stickers, border and icons lie on top of them.
        super.dispatchDraw(canvas);
        for (Sticker s : stickers) {
            canvas.save();
            canvas.concat(s.matrix);
            // Mirrors about the vertical centre line in the sticker's own coordinates, so the box
            // stays where the matrix puts it.
            if (s.flipped) canvas.scale(-1, 1, s.getWidth() / 2f, 0);
            s.draw(canvas);
            canvas.restore();
        }
        if (current == null || !showIcons) return;
        float[] p = current.getMappedPoints();
        // Edges top, right, bottom, left, taken in the corner order of getMappedPoints.
        canvas.drawLines(new float[]{p[0], p[1], p[2], p[3], p[2], p[3], p[6], p[7],
                p[6], p[7], p[4], p[5], p[4], p[5], p[0], p[1]}, linePaint);
        if (!iconsOn) return;
        float d = iconRadius / 2;
        for (int i = 0; i < 3; i++) {
            float cx = p[2 * ICON_CORNER[i]], cy = p[2 * ICON_CORNER[i] + 1];
            canvas.drawCircle(cx, cy, iconRadius, iconPaint);
            float[] g = GLYPHS[i].clone();
            // Even entries are x and odd entries are y, each offset from the icon centre.
            for (int k = 0; k < g.length; k++) g[k] = (k % 2 == 0 ? cx : cy) + g[k] * d;
            canvas.drawLines(g, linePaint);
        }
    }

    private int iconAt(float x, float y) {
        if (current == null || !showIcons || !iconsOn) return -1;
        float[] p = current.getMappedPoints();
        for (int i = 0; i < 3; i++) {
            int c = ICON_CORNER[i];
            // Icons are tested in DELETE, FLIP, SCALE order, so where circles overlap on a small
            // sticker the lower index wins.
            if (Math.hypot(x - p[2 * c], y - p[2 * c + 1]) <= iconRadius) return i;
        }
        return -1;
    }

    private Sticker stickerAt(float x, float y) {
        // Searched from the end because later stickers are drawn on top.
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) return stickers.get(i);
        }
        return null;
    }

    /** Remembers the current matrix, the pivot, and the length and angle of the vector a->b. */
    private void startZoom(int newMode, float px, float py, float ax, float ay, float bx, float by) {
        mode = newMode;
        // Kept so each move rebuilds from it rather than compounding the scale of earlier moves.
        downMatrix.set(current.matrix);
        pivotX = px;
        pivotY = py;
        oldDist = (float) Math.hypot(bx - ax, by - ay);
        oldAngle = (float) Math.toDegrees(Math.atan2(by - ay, bx - ax));
    }

    /** Scales and turns the current sticker about the pivot as the vector a->b changed. */
    private void zoomTo(float ax, float ay, float bx, float by) {
        float dist = (float) Math.hypot(bx - ax, by - ay);
        float angle = (float) Math.toDegrees(Math.atan2(by - ay, bx - ax));
        // Both points together would divide by zero, so the scale stays 1; otherwise fingers 100px
        // apart moving to 150px give 1.5.
        float scale = oldDist > 0 ? dist / oldDist : 1;
        current.matrix.set(downMatrix);
        current.matrix.postScale(scale, scale, pivotX, pivotY);
        current.matrix.postRotate(angle - oldAngle, pivotX, pivotY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // While locked, touches go to FrameLayout and neither the stickers nor the current
        // selection change.
        if (locked) return super.onTouchEvent(e);
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                moved = false;
                downX = x;
                downY = y;
                int icon = iconAt(x, y);
                if (icon == DELETE) {
                    Sticker s = current;
                    stickers.remove(s);
                    current = null;
                    if (listener != null) listener.onStickerDeleted(s);
                } else if (icon == FLIP) {
                    current.flipped = !current.flipped;
                    if (listener != null) listener.onStickerFlipped(current);
                } else if (icon == SCALE) {
                    float[] c = current.getMappedCenter();
                    // The pivot is the sticker centre and the vector runs from centre to finger,
                    // so dragging the icon from 100px to 200px away doubles the size, and moving
                    // it around turns the sticker.
                    startZoom(ICON_ZOOM, c[0], c[1], c[0], c[1], x, y);
                } else {
                    // Touching empty space clears current, which hides the border even while
                    // showIcons stays true.
                    current = stickerAt(x, y);
                    if (current != null) {
                        mode = DRAG;
                        showIcons = true;
                        downMatrix.set(current.matrix);
                        if (listener != null) listener.onStickerTouchedDown(current);
                    } else {
                        // Touches on no sticker go on to the views beneath (the cut-out).
                        invalidate();
                        // Returning false on down means no further events of this gesture come
                        // here.
                        return false;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a second finger added during a drag starts ZOOM; the pivot stays at the
                // midpoint of the first two fingers at that moment.
                if (mode == DRAG && e.getPointerCount() >= 2) {
                    float x1 = e.getX(1), y1 = e.getY(1);
                    startZoom(ZOOM, (x + x1) / 2, (y + y1) / 2, x, y, x1, y1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Until the finger passes the touch slop the sticker stays put, so a tap is
                    // not a tiny drag; after that the whole offset from down is applied.
                    if (!moved && Math.hypot(x - downX, y - downY) <= touchSlop) break;
                    moved = true;
                    current.matrix.set(downMatrix);
                    current.matrix.postTranslate(x - downX, y - downY);
                    if (constrained) {
                        float[] c = current.getMappedCenter();
                        // Clamps the centre into the view, e.g. a centre at x = -30 is moved 30px
                        // right to x = 0.
                        current.matrix.postTranslate(Math.max(0, Math.min(getWidth(), c[0])) - c[0],
                                Math.max(0, Math.min(getHeight(), c[1])) - c[1]);
                    }
                } else if (mode == ZOOM && e.getPointerCount() >= 2) {
                    zoomTo(x, y, e.getX(1), e.getY(1));
                } else if (mode == ICON_ZOOM) {
                    zoomTo(pivotX, pivotY, x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting a finger ends ZOOM without returning to DRAG, so the remaining finger no
                // longer moves the sticker.
                if (mode == ZOOM) {
                    mode = NONE;
                    if (listener != null) listener.onStickerZoomFinished(current);
                }
                break;
            case MotionEvent.ACTION_UP:
                // current is null after a delete or a touch on empty space, so no callback is sent
                // then.
                if (listener != null && current != null) {
                    if (mode == ZOOM || mode == ICON_ZOOM) {
                        listener.onStickerZoomFinished(current);
                    } else if (mode == DRAG && moved) {
                        listener.onStickerDragFinished(current);
                    } else if (mode == DRAG) {
                        Sticker s = current;
                        // A double tap needs the same sticker and a down within the double-tap
                        // timeout of the previous tap's up.
                        boolean doubleTap = s == lastTapped
                                && e.getDownTime() - lastTapTime <= ViewConfiguration.getDoubleTapTimeout();
                        lastTapped = doubleTap ? null : s;
                        lastTapTime = e.getEventTime();
                        listener.onStickerClicked(s);
                        if (doubleTap) listener.onStickerDoubleTapped(s);
                    }
                }
                mode = NONE;
                break;
        }
        // Redraws after every handled event so the border and icons follow the matrix.
        invalidate();
        return true;
    }
}
