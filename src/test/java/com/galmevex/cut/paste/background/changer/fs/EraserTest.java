package com.galmevex.cut.paste.background.changer.fs;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The eraser screen. The test picture (200x150: blue ground, a rectangle x 50..149 of
 * red rows 40..79, near-red (225,30,30) rows 80..94, dark red (200,0,0) rows 95..109) is fitted
 * to the 320x350 work area as 320x240, so the rectangle is x 80..239: red rows 64..127, near-red
 * 128..151, dark red 152..175. Offset starts at 75 px, radius at 20 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EraserTest {

    static File picture() throws Exception {
        return picture(200, 150);
    }

    /** The same drawing on a width x height ground. */
    static File picture(int width, int height) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.BLUE);
        Paint p = new Paint();
        int[] colours = {Color.RED, 0xFFE11E1E, 0xFFC80000}, rows = {40, 80, 95, 110};
        for (int i = 0; i < 3; i++) {
            p.setColor(colours[i]);
            c.drawRect(50, rows[i], 150, rows[i + 1], p);
        }
        File f = new File(Environment.getExternalStorageDirectory(), "in.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    static Sol_Background_Crop_Activty start(Uri uri) {
        return Robolectric.buildActivity(Sol_Background_Crop_Activty.class,
                new Intent().putExtra("photoUri", uri)).setup().get();
    }

    static Sol_Background_Crop_Activty open() throws Exception {
        return open(200, 150);
    }

    static Sol_Background_Crop_Activty open(int width, int height) throws Exception {
        Sol_Background_Crop_Activty a = start(Uri.fromFile(picture(width, height)));
        until(() -> a.dview != null);
        return a;
    }

    /** Lets the main looper (its clock too) and background threads run, then until c holds (at most 20 s). */
    static void until(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; ; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (c.getAsBoolean()) return;
            assertTrue(i < 200);
            Thread.sleep(50);
        }
    }

    /** A touch event with one pointer per x, y pair (pointer ids 0, 1). */
    static MotionEvent ev(int action, float... xy) {
        int n = xy.length / 2;
        PointerProperties[] pp = new PointerProperties[n];
        PointerCoords[] pc = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new PointerProperties();
            pp[i].id = i;
            pc[i] = new PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        long t = SystemClock.uptimeMillis();
        return obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void touch(View v, int action, float... xy) {
        v.dispatchTouchEvent(ev(action, xy));
    }

    /** Pinches or turns with two fingers: the second moves from (x1, y1) to (x2, y2) around (100, 100). */
    static void twoFingers(View v, float x1, float y1, float x2, float y2) {
        touch(v, ACTION_DOWN, 100, 100);
        touch(v, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 100, 100, x1, y1);
        touch(v, ACTION_MOVE, 100, 100, x2, y2);
        touch(v, ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 100, 100, x2, y2);
        touch(v, ACTION_UP, 100, 100);
    }

    /** One display frame: the window is drawn, so the drawing view paints its pending stroke. */
    static void frame(Activity a) {
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        frame(a);
    }

    /** A finger drag across the picture at height y, painted as the finger lifts. */
    static void stroke(Sol_Background_Crop_Activty a, float y) {
        frame(a);
        touch(a.dview, ACTION_DOWN, 20, y);
        touch(a.dview, ACTION_MOVE, 300, y);
        touch(a.dview, ACTION_UP, 300, y);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The drawing view's pixels in [l, r) x [t, b) are those of ref, or transparent when ref is null. */
    static void area(Sol_Background_Crop_Activty a, Bitmap ref, int l, int t, int r, int b) {
        Bitmap now = a.dview.getFinalBitmap();
        for (int x = l; x < r; x++) {
            for (int y = t; y < b; y++) {
                assertEquals(x + "," + y, ref == null ? 0 : ref.getPixel(x, y), now.getPixel(x, y));
            }
        }
    }

    /** The top-left corner of shown has the pixels of the drawable's tile. */
    static boolean tiled(Bitmap shown, int res) {
        Bitmap tile = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), res);
        int w = tile.getWidth(), h = tile.getHeight();
        int[] want = new int[w * h], got = new int[w * h];
        tile.getPixels(want, 0, w, 0, 0, w, h);
        shown.getPixels(got, 0, w, 0, 0, w, h);
        return Arrays.equals(want, got);
    }

    static Bitmap shown(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    @Test
    public void importFitsPictureOverBackdropAndBadUrisClose() throws Exception {
        Sol_Background_Crop_Activty a = start(Uri.fromFile(picture()));
        a.findViewById(R.id.auto_btns).performClick();
        assertEquals(a.getString(R.string.import_img_warning), ShadowToast.getTextOfLatestToast());
        until(() -> a.dview != null);
        Bitmap b = a.dview.getFinalBitmap();
        assertEquals(320, b.getWidth());
        assertEquals(240, b.getHeight());
        assertEquals(Color.RED, b.getPixel(160, 100));
        assertEquals(Color.BLUE, b.getPixel(300, 220));
        assertSame(a.findViewById(R.id.main_rels), a.dview.getParent());
        Bitmap bg = shown(a.findViewById(R.id.tbg_imgs));
        assertEquals(320, bg.getWidth());
        assertEquals(350, bg.getHeight());
        assertTrue(tiled(bg, R.drawable.tbg));

        File junk = new File(Environment.getExternalStorageDirectory(), "junk.png");
        Files.write(junk.toPath(), new byte[]{1, 2, 3});
        for (Uri uri : new Uri[]{null, Uri.fromFile(junk)}) {
            Sol_Background_Crop_Activty e = start(uri);
            until(e::isFinishing);
            assertEquals(a.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        }

        // Back within the first second: the posted tiling and import do not run.
        Sol_Background_Crop_Activty gone = start(Uri.fromFile(picture()));
        gone.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(((ImageView) gone.findViewById(R.id.tbg_imgs)).getDrawable());
        assertNull(gone.dview);
    }

    /** Checks the fill of the rectangle down to clearTo, kept from keepFrom, and the blue ground untouched. */
    static void filled(Sol_Background_Crop_Activty a, Bitmap before, int clearTo, int keepFrom) {
        area(a, null, 82, 66, 238, clearTo);
        area(a, before, 82, keepFrom, 238, 174);
        area(a, before, 0, 0, 320, 61);
        area(a, before, 0, 179, 320, 240);
        area(a, before, 0, 0, 77, 240);
        area(a, before, 243, 0, 320, 240);
    }

    @Test
    public void autoTapClearsConnectedColourAndThresholdRedoesFill() throws Exception {
        Sol_Background_Crop_Activty a = open();
        click(a, R.id.auto_btns);
        Bitmap before = a.dview.getFinalBitmap();
        // The tap is on the rectangle's first pure red row, 65.
        touch(a.dview, ACTION_UP, 160, 65 + 75);
        until(() -> !a.dview.isAutoRunning && text(a, R.id.txt_undos).equals("1"));
        // Tolerance 30: red and near-red (30 off in each channel) go, dark red (55 off) stays.
        filled(a, before, 150, 154);

        SeekBar bar = a.findViewById(R.id.threshold_seekbarr);
        int[] progress = {60, 0};
        int[][] rows = {{174, 174}, {126, 130}};
        for (int i = 0; i < 2; i++) {
            bar.setProgress(progress[i]);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            until(() -> !a.dview.isAutoRunning);
            // Tolerance 70 takes the dark red too; tolerance 10 then leaves only pure red cleared.
            filled(a, before, rows[i][0], rows[i][1]);
        }
        assertEquals("1", text(a, R.id.txt_undos));
    }

    @Test
    public void eraseStrokeClearsAndRestoreStrokePaintsBack() throws Exception {
        Sol_Background_Crop_Activty a = open();
        click(a, R.id.erase_btn_rels);
        ((SeekBar) a.findViewById(R.id.radius_seekbarr)).setProgress(28);
        ((SeekBar) a.findViewById(R.id.offset_seekbarr)).setProgress(200);
        Bitmap before = a.dview.getFinalBitmap();
        // Radius 30 and offset 50: the finger at y 150 clears rows 85..115.
        stroke(a, 150);
        area(a, null, 30, 88, 290, 113);
        area(a, before, 0, 0, 320, 82);
        area(a, before, 0, 119, 320, 240);

        click(a, R.id.restore_btns);
        stroke(a, 150);
        area(a, before, 30, 88, 290, 113);
    }

    @Test
    public void lassoInsideAndOutsideCutsReapplyOnSnapshot() throws Exception {
        Sol_Background_Crop_Activty a = open();
        click(a, R.id.lasso_btn_lay1s);
        Bitmap before = a.dview.getFinalBitmap();
        // The box x 100..220, y 50..150 (the finger 75 px lower), closed on release.
        touch(a.dview, ACTION_DOWN, 100, 125);
        touch(a.dview, ACTION_MOVE, 220, 125);
        touch(a.dview, ACTION_MOVE, 220, 225);
        touch(a.dview, ACTION_UP, 100, 225);
        int[] cuts = {R.id.inside_cut_layy, R.id.outside_cut_layy, R.id.inside_cut_layy};
        for (int i = 0; i < 3; i++) {
            click(a, cuts[i]);
            boolean inside = i != 1;
            area(a, inside ? null : before, 102, 52, 218, 148);
            area(a, inside ? before : null, 0, 0, 98, 240);
            area(a, inside ? before : null, 0, 152, 320, 240);
        }
    }

    @Test
    public void undoAndRedoTakeBackAndPutBackOneChange() throws Exception {
        Sol_Background_Crop_Activty a = open();
        click(a, R.id.erase_btns);
        stroke(a, 100 + 75);
        Bitmap one = a.dview.getFinalBitmap();
        stroke(a, 200 + 75);
        Bitmap two = a.dview.getFinalBitmap();
        assertFalse(two.sameAs(one));
        View redo = a.findViewById(R.id.btn_redoo);

        a.findViewById(R.id.btn_undos).performClick();
        until(() -> text(a, R.id.txt_redos).equals("1"));
        assertTrue(a.dview.getFinalBitmap().sameAs(one));
        assertEquals("1", text(a, R.id.txt_undos));
        assertTrue(redo.isEnabled());
        assertEquals(R.drawable.ic_redo, shadowOf(redo.getBackground()).getCreatedFromResId());

        redo.performClick();
        until(() -> text(a, R.id.txt_redos).equals("0"));
        assertTrue(a.dview.getFinalBitmap().sameAs(two));
        assertEquals("2", text(a, R.id.txt_undos));
        assertFalse(redo.isEnabled());
    }

    @Test
    public void zoomPinchesAndMovesAndNextToolTakesScale() throws Exception {
        Sol_Background_Crop_Activty a = open();
        click(a, R.id.zoom_btn_rels);
        View work = a.findViewById(R.id.main_rels);
        twoFingers(work, 150, 100, 200, 100);
        assertEquals(2f, work.getScaleX(), 1e-4);
        touch(work, ACTION_DOWN, 100, 100);
        touch(work, ACTION_MOVE, 130, 120);
        touch(work, ACTION_UP, 130, 120);
        assertEquals(30f, work.getTranslationX(), 1e-4);
        assertEquals(20f, work.getTranslationY(), 1e-4);

        click(a, R.id.erase_btns);
        Bitmap before = a.dview.getFinalBitmap();
        // At scale 2 the offset is 37 and the brush 10 px wide, in picture pixels.
        stroke(a, 100 + 37);
        area(a, null, 30, 98, 290, 103);
        area(a, before, 0, 0, 320, 93);
        area(a, before, 0, 108, 320, 240);

        // At density 2 the 18dp brush is 36 px, 18 at scale 2.
        RuntimeEnvironment.setQualifiers("xhdpi");
        Sol_Drawing_View v = new Sol_Drawing_View(RuntimeEnvironment.getApplication());
        v.updateOnScale(2);
        assertEquals(18, v.brush_Size);
    }

    @Test
    public void backdropButtonCyclesTilesAndPreviewsNext() throws Exception {
        Sol_Background_Crop_Activty a = open();
        View button = a.findViewById(R.id.btn_bgs);
        int[] tiles = {R.drawable.tbg1, R.drawable.tbg2, R.drawable.tbg3, R.drawable.tbg4, R.drawable.tbg5, R.drawable.tbg};
        for (int i = 0; i < 6; i++) {
            button.performClick();
            assertTrue(tiled(shown(a.findViewById(R.id.tbg_imgs)), tiles[i]));
            assertTrue(tiled(((BitmapDrawable) button.getBackground()).getBitmap(), tiles[(i + 1) % 6]));
        }
    }

    @Test
    public void saveHandsEditedBitmapToSmoothScreen() throws Exception {
        Sol_Background_Crop_Activty a = open();
        click(a, R.id.erase_btns);
        stroke(a, 100 + 75);
        Bitmap edited = a.dview.getFinalBitmap();
        a.findViewById(R.id.save_image_btns).performClick();
        assertEquals(Sol_Smooth_Croped_Photo_Activity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Sol_Background_Crop_Activty.erasedBitmap.sameAs(edited));
        assertEquals(0, Sol_Background_Crop_Activty.erasedBitmap.getPixel(160, 100));
        assertEquals(Color.RED, Sol_Background_Crop_Activty.erasedBitmap.getPixel(160, 80));
    }
}
