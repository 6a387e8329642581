/*
 * Robolectric tests for the smooth screen, reached as a user reaches it: smooth opens the eraser,
 * runs Auto, saves and builds the smooth screen from the started intent. soft counts partly
 * transparent pixels in a row to detect feathering, and save steps through the two choices of the
 * save dialog and decodes the written file. near compares colours channel by channel within 12,
 * and error detects the shown error dialog. The tests depend on the static bitmaps passed between
 * screens and on the "in.png" photo in external storage.
 */
package com.galmevex.cut.paste.background.changer.fs;

import static com.galmevex.cut.paste.background.changer.fs.EraserTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * The smooth screen. The cut-out comes from the eraser as the user makes it: Auto on the blue
 * ground of EraserTest's picture leaves the red rectangle (x 80..239, y 64..175 of 320x240), then
 * Save.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmoothTest {

    static Sol_Smooth_Croped_Photo_Activity smooth(int width, int height) throws Exception {
        Sol_Background_Crop_Activty a = open(width, height);
        click(a, R.id.auto_btns);
        // After Auto is chosen, a touch lifted on the blue ground applies Auto there.
        touch(a.dview, MotionEvent.ACTION_UP, 10, 10 + 75);
        // Waits for Auto to finish before saving, so the cut-out passed on is complete.
        until(() -> !a.dview.isAutoRunning);
        a.findViewById(R.id.save_image_btns).performClick();
        Sol_Smooth_Croped_Photo_Activity s = Robolectric.buildActivity(Sol_Smooth_Croped_Photo_Activity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        until(() -> ((ImageView) s.findViewById(R.id.main_imgs)).getDrawable() != null);
        return s;
    }

    /** The number of pixels in row y whose alpha is strictly between 0 and 255. */
    static int soft(Bitmap b, int y) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            int alpha = Color.alpha(b.getPixel(x, y));
            n += alpha > 0 && alpha < 255 ? 1 : 0;
        }
        return n;
    }

    @Test
    public void smoothBarFeathersEdgeAndCutOutDragsAndTurns() throws Exception {
        Sol_Smooth_Croped_Photo_Activity s = smooth(200, 150);
        ImageView cut = s.findViewById(R.id.main_imgs);
        // Before any smoothing, row 120 has no partly transparent pixels: the edge is hard.
        assertEquals(0, soft(shown(cut), 120));
        SeekBar bar = s.findViewById(R.id.seekbars);
        // The bar only takes effect on onStopTrackingTouch, so the test calls it after each
        // setProgress. At 10 the row gains soft pixels while the outside stays clear and the
        // inside opaque; at 0 the edge is hard again.
        for (int progress : new int[]{10, 0}) {
            bar.setProgress(progress);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            Bitmap b = shown(cut);
            assertEquals(0, Color.alpha(b.getPixel(20, 120)));
            assertEquals(255, Color.alpha(b.getPixel(160, 120)));
            assertEquals(progress > 0, soft(b, 120) > 0);
        }
        // At 0 the view again shows the eraser screen's erasedBitmap object itself.
        assertSame(Sol_Background_Crop_Activty.erasedBitmap, shown(cut));

        touch(cut, MotionEvent.ACTION_DOWN, 100, 100);
        touch(cut, MotionEvent.ACTION_MOVE, 140, 90);
        touch(cut, MotionEvent.ACTION_UP, 140, 90);
        assertEquals(40f, cut.getTranslationX(), 1e-4);
        assertEquals(-10f, cut.getTranslationY(), 1e-4);
        twoFingers(cut, 200, 100, 100, 200);
        // The two-finger gesture turns the cut-out by 90 degrees and leaves its scale at 1.
        assertEquals(90f, cut.getRotation(), 1e-3);
        assertEquals(1f, cut.getScaleX(), 1e-4);

        // Without the original photo the cut-out itself gives the pixels inside the feathered edge.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "in.png").delete());
        // Built with no intent; the screen works from the static cut-out left by the first screen.
        Sol_Smooth_Croped_Photo_Activity t = Robolectric.buildActivity(Sol_Smooth_Croped_Photo_Activity.class).setup().get();
        bar = t.findViewById(R.id.seekbars);
        bar.setProgress(10);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        Bitmap b = shown(t.findViewById(R.id.main_imgs));
        // The pixel at (160, 120), inside the rectangle, is still red after feathering.
        assertEquals(Color.RED, b.getPixel(160, 120));
        assertTrue(soft(b, 120) > 0);
    }

    /** Save, then the format, then the size; returns the written picture after the save screen opens. */
    static Bitmap save(Sol_Smooth_Croped_Photo_Activity s, int format, int size, boolean png) throws Exception {
        s.findViewById(R.id.imgBtnSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(format).performClick();
        ShadowDialog.getLatestDialog().findViewById(size).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the loop keeps the first one
        // it finds.
        until(() -> (next[0] = shadowOf(s).getNextStartedActivity()) != null);
        assertEquals(Sol_Save_Photo_Activity.class.getName(), next[0].getComponent().getClassName());
        // The default is the opposite of png, so a missing extra fails the check; PNG saves ask
        // for the tiled backdrop.
        assertEquals(png, next[0].getBooleanExtra("showTbg", !png));
        File f = new File(next[0].getStringExtra("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), s.getString(R.string.app_name)), f.getParentFile());
        assertTrue(f.getName().matches("Photo_\\d+" + (png ? "\\.png" : "\\.jpg")));
        return BitmapFactory.decodeFile(f.getPath());
    }

    /**
     * Checks blue, green and red (shifts 0, 8 and 16) within 12 each and leaves alpha out, because
     * JPEG changes colours slightly.
     */
    static void near(int want, int got) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(want >> shift & 255, got >> shift & 255, 12);
        }
    }

    @Test
    public void saveDialogAddsBackgroundOrWritesPngAndJpgSizes() throws Exception {
        Sol_Smooth_Croped_Photo_Activity s = smooth(150, 200);
        s.findViewById(R.id.imgBtnSave).performClick();
        // In the first dialog btn_add_bg opens the new-background screen. In the size dialog the
        // same three ids choose the full size, 0.6 and 0.4.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_bg).performClick();
        assertEquals(Sol_Set_New_Background_Image_Activity.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // The picture is the portrait 150x200: the sizes are its own, 0.6 and 0.4 of it.
        int[] sizes = {R.id.btn_add_bg, R.id.btn_save_png, R.id.btn_save_jpg}, widths = {150, 90, 60};
        for (int i = 0; i < 3; i++) {
            Bitmap b = save(s, R.id.btn_save_png, sizes[i], true);
            int w = widths[i];
            assertEquals(w, b.getWidth());
            // The height keeps the 4:3 ratio: 150 gives 200, 90 gives 120 and 60 gives 80. The red
            // point (w/2, 3w/10) is, for example, (75, 45) at full size.
            assertEquals(w * 4 / 3, b.getHeight());
            assertEquals(Color.TRANSPARENT, b.getPixel(2, 2));
            assertEquals(Color.RED, b.getPixel(w / 2, w * 3 / 10));
        }
        Bitmap jpg = save(s, R.id.btn_save_jpg, R.id.btn_add_bg, false);
        assertEquals(150, jpg.getWidth());
        assertEquals(200, jpg.getHeight());
        // JPG puts white where the PNG is transparent, and a fixed colour at the bottom-right
        // corner.
        near(Color.WHITE, jpg.getPixel(2, 2));
        near(Color.RED, jpg.getPixel(100, 60));
        near(0x3bc3f5, jpg.getPixel(149, 199));

        // Normal resolution on a photo that can no longer be read: the retries end and the error shows.
        s.findViewById(R.id.imgBtnSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_jpg).performClick();
        // The photo is spoiled after the format is chosen but before the size, so only the
        // normal-resolution save tries to read it again.
        Files.write(new File(Environment.getExternalStorageDirectory(), "in.png").toPath(), new byte[]{1, 2, 3});
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_jpg).performClick();
        until(SmoothTest::error);
        // The save folder cannot be made: a toast says so, and the error shows.
        File plain = new File(Environment.getExternalStorageDirectory(), "plain");
        // A plain file used as the storage root, so the save folder cannot be created under it.
        Files.write(plain.toPath(), new byte[]{1});
        ShadowEnvironment.setExternalStorageDirectory(plain.toPath());
        s.findViewById(R.id.imgBtnSave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_png).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_bg).performClick();
        until(SmoothTest::error);
        assertEquals("Can't create directory to save image.", ShadowToast.getTextOfLatestToast());

        s.findViewById(R.id.imgBtnBack).performClick();
        // The back button finishes the screen.
        assertTrue(s.isFinishing());
    }

    /** The latest dialog is the shown save error. */
    static boolean error() {
        // Only an appcompat AlertDialog that is showing counts as the error; other dialogs, such
        // as progress dialogs, do not.
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing();
    }
}
