/*
 * Robolectric tests call Sol_Images_Util's static reading, resizing and cropping methods directly.
 * They also put a Sol_Multi_Touch_Listeners on a bare View, and check sizes, pixels and scale. The
 * picture and the two-finger gesture come from EraserTest.
 */
package com.galmevex.cut.paste.background.changer.fs;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Rules that the screen tests do not reach: picture reading, fitting, cropping, pinch limit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resampleReadsPlainPathsNeverEnlargesAndTellsMissingFromUndecodable() throws Exception {
        // The 200x150 test picture through a URI with no scheme, asked for more than it has.
        String path = EraserTest.picture().getPath();
        // Uri.parse on a bare path gives a URI with no scheme. Asking for 500 on a 200x150 picture
        // keeps 200x150, so nothing is enlarged.
        Bitmap b = Sol_Images_Util.getResampleImageBitmap(Uri.parse(path), context, 500);
        assertEquals(200, b.getWidth());
        assertEquals(150, b.getHeight());
        // A missing file throws IOException, while an existing file that cannot be decoded gives
        // null.
        assertThrows(IOException.class, () -> Sol_Images_Util.getResampleImageBitmap(Uri.parse(path + ".gone"), context, 500));
        File junk = new File(path + ".txt");
        Files.write(junk.toPath(), new byte[]{1, 2, 3});
        assertNull(Sol_Images_Util.getResampleImageBitmap(Uri.fromFile(junk), context, 500));
    }

    @Test
    public void resizeFitsTheTighterLimitAndCropKeepsSmallestVisibleBox() {
        // Each row is the source width and height, then the expected width and height within
        // 320x350. 100x200 scales by 350/200 = 1.75 to 175x350, because the height limit is
        // tighter; 400x100 scales by 320/400 = 0.8 to 320x80.
        int[][] cases = {{100, 200, 175, 350}, {400, 100, 320, 80}};
        for (int[] c : cases) {
            Bitmap b = Sol_Images_Util.resizeBitmap(Bitmap.createBitmap(c[0], c[1], Bitmap.Config.ARGB_8888), 320, 350);
            assertEquals(c[2], b.getWidth());
            assertEquals(c[3], b.getHeight());
        }
        // An opaque pixel and a nearly transparent one (alpha 1) bound the box.
        Bitmap b = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        b.setPixel(10, 5, 0xFF00FF00);
        b.setPixel(30, 20, 0x01000000);
        Bitmap crop = Sol_Images_Util.CropBitmapTransparency(b);
        assertEquals(21, crop.getWidth());
        assertEquals(16, crop.getHeight());
        assertEquals(0xFF00FF00, crop.getPixel(0, 0));
        assertEquals(1, crop.getPixel(20, 15) >>> 24);
    }

    @Test
    public void pinchKeepsScaleAtSetMinimum() {
        View v = new View(context);
        v.setOnTouchListener(new Sol_Multi_Touch_Listeners().setMinScale(0.25f));
        EraserTest.twoFingers(v, 200, 100, 110, 100);
        // The pinch ends with the scale exactly at the set minimum of 0.25 on both axes.
        assertEquals(0.25f, v.getScaleX(), 0);
        assertEquals(0.25f, v.getScaleY(), 0);
    }
}
