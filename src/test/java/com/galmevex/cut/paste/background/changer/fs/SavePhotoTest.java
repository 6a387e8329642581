/*
 * Robolectric tests open Sol_Save_Photo_Activity with an intent holding a saved picture's path and
 * a showTbg flag. They then check the picture, the tiled backdrop, the zoomable preview, the share
 * intents and the navigation. open writes a 40x30 picture with MainScreensTest's helpers and
 * builds the activity. It then runs the main looper until idle, so posted loading work has
 * finished. The FileProvider roots are reset before and after each test.
 */
package com.galmevex.cut.paste.background.changer.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.galmevex.cut.paste.background.changer.fs.splashdata.tokendata.Glob;
import com.galmevex.cut.paste.background.changer.fs.view.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** The save-photo screen shows the saved picture, previews it and shares it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SavePhotoTest {
    /**
     * Share buttons in the order of the package and toast arrays in the tests; the last one opens
     * a chooser.
     */
    private static final int[] SHARES = {R.id.ivWhatsapp, R.id.ivFacebook, R.id.ivInsta, R.id.ivMore};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        new MainScreensTest().forgetFileProviderRoots();
    }

    @Test
    public void savedPictureShowsOnTilesZoomsAndShares() throws IOException {
        Sol_Save_Photo_Activity screen = open(true);
        Bitmap shown = bitmap(screen.findViewById(R.id.imgMains_Photo));
        assertTrue(shown.sameAs(MainScreensTest.noise(40, 30)));
        Bitmap backdrop = bitmap(screen.findViewById(R.id.img_Tbg));
        Bitmap tile = BitmapFactory.decodeResource(screen.getResources(), R.drawable.tbg1);
        // The backdrop has the picture's 40x30 size. It is tiled from tbg1, so at x 35 it shows
        // the tile's pixel at x 3.
        assertEquals(40, backdrop.getWidth());
        assertEquals(30, backdrop.getHeight());
        assertEquals(tile.getPixel(3, 29), backdrop.getPixel(35, 29));

        // a tap opens the preview; two fingers moving apart from 10 px to 20 px zoom it twofold
        screen.findViewById(R.id.imgMains_Photo).performClick();
        TouchImageView preview = ShadowDialog.getLatestDialog().findViewById(R.id.iv_image);
        assertTrue(bitmap(preview).sameAs(shown));
        preview.dispatchTouchEvent(EraserTest.ev(MotionEvent.ACTION_DOWN, 10, 10));
        // The second finger starts 10 px from the first; the move takes it to 20 px away, twice
        // the distance.
        preview.dispatchTouchEvent(EraserTest.ev(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 10, 10, 20, 10));
        preview.dispatchTouchEvent(EraserTest.ev(MotionEvent.ACTION_MOVE, 10, 10, 30, 10));
        assertEquals(2f, preview.getScaleX(), 0.01f);

        String[] packages = {"com.whatsapp", "com.facebook.katana", "com.instagram.android", null};
        for (int i = 0; i < SHARES.length; i++) {
            screen.findViewById(SHARES[i]).performClick();
            Intent send = shadowOf(screen).getNextStartedActivity();
            // A null package marks the More button: a chooser that wraps a send intent with no
            // package.
            if (packages[i] == null) {
                assertEquals(Intent.ACTION_CHOOSER, send.getAction());
                send = send.getParcelableExtra(Intent.EXTRA_INTENT);
            }
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals(Glob.app_name + "\nCreated By : " + Glob.app_link, send.getStringExtra(Intent.EXTRA_TEXT));
            // Every share intent's stream URI reads back to the same pixels as the shown picture.
            assertTrue(MainScreensTest.read(send.getParcelableExtra(Intent.EXTRA_STREAM)).sameAs(shown));
        }

        screen.findViewById(R.id.imgs_Gallery).performClick();
        assertEquals(Sol_My_Album_ActivitySol.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Home opens the main screen and finishes this one.
        screen.findViewById(R.id.btn_Homes).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(Sol_Main_ActivitySol.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void plainPictureHasNoBackdropAndMissingAppsAreToasted() throws IOException {
        Sol_Save_Photo_Activity screen = open(false);
        assertNull(((ImageView) screen.findViewById(R.id.img_Tbg)).getDrawable());
        // With checkActivities(true), starting an intent that no activity resolves throws. The
        // screen handles that, shows these toasts and records no started activity.
        shadowOf(app).checkActivities(true);
        String[] toasts = {"WhatsApp doesn't installed", "Facebook doesn't installed", "Instragram doesn't installed"};
        for (int i = 0; i < toasts.length; i++) {
            screen.findViewById(SHARES[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
        }
    }

    private Sol_Save_Photo_Activity open(boolean showTbg) throws IOException {
        // Writes the 40x30 picture into the saved-pictures folder under a name of digits.
        File saved = MainScreensTest.picture(MainScreensTest.savedDir(), "1700000000000.png", 40, 30);
        Intent intent = new Intent(app, Sol_Save_Photo_Activity.class)
                .putExtra("path", saved.getPath()).putExtra("showTbg", showTbg);
        Sol_Save_Photo_Activity screen = Robolectric.buildActivity(Sol_Save_Photo_Activity.class, intent).setup().get();
        // Lets posted main-thread work finish before the test looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
