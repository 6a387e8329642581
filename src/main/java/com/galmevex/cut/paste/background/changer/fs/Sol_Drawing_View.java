/*
 * Edits a copy of the shown bitmap by touch: erase strokes clear pixels, redraw strokes paint
 * pixels back from the first bitmap, a tap fills a colour region with transparency, and a closed
 * lasso clears either the inside or the outside of the path. Each finished edit inserts one entry
 * at cur_Indx + 1 into five parallel lists (path, brush width, mode, filled points, lasso choice)
 * and drops every entry above it, so a new edit discards the redo history. Undo and redo reset the
 * image to orgBit and replay entries 0 through cur_Indx. Touch points are shifted up by offset so
 * the drawing point sits above the finger, and brush, ring and offset sizes are divided by scale.
 * Listeners receive raw touch actions, completed modes and undo and redo step counts.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Vector;

public class Sol_Drawing_View extends AppCompatImageView implements View.OnTouchListener {
    /**
     * Static, so it is shared by every instance; it holds the pixel colour under the last TARGET
     * lift, which updateThreshHold reuses for a refill.
     */
    private static int pickedColor;

    /**
     * Largest per-channel difference compareColor accepts; with 30, a red of 100 matches any red
     * from 70 to 130.
     */
    int TOLERANCE = 30;
    /**
     * When true, the next onDraw skips committing tPath into the bitmap; onDraw sets it back to
     * false at the end of every frame.
     */
    public boolean updateOnly = false;

    /**
     * orgBit is the reference image for undo and the REDRAW shader, editedBitmap is the bitmap
     * being edited and shown, fillSnapshot holds the image before the last fill, and lassoSnapshot
     * holds the image before the current lasso cut.
     */
    Bitmap orgBit;
    Bitmap editedBitmap = null;
    Bitmap fillSnapshot = null;
    Bitmap lassoSnapshot = null;
    Canvas editCanvas;
    /**
     * Mode values; modeIndx stores these per entry, and MODE starts as ERASE.
     */
    int NONE = 0;
    int ERASE = 1;
    int TARGET = 2;
    int LASSO = 3;
    int REDRAW = 4;
    int MODE = ERASE;
    /**
     * brushIndx, changesIndx, modeIndx, vectorPoints and lassoIndx are parallel: index i of each
     * describes the same history entry, so every insert or remove must touch all five.
     */
    ArrayList<Integer> brushIndx = new ArrayList<>();
    /**
     * The starting values are in dp and are converted to pixels in initPaint; brush_Size1 is the
     * width at scale 1, and brush_Size is that width divided by scale.
     */
    int brush_Size = 18, brush_Size1 = 18;
    public ArrayList<Path> changesIndx = new ArrayList<>();
    /**
     * Index of the last applied entry. -1 means nothing is applied, and entries above it can be
     * redone.
     */
    int cur_Indx = -1;
    Path drawPath = new Path();
    Paint erPaint = new Paint();
    Paint lassoPaint = new Paint();
    /**
     * Field initializers run after the super constructor, so getContext() is already available
     * here; this is a 2dp outline width for the cursor ring and lasso.
     */
    int ringStrokeWidth = Sol_Images_Util.dpToPx(getContext(), 2);
    /**
     * Current tool point in view coordinates, already shifted up by offset from the finger.
     */
    float pointX = 100, pointY = 100;
    Paint cursorPaint = new Paint();
    /**
     * Lasso choice: true clears the area inside the path, and false keeps only the area inside.
     */
    public boolean insidCutEnable = true;
    /**
     * Set before a fill task starts and cleared in its onPostExecute, so only one fill runs at a
     * time.
     */
    public boolean isAutoRunning = false;
    /**
     * True from lasso ACTION_DOWN until enableInsideCut records the entry; it decides between
     * recording a new cut and reapplying the last one.
     */
    private boolean isNewPath = false;
    private boolean isSelected = true;
    /**
     * Set on each erase or redraw touch event so that the next onDraw commits tPath.
     */
    private boolean isTouched = false;
    Path lPath = new Path();
    ArrayList<Boolean> lassoIndx = new ArrayList<>();
    ArrayList<Integer> modeIndx = new ArrayList<>();
    /**
     * offset is in pixels at the current scale, and offset1 is the dp value passed to setOffset;
     * both start at 200 until setOffset or updateOnScale recomputes offset.
     */
    int offset = 200, offset1 = 200;
    int width;
    int height;
    Paint paint = new Paint();
    ProgressDialog pd;
    public Point point;
    /**
     * Zoom factor; sizes are divided by it, so at scale 2 a base width of 36 becomes 18.
     */
    float scale = 1f, sX, sY;
    /**
     * Diameter of the ring shown in TARGET and LASSO mode; initPaint sets it to 50dp.
     */
    int targetBrushSize = 18, targetBrushSize1 = 18;
    Path tPath = new Path();
    /**
     * For TARGET entries, the pixels the fill cleared; strokes and lassos store null here.
     */
    ArrayList<Vector<Point>> vectorPoints = new ArrayList<>();
    Context context;
    ActionListener action_Listener;
    UndoRedoListener undoRedoListener;
    /**
     * draw_Lasso becomes true once the lasso finger lifts and lets enableInsideCut apply the cut;
     * draw_On_Lasso true hides the dashed outline.
     */
    private boolean draw_Lasso = false, draw_On_Lasso = true;

    public Sol_Drawing_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    public Sol_Drawing_View(Context context) {
        super(context);
        initPaint(context);
    }

    public void setUndoRedoListener(UndoRedoListener undoRedoListener) {
        this.undoRedoListener = undoRedoListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.action_Listener = actionListener;
    }

    /**
     * Converts the dp sizes to pixels and builds the paints; both constructors call it.
     */
    private void initPaint(Context context) {
        this.context = context;
        setFocusable(true);
        setFocusableInTouchMode(true);
        brush_Size = Sol_Images_Util.dpToPx(getContext(), brush_Size);
        brush_Size1 = Sol_Images_Util.dpToPx(getContext(), brush_Size1);
        // Both the current and the base ring diameter start at 50dp, so updateOnScale has an
        // unscaled value to divide.
        targetBrushSize = Sol_Images_Util.dpToPx(getContext(), 50);
        targetBrushSize1 = Sol_Images_Util.dpToPx(getContext(), 50);

        // Initial eraser paint; onDraw and redrawCanvas replace it with getPaintByMode before each
        // draw.
        paint.setAlpha(0);
        paint.setColor(Color.TRANSPARENT);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(updatebrushsize(brush_Size1, scale));


        erPaint = new Paint();
        erPaint.setAntiAlias(true);
        erPaint.setColor(Color.parseColor("#3bc3f5"));
        erPaint.setAntiAlias(true);
        erPaint.setStyle(Paint.Style.STROKE);
        erPaint.setStrokeJoin(Paint.Join.MITER);
        erPaint.setStrokeWidth(updatebrushsize(ringStrokeWidth, scale));

        lassoPaint = new Paint();
        lassoPaint.setAntiAlias(true);
        lassoPaint.setColor(Color.parseColor("#3bc3f5"));
        lassoPaint.setAntiAlias(true);
        lassoPaint.setStyle(Paint.Style.STROKE);
        lassoPaint.setStrokeJoin(Paint.Join.MITER);
        lassoPaint.setStrokeWidth(updatebrushsize(ringStrokeWidth, scale));
        // Dashes of 10 on and 20 off make the lasso outline distinguishable from the solid ring.
        lassoPaint.setPathEffect(new DashPathEffect(new float[]{10, 20}, 0));
    }

    /**
     * A null bitmap is ignored. The first non-null bitmap is copied into orgBit and kept as the
     * reference for undo replay and the REDRAW shader; later calls leave orgBit alone. Every call
     * draws into a fresh editedBitmap, so strokes never reach the bitmap passed in.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null) {

            if (orgBit == null)
                orgBit = bitmap.copy(bitmap.getConfig(), true);

            // width and height size the pixel arrays used by the fills and by redrawCanvas, so
            // they always follow the last bitmap set here.
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            // createBitmap with a size and config returns a mutable bitmap, which editCanvas and
            // setPixels need.
            editedBitmap = Bitmap.createBitmap(width, height, bitmap.getConfig());
            editCanvas = new Canvas();
            editCanvas.setBitmap(editedBitmap);
            editCanvas.drawBitmap(bitmap, 0, 0, null);
            // The touch listener is attached again whenever touch is enabled.
            if (isSelected)
                enableTouchClear(isSelected);
            super.setImageBitmap(editedBitmap);
        }
    }

    /**
     * First commits any pending erase or redraw stroke into editedBitmap, then draws the cursor
     * overlays on the view canvas, so the overlays never reach the bitmap.
     */
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (editCanvas != null) {
            if ((!updateOnly)) {
                if (isTouched) {
                    // Rebuilt each frame so the paint matches the current MODE and brush_Size.
                    paint = getPaintByMode(MODE, brush_Size);
                    editCanvas.drawPath(tPath, paint);
                    isTouched = false;
                }
            }


            // Ring of targetBrushSize at the tool point, a dot at pointY + offset (where the
            // finger is), and a crosshair across the ring.
            if (MODE == TARGET) {
                cursorPaint = new Paint();
                cursorPaint.setColor(Color.parseColor("#3bc3f5"));
                erPaint.setStrokeWidth(updatebrushsize(ringStrokeWidth, scale));
                canvas.drawCircle(pointX, pointY, targetBrushSize / 2, erPaint);
                canvas.drawCircle(pointX, pointY + offset, updatebrushsize(Sol_Images_Util.dpToPx(getContext(), 7), scale), cursorPaint);

                cursorPaint.setStrokeWidth(updatebrushsize(Sol_Images_Util.dpToPx(getContext(), 1), scale));
                canvas.drawLine(pointX - (targetBrushSize / 2), pointY, pointX + (targetBrushSize / 2), pointY, cursorPaint);
                canvas.drawLine(pointX, pointY - (targetBrushSize / 2), pointX, pointY + (targetBrushSize / 2), cursorPaint);
                // Hides any leftover lasso outline while the fill tool is shown.
                draw_On_Lasso = true;
            }

            if (MODE == LASSO) {
                cursorPaint = new Paint();
                cursorPaint.setColor(Color.parseColor("#3bc3f5"));
                erPaint.setStrokeWidth(updatebrushsize(ringStrokeWidth, scale));
                canvas.drawCircle(pointX, pointY, targetBrushSize / 2, erPaint);
                canvas.drawCircle(pointX, pointY + offset, updatebrushsize(Sol_Images_Util.dpToPx(getContext(), 7), scale), cursorPaint);

                cursorPaint.setStrokeWidth(updatebrushsize(Sol_Images_Util.dpToPx(getContext(), 1), scale));
                canvas.drawLine(pointX - (targetBrushSize / 2), pointY, pointX + (targetBrushSize / 2), pointY, cursorPaint);
                canvas.drawLine(pointX, pointY - (targetBrushSize / 2), pointX, pointY + (targetBrushSize / 2), cursorPaint);
                // The dashed outline is shown only between lasso ACTION_DOWN and the moment
                // drawLassoPath applies the cut.
                if (!draw_On_Lasso) {
                    lassoPaint.setStrokeWidth(updatebrushsize(ringStrokeWidth, scale));
                    canvas.drawPath(lPath, lassoPaint);
                }

            }
            // Erase and redraw show a ring of the brush width, with the same finger dot below it.
            if ((MODE == ERASE) || (MODE == REDRAW)) {
                cursorPaint = new Paint();
                cursorPaint.setColor(Color.parseColor("#3bc3f5"));
                erPaint.setStrokeWidth(updatebrushsize(ringStrokeWidth, scale));
                canvas.drawCircle(pointX, pointY, brush_Size / 2, erPaint);
                canvas.drawCircle(pointX, pointY + offset, updatebrushsize(Sol_Images_Util.dpToPx(getContext(), 7), scale), cursorPaint);
            }
            // Reset so that strokes in later frames are committed again.
            updateOnly = false;
        }
    }


    /**
     * Handles the touch in the block for the current MODE. It returns false only for an unhandled
     * action in LASSO, ERASE or REDRAW mode; in any other case it returns true.
     */
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        // The listener gets the raw action of every event before any mode handling.
        if (action_Listener != null)
            action_Listener.onAction(event.getAction());
        if ((MODE == TARGET)) {
            draw_On_Lasso = false;
            pointX = event.getX();
            // A finger at y 500 with offset 200 places the tool at y 300.
            pointY = event.getY() - offset;
            switch (action) {
                case MotionEvent.ACTION_UP:
                    // The fill starts only when the lift point falls inside the bitmap's bounds,
                    // compared directly against the bitmap's width and height.
                    if (pointX >= 0 && pointY >= 0) {
                        if (pointX < editedBitmap.getWidth() && pointY < editedBitmap.getHeight()) {
                            point = new Point((int) pointX, (int) pointY);
                            pickedColor = editedBitmap.getPixel((int) pointX, (int) pointY);
                            // A lift while a fill is running still updates point and pickedColor,
                            // but it starts no second task.
                            if (!isAutoRunning) {
                                isAutoRunning = true;
                                new AsyncTaskRunner(pickedColor).execute();
                            }

                        }

                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_DOWN:
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    invalidate();
                    break;
            }
        }

        if ((MODE == LASSO)) {
            pointX = event.getX();
            pointY = event.getY() - offset;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A new lasso is started: isNewPath makes the next enableInsideCut record it,
                    // and draw_On_Lasso false shows the dashed outline.
                    isNewPath = true;
                    draw_On_Lasso = false;
                    sX = pointX;
                    sY = pointY;
                    lPath = new Path();
                    lPath.moveTo(pointX, pointY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    lPath.lineTo(pointX, pointY);
                    // Closes the loop back to the ACTION_DOWN point, so the cut uses a closed
                    // area.
                    lPath.lineTo(sX, sY);
                    // Lets enableInsideCut apply this path; the cut is not made on lift.
                    draw_Lasso = true;
                    invalidate();
                    if(action_Listener != null){
                        action_Listener.onActionCompleted(5);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    lPath.lineTo(pointX, pointY);
                    invalidate();
                    break;

                default:
                    return false;
            }
        }

        if (((MODE == ERASE) || (MODE == REDRAW))) {
            pointX = event.getX();
            pointY = event.getY() - offset;
            // Marks the event so that onDraw commits tPath as it grows.
            isTouched = true;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    paint.setStrokeWidth(brush_Size);
                    tPath = new Path();
                    tPath.moveTo(pointX, pointY);
                    drawPath.moveTo(pointX, pointY);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    drawPath.lineTo(pointX, pointY);
                    tPath.lineTo(pointX, pointY);
                    invalidate();
                    // The stroke is drawn now and copied, because tPath is reset before the
                    // queued onDraw runs. brush_Size is recorded so replay uses the width in
                    // effect when the stroke was drawn.
                    editCanvas.drawPath(tPath, getPaintByMode(MODE, brush_Size));
                    changesIndx.add(cur_Indx + 1, new Path(tPath));
                    brushIndx.add(cur_Indx + 1, brush_Size);
                    modeIndx.add(cur_Indx + 1, MODE);
                    // Strokes have no fill points, so null keeps the lists aligned.
                    vectorPoints.add(cur_Indx + 1, null);
                    lassoIndx.add(cur_Indx + 1, insidCutEnable);
                    tPath.reset();
                    cur_Indx++;
                    // Drops any redo entries above the new cur_Indx and notifies the listeners.
                    clearNextChanges();
                    break;
                case MotionEvent.ACTION_MOVE:
                    drawPath.lineTo(pointX, pointY);
                    tPath.lineTo(pointX, pointY);
                    invalidate();
                    break;

                default:
                    return false;
            }
        }

        return true;
    }

    /**
     * Removes every entry above cur_Indx from all five lists, then reports cur_Indx + 1 undo steps
     * and disables redo. With 5 entries and cur_Indx 1, index 2 is removed three times, leaving 2
     * entries and a redo count of 0.
     */
    private void clearNextChanges() {
        int i = changesIndx.size();

        Log.i("testings", "ClearNextChange cur_Indx " + cur_Indx + " Size " + i);
        int indx = cur_Indx + 1;
        // The size is read again after each removal, because removing at indx shifts the later
        // entries down into that index.
        while (i > (indx)) {
            Log.i("testings", " indx " + indx);
            changesIndx.remove(indx);
            brushIndx.remove(indx);
            modeIndx.remove(indx);
            vectorPoints.remove(indx);
            lassoIndx.remove(indx);
            i = changesIndx.size();
        }
        if (undoRedoListener != null) {
            undoRedoListener.enableUndo(true, cur_Indx + 1);
            undoRedoListener.enableRedo(false, modeIndx.size() - (cur_Indx + 1));
        }
        if (action_Listener != null) {
            action_Listener.onActionCompleted(MODE);
        }
    }

    /**
     * Leaving TARGET discards fillSnapshot, so updateThreshHold can no longer refill. Leaving
     * LASSO hides the outline, cancels a lasso that has not been applied, and discards its
     * snapshot.
     */
    public void setMODE(int mode) {
        MODE = mode;
        if (mode != TARGET) {
            if (fillSnapshot != null) {
                fillSnapshot.recycle();
                fillSnapshot = null;
            }
        }
        if (mode != LASSO) {
            draw_On_Lasso = true;
            draw_Lasso = false;
            if (lassoSnapshot != null) {
                lassoSnapshot.recycle();
                lassoSnapshot = null;
            }
        }
    }

    /**
     * Builds a new paint each call and also stores it in the paint field. setColor overrides the
     * earlier setAlpha(0), so ERASE and REDRAW get full alpha, while any other mode keeps alpha 0
     * with normal blending and its strokes change nothing.
     */
    private Paint getPaintByMode(int mode, int strokeWidth) {
        paint = new Paint();
        paint.setAlpha(0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);

        if (mode == ERASE) {
            paint.setColor(Color.TRANSPARENT);
            // CLEAR turns every covered pixel transparent whatever the colour.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        if (mode == REDRAW) {
            paint.setColor(Color.WHITE);
            // The shader is anchored at the bitmap origin, so a stroke paints each orgBit pixel
            // back at its own position.
            paint.setShader(new BitmapShader(orgBit, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }
        return paint;
    }

    /**
     * Reruns the last fill from fillSnapshot with the current TOLERANCE. This needs a
     * fill since the last mode change and no fill in progress.
     */
    public void updateThreshHold() {
        if (fillSnapshot != null && !isAutoRunning) {
            isAutoRunning = true;
            // pickedColor and point still hold the values from the last TARGET lift.
            new AsyncTaskRunner1(pickedColor).execute();
        }
    }

    /**
     * Returns NONE both before any edit and after every edit has been undone.
     */
    public int getLastChangeMode() {
        if (cur_Indx < 0) {
            return NONE;
        } else {
            return modeIndx.get(cur_Indx);
        }
    }

    /**
     * off is in dp. At density 2 and scale 2, off 100 gives offset 100 px, and getOffset still
     * returns 100.
     */
    public void setOffset(int off) {
        offset1 = off;
        offset = (int) updatebrushsize(Sol_Images_Util.dpToPx(context, off), scale);
        updateOnly = true;
    }

    public int getOffset() {
        return offset1;
    }

    /**
     * off is in dp and is used as the full stroke width; the ring is drawn with half of it as its
     * radius.
     */
    public void setRadius(int off) {
        brush_Size1 = Sol_Images_Util.dpToPx(getContext(), off);
        brush_Size = (int) updatebrushsize(brush_Size1, scale);
        updateOnly = true;
    }

    /**
     * Recomputes brush, ring and offset sizes from their base values; onDraw divides the ring
     * outline widths by scale on each frame.
     */
    public void updateOnScale(float sc) {
        Log.i("testings", "Scale " + sc + "  Brushsize  " + brush_Size);
        scale = sc;
        brush_Size = (int) updatebrushsize(brush_Size1, sc);
        targetBrushSize = (int) updatebrushsize(targetBrushSize1, sc);
        offset = (int) updatebrushsize(Sol_Images_Util.dpToPx(context, offset1), sc);
    }

    /**
     * Only stores the tolerance; the image changes once updateThreshHold reruns the fill.
     */
    public void setThreshold(int progress) {
        TOLERANCE = progress;
        if (cur_Indx >= 0)
            Log.i("testings", " Threshold " + progress + "  " + (modeIndx.get(cur_Indx) == TARGET));
    }

    public boolean isTouchEnable() {
        return isSelected;
    }

    public void enableTouchClear(boolean enable) {
        isSelected = enable;
        if (isSelected) {
            setOnTouchListener(this);
        } else {
            setOnTouchListener(null);
        }
    }

    /**
     * Applies the closed lasso. The first call for a path snapshots editedBitmap into
     * lassoSnapshot and records a history entry. Later calls on the same path restore the snapshot
     * and reapply with the new choice, so switching inside/outside does not stack cuts. Without a
     * finished lasso, only a warning is shown.
     */
    public void enableInsideCut(boolean enable) {
        insidCutEnable = enable;

        if (draw_Lasso) {
            Log.i("testings", " draw lassso   on up ");
            if (isNewPath) {
                // Snapshot taken before the cut, so that switching the inside or outside choice
                // can start again from it.
                lassoSnapshot = editedBitmap.copy(editedBitmap.getConfig(), true);
                drawLassoPath(lPath, insidCutEnable);
                // The entry keeps a copy of the path and the choice, and redrawCanvas replays the
                // cut from these two values.
                changesIndx.add(cur_Indx + 1, new Path(lPath));
                brushIndx.add(cur_Indx + 1, brush_Size);
                modeIndx.add(cur_Indx + 1, MODE);
                vectorPoints.add(cur_Indx + 1, null);
                lassoIndx.add(cur_Indx + 1, insidCutEnable);
                cur_Indx++;
                clearNextChanges();
                invalidate();
                isNewPath = false;
            } else {
                Log.i("testings", " New PAth false ");
                // setImageBitmap draws into a new editedBitmap, so lassoSnapshot stays intact for
                // further switches.
                setImageBitmap(lassoSnapshot);
                drawLassoPath(lPath, insidCutEnable);
                // The current entry takes the new choice, so undo and redo replay the last option
                // picked rather than the first.
                lassoIndx.set(cur_Indx, insidCutEnable);
            }
        } else {
            // Shown when no closed lasso is pending, for example after undo, redo or a mode
            // change.
            Toast.makeText(context, context.getResources().getString(R.string.warn_draw_path), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resets to orgBit even when nothing can be undone. Otherwise it steps cur_Indx back and
     * replays what remains: with cur_Indx 2 and 3 entries, entries 0 and 1 are replayed, and the
     * listener gets an undo count of 2 and a redo count of 1.
     */
    public void undoChange() {
        // A pending lasso is cancelled, because its snapshot no longer matches the replayed image.
        draw_Lasso = false;
        setImageBitmap(orgBit);
        Log.i("testings", "Performing UNDO cur_Indx " + cur_Indx + "  " + changesIndx.size());
        if (cur_Indx >= 0) {
            cur_Indx -= 1;
            redrawCanvas();
            Log.i("testings", " cur_Indx " + cur_Indx + "  " + changesIndx.size());
            if (undoRedoListener != null) {
                undoRedoListener.enableUndo(true, cur_Indx + 1);
                undoRedoListener.enableRedo(true, (modeIndx.size() - (cur_Indx + 1)));
            }
            if (cur_Indx < 0) {
                if (undoRedoListener != null) {
                    undoRedoListener.enableUndo(false, cur_Indx + 1);
                }
            }
        }
    }

    /**
     * Runs only when an entry exists above cur_Indx; it then rebuilds from orgBit through that
     * entry. With 3 entries and cur_Indx 1, cur_Indx becomes 2 and redo is then disabled with a
     * count of 0.
     */
    public void redoChange() {
        draw_Lasso = false;
        Log.i("testings", ((cur_Indx + 1) >= changesIndx.size()) + " cur_Indx " + cur_Indx + " " + changesIndx.size());
        if ((cur_Indx + 1) < (changesIndx.size())) {
            setImageBitmap(orgBit);
            cur_Indx += 1;
            redrawCanvas();
            if (undoRedoListener != null) {
                undoRedoListener.enableUndo(true, cur_Indx + 1);
                undoRedoListener.enableRedo(true, (modeIndx.size() - (cur_Indx + 1)));
            }
            if ((cur_Indx + 1) >= (changesIndx.size())) {
                if (undoRedoListener != null) {
                    undoRedoListener.enableRedo(false, (modeIndx.size() - (cur_Indx + 1)));
                }
            }

        }
    }

    // Replays every recorded change up to cur_Indx onto the current bitmap.
    private void redrawCanvas() {
        for (int i = 0; i <= cur_Indx; i++) {

            if (modeIndx.get(i) == ERASE || modeIndx.get(i) == REDRAW) {
                // Copied so that resetting tPath leaves the stored path intact.
                tPath = new Path(changesIndx.get(i));
                paint = getPaintByMode(modeIndx.get(i), brushIndx.get(i));
                editCanvas.drawPath(tPath, paint);
                tPath.reset();
            }
            // Fills are replayed by clearing the recorded pixels rather than by filling again, so
            // the current TOLERANCE does not change past results.
            if (modeIndx.get(i) == TARGET) {
                Vector<Point> vectorPoint = vectorPoints.get(i);
                int[] allpixels = new int[width * height];
                editedBitmap.getPixels(allpixels, 0, width, 0, 0, width, height);
                for (int k = 0; k < vectorPoint.size(); k++) {
                    Point point = vectorPoint.get(k);
                    int indx = getIndex(point.x, point.y, width);
                    allpixels[indx] = Color.TRANSPARENT;
                }
                editedBitmap.setPixels(allpixels, 0, width, 0, 0, width, height);
            }
            if (modeIndx.get(i) == LASSO) {
                Log.i("testings", " onDraw Lassoo ");
                // Reapplies the cut with the inside or outside choice stored for this entry.
                drawLassoPath(new Path(changesIndx.get(i)), lassoIndx.get(i));
            }
        }
    }


    /**
     * With insidCut, a transparent source under SRC_IN gives transparency wherever the path
     * covers, removing the inside. Otherwise only the inside is kept. Either way the dashed
     * outline is hidden afterwards.
     */
    private void drawLassoPath(Path path, boolean insidCut) {
        Log.i("testings", insidCut + " New PAth false " + path.isEmpty());
        if (insidCut) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.TRANSPARENT);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            editCanvas.drawPath(path, paint);

        } else {
            // Keep only the area inside the path: clear everything, draw the path, then mask the old image into it.
            Bitmap bb = editedBitmap.copy(editedBitmap.getConfig(), true);
            new Canvas(bb).drawBitmap(editedBitmap, 0, 0, null);
            // With CLEAR the colour has no effect and the whole bitmap is emptied.
            editCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The default opaque paint fills the path, making a mask; SRC_IN then keeps the copy's
            // pixels only where that mask has alpha.
            editCanvas.drawPath(path, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            editCanvas.drawBitmap(bb, 0, 0, paint);
            bb.recycle();
        }
        draw_On_Lasso = true;
    }

    /**
     * Returns a separate mutable copy, so later edits in the view do not alter it.
     */
    public Bitmap getFinalBitmap() {
        return editedBitmap.copy(editedBitmap.getConfig(), true);
    }

    /**
     * onAction gets the raw MotionEvent action of every touch; onActionCompleted gets MODE after
     * an entry is recorded, and also gets a value when a lasso closes.
     */
    public interface ActionListener {
        void onAction(int actionMode);

        void onActionCompleted(int mode);
    }

    /**
     * indx is the number of undo steps (cur_Indx + 1) or redo steps (entries above cur_Indx).
     */
    public interface UndoRedoListener {
        void enableRedo(boolean enable, int indx);

        void enableUndo(boolean enable, int indx);
    }

    /**
     * Runs the first fill from the tapped point on a worker thread, with a blocking progress
     * dialog on the main thread, and records the result as a TARGET entry.
     */
    private class AsyncTaskRunner extends AsyncTask<Void, Void, Bitmap> {
        int ch;
        Vector<Point> targetPoints;

        public AsyncTaskRunner(int ch) {
            this.ch = ch;
        }

        public Bitmap doInBackground(Void... value) {
            // A picked colour of 0 equals Color.TRANSPARENT, so no fill or entry is made.
            if (ch == 0)
                return null;
            targetPoints = new Vector<>();
            // Saved before filling, so that updateThreshHold can refill from the original pixels
            // with a new tolerance.
            fillSnapshot = editedBitmap.copy(editedBitmap.getConfig(), true);
            FloodFill(editedBitmap, new Point(point.x, point.y), ch, Color.TRANSPARENT);
            // Fill entries have an empty path; their effect is stored only as the cleared points.
            changesIndx.add(cur_Indx + 1, new Path());
            brushIndx.add(cur_Indx + 1, brush_Size);
            modeIndx.add(cur_Indx + 1, TARGET);
            vectorPoints.add(cur_Indx + 1, new Vector<>(targetPoints));
            lassoIndx.add(cur_Indx + 1, insidCutEnable);
            cur_Indx++;
            clearNextChanges();
            // Keeps the redraw that follows the task from committing a leftover tPath.
            updateOnly = true;
            Log.i("testing", "Time : " + ch + "  " + cur_Indx + "   " + changesIndx.size());
            return null;
        }

        // Scanline flood fill replacing pixels close to targetColor and recording them in targetPoints.
        private void FloodFill(Bitmap img, Point point, int targetColor, int newColor) {
            // Seeds are queued; each matching seed is scanned left, then right from x + 1,
            // clearing pixels and queuing matching pixels above and below. Cleared pixels are
            // transparent, so compareColor rejects them and no pixel is filled twice. For a row A
            // A A B with the seed at x 2, the left scan clears x 2 and 1, the column-0 check
            // clears x 0, and the right scan stops at B.
            if (targetColor != Color.TRANSPARENT) {
                int[] pixls = new int[width * height];
                img.getPixels(pixls, 0, width, 0, 0, width, height);

                LinkedList<Point> points = new LinkedList<Point>();
                points.add(point);
                while (points.size() > 0) {
                    Point pt = points.poll();
                    if (compareColor(pixls[getIndex(pt.x, pt.y, width)], targetColor)) {
                        Point rPt = new Point(pt.x + 1, pt.y);
                        while ((pt.x > 0) && compareColor(pixls[getIndex(pt.x, pt.y, width)], targetColor)) {

                            pixls[getIndex(pt.x, pt.y, width)] = newColor;
                            targetPoints.add(new Point(pt.x, pt.y));

                            if ((pt.y > 0) && compareColor(pixls[getIndex(pt.x, pt.y - 1, width)], targetColor)) {
                                points.add(new Point(pt.x, pt.y - 1));
                            }
                            if ((pt.y < height - 1) && compareColor(pixls[getIndex(pt.x, pt.y + 1, width)], targetColor)) {
                                points.add(new Point(pt.x, pt.y + 1));
                            }
                            pt.x--;
                        }
                        // The left loop stops before column 0, so this check covers that column.
                        if ((pt.x == 0) && compareColor(pixls[getIndex(pt.x, pt.y, width)], targetColor)) {
                            pixls[getIndex(pt.x, pt.y, width)] = newColor;
                            targetPoints.add(new Point(pt.x, pt.y));
                        }
                        while ((rPt.x < width) && compareColor(pixls[getIndex(rPt.x, rPt.y, width)], targetColor)) {
                            pixls[getIndex(rPt.x, rPt.y, width)] = newColor;
                            targetPoints.add(new Point(rPt.x, rPt.y));
                            if ((rPt.y > 0) && compareColor(pixls[getIndex(rPt.x, rPt.y - 1, width)], targetColor)) {
                                points.add(new Point(rPt.x, rPt.y - 1));
                            }
                            if ((rPt.y < height - 1) && compareColor(pixls[getIndex(rPt.x, rPt.y + 1, width)], targetColor)) {
                                points.add(new Point(rPt.x, rPt.y + 1));
                            }
                            rPt.x++;
                        }
                        if ((rPt.x < width) && compareColor(pixls[getIndex(rPt.x, rPt.y, width)], targetColor)) {
                            pixls[getIndex(rPt.x, rPt.y, width)] = newColor;
                            targetPoints.add(new Point(rPt.x, rPt.y));
                        }

                    }
                }
                img.setPixels(pixls, 0, width, 0, 0, width, height);
            }
        }

        /**
         * A transparent pixel on either side never matches, which is what ends the fill at cleared
         * pixels. Alpha is not compared. With TOLERANCE 30, a blue of 0 against 40 fails because
         * 40 is above 30.
         */
        public boolean compareColor(int a, int b) {
            if (a == Color.TRANSPARENT || b == Color.TRANSPARENT)
                return false;
            if (a == b)
                return true;
            if ((Math.abs(Color.red(a) - Color.red(b)) <= TOLERANCE)
                    && (Math.abs(Color.green(a) - Color.green(b)) <= TOLERANCE)
                    && (Math.abs(Color.blue(a) - Color.blue(b)) <= TOLERANCE)) {
                return true;
            }
            return false;
        }


        /**
         * Same truncation as the outer method; it is called from doInBackground, so these listener
         * calls happen on the worker thread.
         */
        private void clearNextChanges() {
            int i = changesIndx.size();

            Log.i("testings", " cur_Indx " + cur_Indx + " Size " + i);
            int indx = cur_Indx + 1;
            while (i > (indx)) {
                Log.i("testings", " indx " + indx);
                changesIndx.remove(indx);
                brushIndx.remove(indx);
                modeIndx.remove(indx);
                vectorPoints.remove(indx);
                lassoIndx.remove(indx);
                i = changesIndx.size();
            }
            if (undoRedoListener != null) {
                undoRedoListener.enableUndo(true, cur_Indx + 1);
                undoRedoListener.enableRedo(false, modeIndx.size() - (cur_Indx + 1));
            }
            if (action_Listener != null) {
                action_Listener.onActionCompleted(MODE);
            }

        }


        /**
         * Runs on the main thread before the fill; the dialog cannot be cancelled, which blocks
         * input until the fill ends.
         */
        public void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getContext());
            pd.setMessage(context.getResources().getString(R.string.processing) + "...");
            pd.setCancelable(false);
            pd.show();


        }

        /**
         * Runs on the main thread after the fill: it dismisses the dialog, shows the result and
         * allows another fill.
         */
        public void onPostExecute(Bitmap result) {
            pd.dismiss();
            invalidate();
            isAutoRunning = false;
        }
    }

    /**
     * Refills from fillSnapshot with the current TOLERANCE and writes the whole result
     * over editedBitmap, replacing the previous fill's pixels.
     */
    private class AsyncTaskRunner1 extends AsyncTask<Void, Void, Bitmap> {
        int ch;
        Vector<Point> targetPoints;

        public AsyncTaskRunner1(int ch) {
            this.ch = ch;
        }

        public Bitmap doInBackground(Void... value) {
            if (ch == 0)
                return null;
            targetPoints = new Vector<>();
            // The start point and colour are the ones from the last TARGET lift, so only the
            // tolerance differs from the first fill.
            FloodFill(new Point(point.x, point.y), ch, Color.TRANSPARENT);
            // With nothing applied, the refill is recorded as a new entry.
            if (cur_Indx < 0) {
                changesIndx.add(cur_Indx + 1, new Path());
                brushIndx.add(cur_Indx + 1, brush_Size);
                modeIndx.add(cur_Indx + 1, TARGET);
                vectorPoints.add(cur_Indx + 1, new Vector<>(targetPoints));
                lassoIndx.add(cur_Indx + 1, insidCutEnable);
                cur_Indx++;
                clearNextChanges();
            } else if (modeIndx.get(cur_Indx) == TARGET && (cur_Indx == (modeIndx.size() - 1))) {
                vectorPoints.set(cur_Indx, new Vector<>(targetPoints));
            } else {
                changesIndx.add(cur_Indx + 1, new Path());
                brushIndx.add(cur_Indx + 1, brush_Size);
                modeIndx.add(cur_Indx + 1, TARGET);
                vectorPoints.add(cur_Indx + 1, new Vector<>(targetPoints));
                lassoIndx.add(cur_Indx + 1, insidCutEnable);
                cur_Indx++;
                clearNextChanges();
            }
            Log.i("testing", "Time : " + ch + "  " + cur_Indx + "   " + changesIndx.size());
            return null;
        }

        // Flood fill on the saved fillSnapshot, writing the result into editedBitmap.
        private void FloodFill(Point point, int targetColor, int newColor) {
            if (targetColor != Color.TRANSPARENT) {
                int[] pixls = new int[width * height];
                fillSnapshot.getPixels(pixls, 0, width, 0, 0, width, height);

                LinkedList<Point> points = new LinkedList<Point>();
                points.add(point);
                while (points.size() > 0) {
                    Point pt = points.poll();
                    if (compareColor(pixls[getIndex(pt.x, pt.y, width)], targetColor)) {
                        Point rPt = new Point(pt.x + 1, pt.y);
                        while ((pt.x > 0) && compareColor(pixls[getIndex(pt.x, pt.y, width)], targetColor)) {

                            pixls[getIndex(pt.x, pt.y, width)] = newColor;
                            targetPoints.add(new Point(pt.x, pt.y));

                            if ((pt.y > 0) && compareColor(pixls[getIndex(pt.x, pt.y - 1, width)], targetColor)) {
                                points.add(new Point(pt.x, pt.y - 1));
                            }
                            if ((pt.y < height - 1) && compareColor(pixls[getIndex(pt.x, pt.y + 1, width)], targetColor)) {
                                points.add(new Point(pt.x, pt.y + 1));
                            }
                            pt.x--;
                        }
                        if ((pt.x == 0) && compareColor(pixls[getIndex(pt.x, pt.y, width)], targetColor)) {
                            pixls[getIndex(pt.x, pt.y, width)] = newColor;
                            targetPoints.add(new Point(pt.x, pt.y));
                        }
                        while ((rPt.x < width) && compareColor(pixls[getIndex(rPt.x, rPt.y, width)], targetColor)) {
                            pixls[getIndex(rPt.x, rPt.y, width)] = newColor;
                            targetPoints.add(new Point(rPt.x, rPt.y));
                            if ((rPt.y > 0) && compareColor(pixls[getIndex(rPt.x, rPt.y - 1, width)], targetColor)) {
                                points.add(new Point(rPt.x, rPt.y - 1));
                            }
                            if ((rPt.y < height - 1) && compareColor(pixls[getIndex(rPt.x, rPt.y + 1, width)], targetColor)) {
                                points.add(new Point(rPt.x, rPt.y + 1));
                            }
                            rPt.x++;
                        }
                        if ((rPt.x < width) && compareColor(pixls[getIndex(rPt.x, rPt.y, width)], targetColor)) {
                            pixls[getIndex(rPt.x, rPt.y, width)] = newColor;
                            targetPoints.add(new Point(rPt.x, rPt.y));
                        }


                    }
                }
                // The whole array, built from fillSnapshot, replaces editedBitmap, so anything
                // drawn since the snapshot is overwritten by the refilled image.
                editedBitmap.setPixels(pixls, 0, width, 0, 0, width, height);
            }
        }

        public boolean compareColor(int a, int b) {
            if (a == Color.TRANSPARENT || b == Color.TRANSPARENT)
                return false;
            if (a == b)
                return true;
            if ((Math.abs(Color.red(a) - Color.red(b)) <= TOLERANCE)
                    && (Math.abs(Color.green(a) - Color.green(b)) <= TOLERANCE)
                    && (Math.abs(Color.blue(a) - Color.blue(b)) <= TOLERANCE)) {
                return true;
            }
            return false;
        }


        /**
         * Unlike the outer method, this one does not call onActionCompleted.
         */
        private void clearNextChanges() {
            int i = changesIndx.size();

            Log.i("testings", " cur_Indx " + cur_Indx + " Size " + i);
            int indx = cur_Indx + 1;
            while (i > (indx)) {
                Log.i("testings", " indx " + indx);
                changesIndx.remove(indx);
                brushIndx.remove(indx);
                modeIndx.remove(indx);
                vectorPoints.remove(indx);
                lassoIndx.remove(indx);
                i = changesIndx.size();
            }
            if (undoRedoListener != null) {
                undoRedoListener.enableUndo(true, cur_Indx + 1);
                undoRedoListener.enableRedo(false, modeIndx.size() - (cur_Indx + 1));
            }


        }

        public void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getContext());
            pd.setMessage(context.getResources().getString(R.string.processing) + "...");
            pd.setCancelable(false);
            pd.show();
        }

        public void onPostExecute(Bitmap result) {
            pd.dismiss();
            invalidate();
            isAutoRunning = false;
        }
    }

    /**
     * Index into a row-major pixel array whose rows are rowWidth long. With width 100, (5, 3)
     * gives 305 and (5, 0) gives 5.
     */
    public int getIndex(int x, int y, int rowWidth) {
        if (y != 0)
            return x + (rowWidth * y);
        else
            return x;
    }

    /**
     * Divides by the scale and returns a float; callers that cast to int truncate it, so 45 at
     * scale 2 gives 22.5 and then 22.
     */
    public float updatebrushsize(int orgValue, float sc) {
        return (orgValue / sc);

    }
}
