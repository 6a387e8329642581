/*
 * Drives the sticker screen and the font screen with touch and wait helpers from the other tests.
 * The first test checks the sticker view's rules in order on one sticker, so each step starts from
 * where the last one left it. The second test draws a resized text sticker on a real bitmap, which
 * NATIVE graphics mode allows. The third test checks the font grid's item offsets against worked
 * numbers.
 */
package com.galmevex.cut.paste.background.changer.fs;

import static com.galmevex.cut.paste.background.changer.fs.EraserTest.touch;
import static com.galmevex.cut.paste.background.changer.fs.EraserTest.until;
import static com.galmevex.cut.paste.background.changer.fs.NewBackgroundTest.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galmevex.cut.paste.background.changer.fs.customStickerviews.Sticker;
import com.galmevex.cut.paste.background.changer.fs.customStickerviews.StickerView;
import com.galmevex.cut.paste.background.changer.fs.customStickerviews.TextSticker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Rules under the sticker, text-sticker and text screens: sticker touch rules, text fitting, the grid spacing. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerRulesTest {
    @Test
    public void lockingConstrainingAndTheScaleIcon() throws Exception {
        Sol_Set_New_Background_Image_Activity a = open();
        a.addDrawableSticker(ContextCompat.getDrawable(a, R.drawable.sticker1));
        StickerView v = a.findViewById(R.id.sticker_view);
        Sticker s = a.drawableSticker;
        float[] c = s.getMappedCenter();

        // Locked: a drag leaves the sticker; the touch is a tap on the view, which the app answers by unlocking.
        v.setLocked(true);
        drag(v, c[0], c[1], 50, 0);
        assertArrayEquals(c, s.getMappedCenter(), 0.01f);
        // The second drag below moves the sticker only because the unlock runs here first.
        until(() -> true); // runs the posted click
        drag(v, c[0], c[1], 50, 0);
        assertEquals(c[0] + 50, s.getMappedCenter()[0], 0.01);
        // Constrained: the centre stops at the view's edge.
        drag(v, c[0] + 50, c[1], 1000, -1000);
        // Both axes clamp here: x stops at the view's width and y at 0, the top-right corner.
        assertArrayEquals(new float[]{v.getWidth(), 0}, s.getMappedCenter(), 0.01f);

        // The bottom-right icon, dragged a quarter turn round the centre to twice the distance.
        c = s.getMappedCenter();
        float[] p = s.getMappedPoints();
        double w = Math.hypot(p[2] - p[0], p[3] - p[1]);
        // This is the vector from the centre to the bottom-right icon; the target (c0 - 2dy, c1 +
        // 2dx) is that vector turned a quarter turn and doubled, so dx=100 and dy=50 give an
        // offset of (-100, 200).
        float dx = p[6] - c[0], dy = p[7] - c[1];
        touch(v, DOWN, p[6], p[7]);
        touch(v, MOVE, c[0] - 2 * dy, c[1] + 2 * dx);
        touch(v, UP, c[0] - 2 * dy, c[1] + 2 * dx);
        p = s.getMappedPoints();
        // p[0..3] is the top edge, so doubling the icon's distance must double its length, within
        // half a pixel.
        assertEquals(2 * w, Math.hypot(p[2] - p[0], p[3] - p[1]), 0.5);
        // The test expects the top edge to end up pointing along +y, a quarter turn from
        // horizontal.
        assertEquals(90, Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0])), 0.5);
        assertArrayEquals(c, s.getMappedCenter(), 0.01f);
    }

    @Test
    public void resizedTextFitsItsBox() {
        for (String text : new String[]{"Supercalifragilistic", "Hi"}) {
            TextSticker t = new TextSticker(RuntimeEnvironment.getApplication()).setText(text).setTextColor(Color.BLACK)
                    .resizeText();
            int w = t.getWidth(), h = t.getHeight(), pad = 50;
            // A 50-pixel margin on every side lets ink that spills past the box land on the bitmap
            // and be caught.
            Bitmap b = Bitmap.createBitmap(w + 2 * pad, h + 2 * pad, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            canvas.translate(pad, pad);
            t.draw(canvas);
            // The rectangle starts inverted (left past right) and grows through union with each
            // inked pixel.
            Rect ink = new Rect(b.getWidth(), b.getHeight(), -1, -1);
            int[] px = new int[b.getWidth() * b.getHeight()];
            b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
            for (int i = 0; i < px.length; i++) {
                // The unsigned shift leaves the alpha byte, and any nonzero alpha counts as ink.
                if (px[i] >>> 24 != 0) ink.union(i % b.getWidth(), i / b.getWidth());
            }
            assertTrue(text, new Rect(pad, pad, pad + w, pad + h).contains(ink));
            // The long word stays on one line as wide as the box; the short one is as tall as it fits.
            if (text.length() > 2) {
                assertTrue(ink.width() > 0.9 * w && ink.height() < h / 3);
            } else {
                assertTrue(ink.height() > h / 2);
            }
        }
    }

    @Test
    public void fontGridSpacingEvensTheGaps() throws Exception {
        TextPortraitActivity a = Robolectric.setupActivity(TextPortraitActivity.class);
        RecyclerView rv = a.findViewById(R.id.fontlistview);
        // getChildAt below needs eight children laid out, two full rows of four.
        until(() -> rv.getChildCount() >= 8);
        // The decoration is an inner class, so it is built through the activity: 4 columns,
        // spacing 12, with edges.
        TextPortraitActivity.GridSpacingItemDecoration d = a.new GridSpacingItemDecoration(4, 12, true);
        // These are left/right pairs per column: (12,3), (9,6), (6,9), (3,12). Each column takes
        // 15, the neighbouring gaps sum to 12 (3+9, 6+6, 9+3), and the outer edges are 12.
        int[] leftRight = {12, 3, 9, 6, 6, 9, 3, 12};
        for (int i = 0; i < 8; i++) {
            Rect r = new Rect();
            d.getItemOffsets(r, rv.getChildAt(i), rv, null);
            // The top offset of 12 goes only to the first row (i < 4), while every item gets a
            // bottom offset of 12.
            assertEquals(new Rect(leftRight[i % 4 * 2], i < 4 ? 12 : 0, leftRight[i % 4 * 2 + 1], 12), r);
        }
    }
}
