/*
 * Robolectric tests drive the main screen's gallery, camera and album buttons, the album grid and
 * the dialog it opens for one picture. main() grants permissions before it builds the activity,
 * because the screen checks them while it is created. picture() and noise() write fixed pixel
 * patterns as PNG files into savedDir(), the app-named folder that the album lists. tapCell() and
 * read() then decode what the screens show or hand on, so a test can compare it pixel for pixel
 * with the bitmap it wrote. The FileProvider root cache is cleared around every test, since each
 * test has its own storage folder.
 */
package com.galmevex.cut.paste.background.changer.fs;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/** The main screen's gallery, camera and album, and the album's picture dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreensTest {
    /**
     * A permission request shows up as a started-for-result intent with the ASK action, carrying
     * these NAMES and RESULTS extras; answer() reads the names and sends back the results.
     */
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private static final String ASK = "android.content.pm.action.REQUEST_PERMISSIONS";
    /**
     * Used for permission grants, the package name and the content resolver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // FileProvider keeps each authority's roots in a static cache, but every test has its own
    // external storage folder.
    @Before
    @After
    public void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is a private static field of the androidx FileProvider, so it is reached by
        // reflection; getDeclaredField throws if the field is absent, which fails every test in
        // setup.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void galleryPickOpensCropWithPhotoUri() {
        Sol_Main_ActivitySol main = main();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // Cancel comes first and carries the same photo data as the OK, so only the result code
        // can keep the cancel from opening the crop screen.
        for (int result : new int[]{RESULT_CANCELED, RESULT_OK}) {
            main.findViewById(R.id.Gallery).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
            shadowOf(main).receiveResult(pick.intent, result, new Intent().setData(photo));
        }
        // newest first: crop, then both picks, so the cancel started nothing
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals(Sol_Background_Crop_Activty.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getParcelableExtra("photoUri"));
        // Both pick intents come off the stack after the crop intent, so there are exactly three
        // starts and none of them is a second crop.
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void cameraShotOpensEraserWithTheTempFile() throws IOException {
        Sol_Main_ActivitySol main = main(WRITE_EXTERNAL_STORAGE, CAMERA);
        main.findViewById(R.id.Camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera is given a FileProvider content URI whose authority is the package name plus
        // ".provider".
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(app.getPackageName() + ".provider", out.getAuthority());
        // the camera app writes its photo through that URI
        try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
            // PNG is lossless, so sameAs can compare the file read back with a fresh noise(40, 30)
            // even though the file is named temp.jpg.
            noise(40, 30).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // the process was killed while the camera was open, which empties the static field
        Sol_Main_ActivitySol.selected_ImageUri = null;
        shadowOf(main).receiveResult(shot.intent, RESULT_OK, null);
        Intent eraser = shadowOf(main).getNextStartedActivity();
        assertEquals(Sol_Background_Crop_Activty.class.getName(), eraser.getComponent().getClassName());
        Uri photo = eraser.getParcelableExtra("photoUri");
        // The eraser receives a file URI of temp.jpg in external storage, not the content URI
        // given to the camera, and it is built without the static field that was just cleared.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")), photo);
        assertTrue(read(photo).sameAs(noise(40, 30)));
    }

    @Test
    public void cameraWithoutPermissionsAsksAndADenialOpensSettings() {
        // the screen asks for the missing permission as it opens; a denial opens the app's settings
        Sol_Main_ActivitySol main = main(WRITE_EXTERNAL_STORAGE);
        // Only CAMERA is missing, so the request that starts with the screen uses code 1.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        // Denying CAMERA here is what makes the screen open the app's details settings.
        answer(main, PackageManager.PERMISSION_DENIED);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
        // Camera then asks again and starts nothing, whatever the answer
        main.findViewById(R.id.Camera).performClick();
        // Even a grant to the second request starts no camera intent.
        answer(main, PackageManager.PERMISSION_GRANTED);
        // the latest start is still that request
        assertEquals(ASK, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void myCreationListsSavedPicturesInDescendingNameOrder() throws IOException {
        // All three permissions are granted, so the album screen asks for nothing and only the
        // files decide what it shows.
        Sol_Main_ActivitySol main = main(WRITE_EXTERNAL_STORAGE, CAMERA, READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.My_Creation).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Sol_My_Album_ActivitySol.class.getName(), open.getComponent().getClassName());
        Sol_My_Album_ActivitySol album = Robolectric.buildActivity(Sol_My_Album_ActivitySol.class, open).setup().get();
        // With no saved pictures the placeholder image shows and the grid is hidden.
        assertEquals(View.VISIBLE, album.findViewById(R.id.imgsNo_Photos).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.gridsPhoto_List).getVisibility());

        File dir = savedDir();
        // Descending name order compares strings, so "img_2.png" comes before "img_10.png"; cell 0
        // is then 30 wide and cell 1 is 40 wide.
        picture(dir, "img_10.png", 40, 30);
        picture(dir, "img_2.png", 30, 40);
        // tiny.png holds 1024 zero bytes and notes.txt is not a PNG; the count of 2 shows that the
        // grid leaves both out.
        write(new File(dir, "tiny.png"), 1024);
        write(new File(dir, "notes.txt"), 4000);
        // A new album activity is built because the file list is read while the activity is set
        // up.
        album = Robolectric.buildActivity(Sol_My_Album_ActivitySol.class, open).setup().get();
        GridView grid = album.findViewById(R.id.gridsPhoto_List);
        assertEquals(View.GONE, album.findViewById(R.id.imgsNo_Photos).getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(30, tapCell(grid, 0).getWidth());
        assertEquals(40, tapCell(grid, 1).getWidth());
    }

    @Test
    public void albumPictureSharesSetsWallpaperAndDeletes() throws IOException {
        // In descending order "2.png" (30x40) is cell 0 and "1.png" (40x30) is cell 1.
        File a = picture(savedDir(), "1.png", 40, 30), b = picture(savedDir(), "2.png", 30, 40);
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        Sol_My_Album_ActivitySol album = Robolectric.buildActivity(Sol_My_Album_ActivitySol.class,
                new Intent(app, Sol_My_Album_ActivitySol.class)).setup().get();
        GridView grid = album.findViewById(R.id.gridsPhoto_List);

        Bitmap second = tapCell(grid, 0);
        assertTrue(second.sameAs(noise(30, 40)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.imgs_Share).performClick();
        // Share closes the dialog before it starts the chooser.
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The shared stream is a content URI that gives back the same pixels as the picture shown.
        assertTrue(read(stream).sameAs(second));

        tapCell(grid, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgs_SetAs).performClick();
        assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());
        // Robolectric's wallpaper shadow keeps the bitmap that was set, so the system wallpaper
        // can be compared with the 40x30 picture.
        Bitmap wall = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertTrue(wall.sameAs(noise(40, 30)));

        tapCell(grid, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.image_Delete).performClick();
        // Deleting cell 0 removes only 2.png, and the grid refreshes so that 1.png (40 wide)
        // becomes its one cell.
        assertFalse(b.exists());
        assertTrue(a.exists());
        assertEquals(40, tapCell(grid, 0).getWidth());
        assertEquals(1, grid.getChildCount());
        ShadowDialog.getLatestDialog().findViewById(R.id.image_Delete).performClick();
        assertFalse(a.exists());
        // Deleting the last picture shows this toast.
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());
        // The grid's children are dropped only after the main looper runs the pending layout.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.getChildCount());
    }

    @Test
    public void albumWithoutReadPermissionAsksForItAndShowsTheGridOnTheGrant() throws IOException {
        picture(savedDir(), "1.png", 40, 30);
        picture(savedDir(), "2.png", 30, 40);
        Sol_My_Album_ActivitySol album = Robolectric.buildActivity(Sol_My_Album_ActivitySol.class,
                new Intent(app, Sol_My_Album_ActivitySol.class)).setup().get();
        ShadowActivity.PermissionsRequest ask = shadowOf(album).getLastRequestedPermission();
        // The album asks with request code 5, and only for READ_EXTERNAL_STORAGE.
        assertEquals(5, ask.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, ask.requestedPermissions);
        assertEquals(View.VISIBLE, album.findViewById(R.id.imgsNo_Photos).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.gridsPhoto_List).getVisibility());
        // a permanent denial is not asked again
        album.onRequestPermissionsResult(5, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(ask, shadowOf(album).getLastRequestedPermission());

        // The grant is in place before the result arrives, so a permission check inside the
        // handler passes and the grid fills.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        album.onRequestPermissionsResult(5, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        GridView grid = album.findViewById(R.id.gridsPhoto_List);
        assertEquals(View.GONE, album.findViewById(R.id.imgsNo_Photos).getVisibility());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(30, tapCell(grid, 0).getWidth());
    }

    // Answers the activity's pending permission request as the system's dialog does, giving every
    // permission it names the same result; checks that only CAMERA was asked for.
    private static void answer(Activity activity, int result) {
        // Takes the most recent started-for-result intent, which must be the pending permission
        // request.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = ask.getStringArrayExtra(NAMES);
        assertArrayEquals(new String[]{CAMERA}, names);
        shadowOf(activity).receiveResult(ask, RESULT_OK,
                new Intent().putExtra(NAMES, names).putExtra(RESULTS, new int[]{result}));
    }

    private Sol_Main_ActivitySol main(String... granted) {
        // grantPermissions with no names grants nothing, so main() with no arguments leaves every
        // permission missing.
        shadowOf(app).grantPermissions(granted);
        return Robolectric.buildActivity(Sol_Main_ActivitySol.class,
                new Intent(app, Sol_Main_ActivitySol.class)).setup().get();
    }

    // Taps the grid's i-th cell and returns the picture its full-screen dialog shows.
    private static Bitmap tapCell(GridView grid, int i) {
        // Running the main looper lets the grid lay out its cells; getChildAt only returns cells
        // that have been laid out.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(i).findViewById(R.id.img_Icons).performClick();
        ImageView shown = ShadowDialog.getLatestDialog().findViewById(R.id.imgs_Display);
        return ((BitmapDrawable) shown.getDrawable()).getBitmap();
    }

    static File savedDir() {
        // The album folder is named after the app_name string and is created if it is missing.
        File dir = new File(Environment.getExternalStorageDirectory(),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        dir.mkdirs();
        return dir;
    }

    // Opaque pixels of a fixed pattern, so a PNG of them is a few kB.
    static Bitmap noise(int w, int h) {
        // Each pixel is the index times a fixed odd constant with int wrap-around, shifted right
        // by 8 to keep 24 colour bits, plus full alpha; for i = 0 it is 0xFF000000 and for i = 1
        // it is 0xFF9E3779.
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            px[i] = 0xFF000000 | (i * 0x9E3779B1 >>> 8);
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    static File picture(File dir, String name, int w, int h) throws IOException {
        File file = new File(dir, name);
        try (OutputStream o = new FileOutputStream(file)) {
            noise(w, h).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // Each real picture must be larger than the 1024-byte tiny.png written beside it, so the
        // two differ in size as well as content.
        assertTrue(file.length() > 1024);
        return file;
    }

    private static void write(File file, int bytes) throws IOException {
        try (OutputStream o = new FileOutputStream(file)) {
            // The file holds only zero bytes, so it cannot decode as an image.
            o.write(new byte[bytes]);
        }
    }

    static Bitmap read(Uri uri) throws IOException {
        // Going through the content resolver lets the same helper read both file and content URIs.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
