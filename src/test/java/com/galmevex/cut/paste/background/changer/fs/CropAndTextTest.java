/*
 * Robolectric tests with native graphics that drive the crop and text screens through their views.
 * The crop test writes a four-colour picture to external storage, points Glob.galleryImageUri at
 * it, then clicks each ratio tile, Done and the rotate buttons and checks the static crop result.
 * The text test types text, picks a font, a palette colour and a dialog colour, then checks the
 * AppConst values Done stores. The helpers until, write and pickColour come from other test
 * classes.
 */
package com.galmevex.cut.paste.background.changer.fs;

import static com.galmevex.cut.paste.background.changer.fs.EraserTest.until;
import static com.galmevex.cut.paste.background.changer.fs.NewBackgroundTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmevex.cut.paste.background.changer.fs.splashdata.tokendata.Glob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The crop and text screens, opened as the new-background screen opens them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropAndTextTest {
    /**
     * Runs the activity through setup with an explicit intent naming it.
     */
    private static <T extends Activity> T start(Class<T> c) {
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
    }

    /**
     * Finds views by id name, so the tile loop can build names such as lll_1_1.
     */
    private static View find(Activity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    /**
     * Clicks Done and reads the static field the crop screen fills.
     */
    private static Bitmap done(Activity a) {
        a.findViewById(R.id.ivdone).performClick();
        return SampleCropActivity.cropedbitmap;
    }

    @Test
    public void ratioTilesRotationDoneAndBack() throws Exception {
        // A 5:2 picture in quarters: red, green above blue, yellow.
        int[] q = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        // 300x120 is 5:2, the 2.5 used for the first two tiles; each quarter is 150x60.
        Bitmap pic = Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(q[i]);
            // i % 2 picks the column and i / 2 the row, so i = 2 paints blue from (0, 60) to (150,
            // 120), the bottom-left quarter.
            new Canvas(pic).drawRect(i % 2 * 150, i / 2 * 60, i % 2 * 150 + 150, i / 2 * 60 + 60, paint);
        }
        File f = new File(Environment.getExternalStorageDirectory(), "q.png");
        write(f, pic);
        Glob.galleryImageUri = f.getPath();
        SampleCropActivity a = start(SampleCropActivity.class);
        // Waits until the picture has loaded into the crop view.
        until(() -> a.mCropView.getDrawable() != null);

        // Per tile, lll_ is clicked, ll_ is its icon and tv_ its label.
        String[] tiles = {"free", "Original", "1_1", "3_4", "4_3", "4_6", "6_4", "9_16", "16_9"};
        float[] ratio = {2.5f, 2.5f, 1, 3 / 4f, 4 / 3f, 4 / 6f, 6 / 4f, 9 / 16f, 16 / 9f};
        int yellow = a.getResources().getColor(R.color.light_yellow), pw = 0, ph = 0;
        for (int i = 0; i < tiles.length; i++) {
            find(a, "lll_" + tiles[i]).performClick();
            for (int k = 0; k < tiles.length; k++) {
                // Only the chosen tile has a colour-filtered icon and a light_yellow label; the
                // others stay white.
                assertEquals(k == i, ((ImageView) find(a, "ll_" + tiles[k])).getColorFilter() != null);
                assertEquals(k == i ? yellow : Color.WHITE, ((TextView) find(a, "tv_" + tiles[k])).getCurrentTextColor());
            }
            // The largest frame of the ratio, centred: its corners lie in the four quarters.
            Bitmap c = done(a);
            // The free crop of the whole picture sets the reference size pw x ph.
            if (i == 0) {
                pw = c.getWidth();
                ph = c.getHeight();
            }
            // Largest frame of the ratio: for 300x120 at 1:1, w = min(300, 120) = 120 and h =
            // min(120, 300) = 120; at 16:9, w = 213 and h = 120.
            int w = Math.round(Math.min(pw, ph * ratio[i])), h = Math.round(Math.min(ph, pw / ratio[i]));
            assertEquals(tiles[i], w, c.getWidth(), 1);
            assertEquals(tiles[i], h, c.getHeight(), 1);
            int[] corners = {c.getPixel(0, 0), c.getPixel(c.getWidth() - 1, 0), c.getPixel(0, c.getHeight() - 1),
                    c.getPixel(c.getWidth() - 1, c.getHeight() - 1)};
            // A centred frame always reaches into all four quarters, so its corners read red,
            // green, blue, yellow.
            assertArrayEquals(q, corners);
        }
        assertEquals(2.5f, pw / (float) ph, 0.02);

        find(a, "lll_free").performClick();
        // A right turn brings the bottom-left quarter (blue) to the top-left and swaps width and
        // height.
        a.findViewById(R.id.buttonRotateRight).performClick();
        Bitmap c = done(a);
        assertEquals(ph, c.getWidth());
        assertEquals(Color.BLUE, c.getPixel(0, 0));
        // Two left turns after one right leave one net left turn, which brings the top-right
        // quarter (green) to the top-left.
        a.findViewById(R.id.buttonRotateLeft).performClick();
        a.findViewById(R.id.buttonRotateLeft).performClick();
        c = done(a);
        assertEquals(pw, c.getHeight());
        assertEquals(Color.GREEN, c.getPixel(0, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // Backing out of a fresh screen cancels and leaves the last crop in the static field.
        SampleCropActivity back = start(SampleCropActivity.class);
        back.findViewById(R.id.ivback).performClick();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertSame(c, SampleCropActivity.cropedbitmap);
    }

    @Test
    public void textPreviewFontColourAndDone() throws Exception {
        // addtext is static, so it is cleared first to make the later check meaningful.
        AppConst.addtext = false;
        TextPortraitActivity a = start(TextPortraitActivity.class);
        TextView preview = a.findViewById(R.id.tv_preview);
        // The preview shows the spaces as typed; Done stores the trimmed text.
        a.edt_text.setText("  Hello ");
        assertEquals("  Hello ", preview.getText().toString());
        RecyclerView fonts = a.findViewById(R.id.fontlistview), colours = a.findViewById(R.id.colorlistview);
        until(() -> fonts.getChildCount() > 3 && colours.getChildCount() > 2);

        // Font 3 is checked by measured width, which must match font3.TTF and differ from the
        // default font.
        fonts.getChildAt(3).performClick();
        Typeface tf = preview.getTypeface();
        Paint shown = new Paint(), font3 = new Paint();
        shown.setTypeface(tf);
        font3.setTypeface(Typeface.createFromAsset(a.getAssets(), "fonts/font3.TTF"));
        assertEquals(font3.measureText("Hello"), shown.measureText("Hello"), 0.01);
        assertNotEquals(new Paint().measureText("Hello"), shown.measureText("Hello"), 0.5);
        // Item 0 leaves the preview typeface as the same object.
        fonts.getChildAt(0).performClick();
        assertSame(tf, preview.getTypeface());

        colours.getChildAt(2).performClick();
        // Palette item 2 colours the preview with entry 2 of color_array.
        assertEquals(a.getResources().obtainTypedArray(R.array.color_array).getColor(2, 0), preview.getCurrentTextColor());
        // More colours: the dialog's darkest corner is black.
        a.ivmorecolor.performClick();
        pickColour(1, 1);
        until(() -> preview.getCurrentTextColor() == Color.BLACK);

        a.iv_done.performClick();
        assertTrue(AppConst.addtext);
        assertEquals("Hello", AppConst.text);
        assertEquals(Color.BLACK, AppConst.color);
        assertSame(tf, AppConst.typeface);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        AppConst.addtext = false;
        TextPortraitActivity blank = start(TextPortraitActivity.class);
        // Text of only spaces counts as empty: Done shows a toast, the screen stays open and
        // addtext stays false.
        blank.edt_text.setText("   ");
        blank.iv_done.performClick();
        assertEquals("Please add some text first", ShadowToast.getTextOfLatestToast());
        assertFalse(blank.isFinishing());
        assertFalse(AppConst.addtext);
    }
}
