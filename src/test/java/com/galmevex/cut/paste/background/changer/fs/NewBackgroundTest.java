/*
 * Robolectric tests drive the new-background screen from the state the smooth screen leaves, then
 * check its views, started intents, toasts, log lines and written files. Each test first calls
 * open, which puts a red cut-out in a static field and waits for it to show. The helpers make
 * touches, pick a colour in the colour dialog, read or render bitmaps, load drawables by name and
 * write PNG files. The tests share static app state (smoothedBitmap, Glob, AppConst and the
 * external storage directory), and each assertion relies on the clicks made before it in the same
 * test.
 */
package com.galmevex.cut.paste.background.changer.fs;

import static com.galmevex.cut.paste.background.changer.fs.EraserTest.touch;
import static com.galmevex.cut.paste.background.changer.fs.EraserTest.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.galmevex.cut.paste.background.changer.fs.customStickerviews.Sticker;
import com.galmevex.cut.paste.background.changer.fs.customStickerviews.StickerView;
import com.galmevex.cut.paste.background.changer.fs.customStickerviews.TextSticker;
import com.galmevex.cut.paste.background.changer.fs.splashdata.tokendata.Glob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** The new-background screen as the smooth screen opens it, with the eraser's cut-out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewBackgroundTest {
    /**
     * DOWN2 and UP2 put pointer index 1 into the action's index bits, so they mean a second finger
     * going down or up while the first stays down; the touch calls that use them pass both
     * fingers' coordinates.
     */
    static final int DOWN = MotionEvent.ACTION_DOWN, MOVE = MotionEvent.ACTION_MOVE, UP = MotionEvent.ACTION_UP,
            DOWN2 = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
            UP2 = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    /** Opens the screen with a 40 px red cut-out, as the smooth screen leaves it. */
    static Sol_Set_New_Background_Image_Activity open() throws Exception {
        // Test 1 later uses assertSame to check that the erased view shows this exact bitmap
        // object.
        Bitmap cut = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        cut.eraseColor(Color.RED);
        // The activity reads the cut-out from this static field, so it must be set before setup()
        // runs the activity's creation.
        Sol_Smooth_Croped_Photo_Activity.smoothedBitmap = cut;
        Sol_Set_New_Background_Image_Activity a = Robolectric.buildActivity(Sol_Set_New_Background_Image_Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Sol_Set_New_Background_Image_Activity.class)).setup().get();
        // Waits until the erased view has a drawable, so callers always start with the cut-out in
        // place.
        until(() -> ((ImageView) a.findViewById(R.id.erased_images)).getDrawable() != null);
        return a;
    }

    /**
     * A one-finger drag: down at (x, y), one move by (dx, dy), then up at the end point, so only
     * the MOVE carries the offset.
     */
    static void drag(View v, float x, float y, float dx, float dy) {
        touch(v, DOWN, x, y);
        touch(v, MOVE, x + dx, y + dy);
        touch(v, UP, x + dx, y + dy);
    }

    /** In the AmbilWarna dialog shown, touches its saturation-brightness square at (fx, fy) of its size; then OK. */
    static void pickColour(float fx, float fy) throws Exception {
        // Waits for both a dialog and a laid-out square, because on a zero-size view every
        // fraction would land on the origin.
        until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ambilwarna_viewSatBri).getWidth() > 0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        View sat = d.findViewById(R.id.ambilwarna_viewSatBri);
        // fx and fy are fractions of the square's size, so (1, 0) touches its top-right corner.
        touch(sat, DOWN, fx * sat.getWidth(), fy * sat.getHeight());
        touch(sat, UP, fx * sat.getWidth(), fy * sat.getHeight());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * The cast requires the ImageView's drawable to be a BitmapDrawable.
     */
    static Bitmap bmp(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    /**
     * Renders the view at its current size into a new ARGB bitmap, so the test can check pixels as
     * they are drawn.
     */
    static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Looks a drawable up by name in the app package, for example "b7", "m3" or "sticker2".
     */
    static Bitmap res(String name) {
        Resources r = RuntimeEnvironment.getApplication().getResources();
        return BitmapFactory.decodeResource(r, r.getIdentifier(name, "drawable", "com.galmevex.cut.paste.background.changer.fs"));
    }

    static void write(File f, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        write(f, b);
    }

    static void write(File f, Bitmap b) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void backgroundFromPictureColourCameraAndGallery() throws Exception {
        Sol_Set_New_Background_Image_Activity a = open();
        View rels = a.findViewById(R.id.rels);
        ImageView images = a.findViewById(R.id.images), er = a.findViewById(R.id.erased_images);
        boolean known = false;
        // The starting background must equal one of the drawables b1 to b25; the OR over all 25
        // passes on any match.
        for (int i = 1; i <= 25; i++) known |= res("b" + i).sameAs(bmp(images));
        assertTrue(known);
        assertSame(Sol_Smooth_Croped_Photo_Activity.smoothedBitmap, bmp(er));

        // Touches reach the cut-out under the sticker view: it drags, turns and scales down to 0.1.
        float x = er.getLeft() + 20, y = er.getTop() + 20;
        // The touch starts 20 px inside the 40 px cut-out, at its centre, and the view's
        // translation follows the 30, 10 drag.
        drag(rels, x, y, 30, 10);
        assertEquals(30, er.getTranslationX(), 0.01);
        assertEquals(10, er.getTranslationY(), 0.01);
        // x and y now follow the moved centre of the cut-out.
        x += 30;
        y += 10;
        touch(rels, DOWN, x - 10, y);
        // The fingers start 20 px apart side by side and then stand 20 px apart one above the
        // other: the gesture turns by 90 degrees and the scale stays 1.
        touch(rels, DOWN2, x - 10, y, x + 10, y);
        touch(rels, MOVE, x, y - 10, x, y + 10);
        assertEquals(90, Math.abs(er.getRotation()), 0.5);
        assertEquals(1, er.getScaleX(), 0.01);
        // The fingers are now 1 px apart, 1/20 of the start, which would give a scale of 0.05; the
        // assertions below expect 0.1, the floor the scale stays at.
        touch(rels, MOVE, x, y - 0.5f, x, y + 0.5f);
        touch(rels, UP2, x, y - 0.5f, x, y + 0.5f);
        touch(rels, UP, x, y - 0.5f);
        assertEquals(0.1f, er.getScaleX(), 1e-4);
        assertEquals(0.1f, er.getScaleY(), 1e-4);

        a.findViewById(R.id.m3).performClick();
        assertTrue(res("m3").sameAs(bmp(images)));

        // Camera: the photo fitted to the canvas limits, the canvas sized to it.
        a.findViewById(R.id.cam1s).performClick();
        // The camera button starts ACTION_IMAGE_CAPTURE for a result, with an EXTRA_OUTPUT file
        // URI. The test writes the photo into that file itself, then delivers RESULT_OK with no
        // data.
        Intent cam = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        File photo = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 400x100 picture, with an aspect ratio of 4:1.
        write(photo, 400, 100, Color.BLUE);
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
        Bitmap shown = bmp(images);
        DisplayMetrics dm = a.getResources().getDisplayMetrics();
        // The expected width is the screen width less 2 dp, rounded, and the height keeps the 4:1
        // ratio. For example, a 320 px screen at density 1 gives 318 by 79.5, which is why the
        // height has a tolerance of 1.
        int w = dm.widthPixels - Math.round(2 * dm.density);
        assertEquals(w, shown.getWidth());
        assertEquals(w / 4f, shown.getHeight(), 1);
        assertEquals(Color.BLUE, shown.getPixel(w / 2, 5));
        assertEquals(w, rels.getLayoutParams().width);
        // Three bytes that are not a picture make the second camera result impossible to decode.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
        assertEquals(a.getString(R.string.import_error), ShadowToast.getTextOfLatestToast());
        // After the failure the earlier picture stays, checked as the same object.
        assertSame(shown, bmp(images));

        // Colour: full saturation and brightness from white's hue is red; OK fills the whole canvas.
        a.findViewById(R.id.color_back).performClick();
        pickColour(1, 0);
        // Choosing a colour clears the picture, and the colour goes onto the container's
        // background instead.
        until(() -> bmp(images) == null);
        assertEquals(Color.RED, ((ColorDrawable) rels.getBackground()).getColor());
        // With a plain colour the container no longer keeps the picture's width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, rels.getLayoutParams().width);

        // Gallery: the DATA column's path goes to the crop screen, whose crop becomes the background.
        a.findViewById(R.id.gal1s).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A gallery picture: the media store names its file.
        ContentValues row = new ContentValues();
        // Inserting a row makes the media store give the image a DATA path. The test then creates
        // that path's folders and writes a 60x90 green PNG there.
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "g.png");
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        Cursor q = a.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        q.moveToFirst();
        File pic = new File(q.getString(0));
        pic.getParentFile().mkdirs();
        write(pic, 60, 90, Color.GREEN);
        // The result carries the content URI. The screen turns it into the DATA path, keeps that
        // path in Glob.galleryImageUri and then starts SampleCropActivity for a result.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(pic.getPath(), Glob.galleryImageUri);
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(SampleCropActivity.class.getName(), next.intent.getComponent().getClassName());
        // The crop screen is built from the exact intent that was started. Its done button is
        // tapped once its image has loaded, and its result code and intent are passed back to the
        // new-background screen.
        SampleCropActivity crop = Robolectric.buildActivity(SampleCropActivity.class, next.intent).setup().get();
        until(() -> crop.mCropView.getDrawable() != null);
        crop.findViewById(R.id.ivdone).performClick();
        shadowOf(a).receiveResult(next.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The background is the crop screen's static cropedbitmap object, and its pixel shows the
        // green source.
        assertSame(SampleCropActivity.cropedbitmap, bmp(images));
        assertEquals(Color.GREEN, bmp(images).getPixel(1, 1));
    }

    @Test
    public void stickerGridAddsStickerThatMovesTurnsFlipsAndDeletes() throws Exception {
        Sol_Set_New_Background_Image_Activity a = open();
        View panel = a.findViewById(R.id.layStickers);
        // The sticker button shows the sticker panel and hides the footer.
        a.findViewById(R.id.lyt_stickerbtn).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.footer).getVisibility());
        GridView grid = a.findViewById(R.id.gridStickerList);
        // Waits until the grid has laid out at least two cells. Picking position 1 adds a sticker
        // and hides the panel again.
        until(() -> grid.getChildCount() > 1);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals(View.GONE, panel.getVisibility());
        StickerView sv = a.findViewById(R.id.sticker_view);
        // The activity keeps the added sticker in drawableSticker. Its mapped centre and corner
        // points are in the sticker view's coordinates.
        Sticker s = a.drawableSticker;
        float[] c = s.getMappedCenter(), p = s.getMappedPoints();
        // The checks take it that grid item 1 shows the drawable sticker2 and compare against that
        // drawable's middle pixel.
        int colour = res("sticker2").getPixel(32, 32);
        assertEquals(colour, shot(sv).getPixel((int) c[0], (int) c[1]));

        // Two taps at the centre; the log check at the end needs the onStickerClicked and
        // onDoubleTapped events that they cause.
        for (int i = 0; i < 2; i++) {
            touch(sv, DOWN, c[0], c[1]);
            touch(sv, UP, c[0], c[1]);
        }
        drag(sv, c[0], c[1], 40, -30);
        float x = c[0] + 40, y = c[1] - 30;
        assertEquals(x, s.getMappedCenter()[0], 0.01);
        assertEquals(y, s.getMappedCenter()[1], 0.01);
        assertEquals(colour, shot(sv).getPixel((int) x, (int) y));

        // Two fingers spread to twice their distance and turned a quarter clockwise.
        double w = Math.hypot(p[2] - p[0], p[3] - p[1]);
        // The fingers go from 20 px apart side by side to 40 px apart one above the other. The
        // distance doubles and the angle turns by 90 degrees, so the top edge doubles in length
        // and points straight down (atan2 gives 90).
        touch(sv, DOWN, x - 10, y);
        touch(sv, DOWN2, x - 10, y, x + 10, y);
        touch(sv, MOVE, x, y - 20, x, y + 20);
        touch(sv, UP2, x, y - 20, x, y + 20);
        touch(sv, UP, x, y - 20);
        p = s.getMappedPoints();
        assertEquals(2 * w, Math.hypot(p[2] - p[0], p[3] - p[1]), 0.5);
        assertEquals(90, Math.toDegrees(Math.atan2(p[3] - p[1], p[2] - p[0])), 0.5);

        // A tap on the second mapped corner flips the sticker, and a tap on the first corner
        // deletes it.
        touch(sv, DOWN, p[2], p[3]);
        touch(sv, UP, p[2], p[3]);
        assertTrue(s.isFlipped());
        touch(sv, DOWN, p[0], p[1]);
        touch(sv, UP, p[0], p[1]);
        // 0 is fully transparent: after deletion nothing is drawn at the sticker's last centre.
        assertEquals(0, shot(sv).getPixel((int) x, (int) y));
        StringBuilder heard = new StringBuilder();
        // All messages logged under the tag "Sticker" are joined into one string. Each expected
        // event name must appear in it, but their order is not checked.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Sticker")) heard.append(item.msg).append(' ');
        for (String event : new String[]{"onStickerAdded", "onStickerTouchedDown", "onStickerClicked", "onDoubleTapped",
                "onStickerDragFinished", "onStickerZoomFinished", "onStickerFlipped", "onStickerDeleted"}) {
            assertTrue(event, heard.toString().contains(event));
        }
    }

    @Test
    public void textScreenResultAddsTextSticker() throws Exception {
        Sol_Set_New_Background_Image_Activity a = open();
        a.findViewById(R.id.lyt_textbtn).performClick();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(TextPortraitActivity.class.getName(), r.intent.getComponent().getClassName());
        // The text screen is started with request code 102; the result below must use the same
        // started intent.
        assertEquals(102, r.requestCode);
        // What the text screen leaves on Done.
        Typeface tf = Typeface.createFromAsset(a.getAssets(), "fonts/font5.otf");
        // The screen reads the new text from the AppConst fields, so the result intent can be
        // null.
        AppConst.addtext = true;
        AppConst.text = "Hello there";
        AppConst.color = 0xFFF44336;
        AppConst.typeface = tf;
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);

        // A reference StickerView of the same size gets the same text sticker, with icons set up
        // and then hidden. Pixel-equal screenshots show that the screen added that sticker with
        // the same text, colour, font, centring and size.
        StickerView sv = a.findViewById(R.id.sticker_view), ref = new StickerView(a);
        ref.layout(0, 0, sv.getWidth(), sv.getHeight());
        ref.configDefaultIcons();
        ref.addSticker(new TextSticker(a).setText("Hello there").setTextColor(0xFFF44336).setTypeface(tf)
                .setTextAlign(Layout.Alignment.ALIGN_CENTER).resizeText());
        ref.hideControlIcons(true);
        assertTrue(shot(ref).sameAs(shot(sv)));
        // After adding the sticker, the screen resets AppConst to no text, an empty string, no
        // typeface and black.
        assertFalse(AppConst.addtext);
        assertEquals("", AppConst.text);
        assertNull(AppConst.typeface);
        assertEquals(Color.BLACK, AppConst.color);
        // A tap tells the app's listener the sticker is text.
        AppConst.isSticker = true;
        touch(sv, DOWN, sv.getWidth() / 2f, sv.getHeight() / 2f);
        touch(sv, UP, sv.getWidth() / 2f, sv.getHeight() / 2f);
        assertFalse(AppConst.isSticker);
    }

    @Test
    public void saveWritesComposedPictureAndOpensSaveScreen() throws Exception {
        Sol_Set_New_Background_Image_Activity a = open();
        a.findViewById(R.id.m3).performClick();
        a.findViewById(R.id.lyt_stickerbtn).performClick();
        GridView grid = a.findViewById(R.id.gridStickerList);
        until(() -> grid.getChildCount() > 1);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // The corners are taken while the sticker is still selected. They are used later to look
        // for icon pixels in the saved picture.
        float[] p = a.drawableSticker.getMappedPoints();
        // The second press of the sticker button, then bg_lay, leaves both panel and footer on
        // screen, and saving must hide them.
        a.findViewById(R.id.lyt_stickerbtn).performClick();
        a.findViewById(R.id.bg_lay).performClick();
        View rels = a.findViewById(R.id.rels), panel = a.findViewById(R.id.layStickers), footer = a.findViewById(R.id.footer);
        assertTrue(panel.isShown() && footer.isShown());

        a.findViewById(R.id.btn_save).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.GONE, footer.getVisibility());
        // Waits for the save to start the next screen.
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        // There is exactly one file in the app-named folder under external storage, named Photo_
        // followed by digits and .jpg. The same path shows in the toast and is passed as the
        // "path" extra.
        File[] files = new File(Environment.getExternalStorageDirectory(), a.getString(R.string.app_name)).listFiles();
        assertEquals(1, files.length);
        String path = files[0].getPath();
        assertTrue(files[0].getName().matches("Photo_\\d+\\.jpg"));
        assertEquals(a.getString(R.string.saved) + " " + path, ShadowToast.getTextOfLatestToast());
        assertEquals(Sol_Save_Photo_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("path"));

        // The canvas without its transparent bands: m3 fitted to the width, the sticker without
        // icons, the logo strip bottom right.
        Bitmap saved = BitmapFactory.decodeFile(path), m3 = res("m3");
        // top is the height of the transparent band above the content: the container's height
        // minus its width, halved. For example, a 320 wide and 400 high container gives top 40 and
        // a 320x320 picture.
        int w = rels.getWidth(), top = (rels.getHeight() - w) / 2;
        assertEquals(w, saved.getWidth());
        assertEquals(w, saved.getHeight());
        // The saved pixel (1, 1) equals m3's pixel (0, 0), so m3 was scaled to the width and
        // starts at the top-left.
        assertEquals(m3.getPixel(0, 0), saved.getPixel(1, 1));
        assertEquals(res("sticker2").getPixel(32, 32), saved.getPixel(w / 2, w / 2));
        // sticker2 is transparent near its corner. So 3 px inside the sticker's first corner the
        // saved picture shows m3, not an icon. Subtracting top moves the container coordinates
        // into the saved picture.
        assertEquals(0, res("sticker2").getPixel(1, 1));
        assertEquals(m3.getPixel(0, 0), saved.getPixel((int) p[0] + 3, (int) p[1] + 3 - top));
        // The logo strip's colour at the bottom-right corner.
        assertEquals(0xFF3BC3F5, saved.getPixel(w - 2, w - 2));

        // The folder cannot be made, then the picture cannot be written: the progress dialog
        // closes and no save screen opens.
        File dir = files[0].getParentFile(), plain = new File(dir, a.getString(R.string.app_name));
        write(plain, 1, 1, Color.RED);
        for (File storage : new File[]{plain, dir}) {
            ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
            a.findViewById(R.id.btn_save).performClick();
            // In both rounds the progress dialog must close and no next activity may start.
            until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(a).getNextStartedActivity());
        }
        // After both rounds the latest toast is still the folder error.
        assertEquals("Can't create directory to save image.", ShadowToast.getTextOfLatestToast());
    }
}
