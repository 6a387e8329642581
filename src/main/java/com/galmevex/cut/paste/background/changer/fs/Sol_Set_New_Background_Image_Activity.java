/*
 * Builds a composite picture: the cut-out bitmap left in
 * Sol_Smooth_Croped_Photo_Activity.smoothedBitmap is placed over a background, image and text
 * stickers are added on top, and the result is saved to external storage. onCreate wires the views
 * and posts layMainRunable, which runs after layout to pick a random bundled background and show
 * the cut-out. Background tiles, the colour picker, the camera and the gallery-then-crop path each
 * replace what `images` and lay_Image_Main show. The sticker grid and TextPortraitActivity feed
 * stickerView, partly through static fields of AppConst. On save, a worker thread writes the file
 * and sets file_name, then dismisses the progress dialog, whose listener opens
 * Sol_Save_Photo_Activity.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.galmevex.cut.paste.background.changer.fs.customStickerviews.DrawableSticker;
import com.galmevex.cut.paste.background.changer.fs.customStickerviews.Sticker;
import com.galmevex.cut.paste.background.changer.fs.customStickerviews.StickerView;
import com.galmevex.cut.paste.background.changer.fs.customStickerviews.TextSticker;
import com.galmevex.cut.paste.background.changer.fs.splashdata.activity.SplashActivity;
import com.galmevex.cut.paste.background.changer.fs.splashdata.tokendata.Glob;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;
import yuku.ambilwarna.AmbilWarnaDialog.OnAmbilWarnaListener;

/**
 * Handles clicks for the sticker button, the text button and bg_lay in one switch in onClick;
 * every other view gets its own listener in onCreate.
 */
public class Sol_Set_New_Background_Image_Activity extends Activity implements OnClickListener {

    Class destination_Activity = null;
    String file_name;

    ImageView  btn_Camera, btn_Gallery, images, img_Erased;
    /**
     * SELECT_PICTURE_FROM_CAMERA is the request code that onActivityResult matches to run the
     * camera branch.
     */
    private static final int SELECT_PICTURE_FROM_CAMERA = 9062, SELECT_PICTURE_FROM_GALLERY = 9072;
    /**
     * Static so the rendered composite can be reached outside the save click; onDestroy recycles
     * it and sets it to null.
     */
    public static Bitmap result_Bitmap;
    /**
     * The file Uri the camera app writes into; onActivityResult reads the photo back from it.
     */
    public static Uri selected_ImageUri;
    /**
     * The most recent background decoded from a tile or taken with the camera; onDestroy recycles
     * it.
     */
    Bitmap backgroundBitmap;

    LinearLayout bg_lay;
    ImageView h1, h2,  h4, h5,
            h6, m1, m3, m4, m6,m7,back_Ground3,back_Ground5,back_Ground6,back_Ground7,
            back_Ground8,back_Ground9,n1,n2,n3,n4;
    Button back_Ground10;

    RelativeLayout footer;

    LinearLayout lyt_textbtn, lyt_stickerbtn, lay_App_Logo;
    RelativeLayout lay_Image_Main, lay_Main;
    /**
     * Size limits for a camera photo: the display's pixel size less 2dp in width and 107dp in
     * height, set in onCreate.
     */
    int maxWidth, maxHeight;

    private StickerView stickerView;

    FrameLayout layStickers;

    /**
     * Seeds the colour picker and is updated on OK, so the picker reopens on the last colour
     * chosen.
     */
    int back_color = Color.WHITE;
    DrawableSticker drawableSticker;

    StickerAdapter mStickerAdapter;
    /**
     * Drawable ids in the order the sticker grid shows them; a grid position is used directly as
     * an index into this list.
     */
    private final ArrayList<Integer> stickerList = new ArrayList<>();
    private int stickerId;
    /**
     * The camera's output file, deleted in onDestroy if it still exists.
     */
    File tempImageFile = null;
    /**
     * Bitmap copied from lay_App_Logo at save time, then merged onto the composite.
     */
    Bitmap logos;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT < 40) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Must run before any findViewById call, since every view field below is looked up in this
        // layout.
        setContentView(R.layout.sol_activity_set_new_background_image);

        Bitmap cropimage = getIntent().getParcelableExtra("cropimage");


        // Runs before layStickers is assigned; that works because setSticker only reads
        // layStickers later, inside a grid item click.
        setSticker();

        layStickers = findViewById(R.id.layStickers);
        lyt_stickerbtn = findViewById(R.id.lyt_stickerbtn);
        lyt_stickerbtn.setOnClickListener(this);
        lyt_textbtn = findViewById(R.id.lyt_textbtn);
        lyt_textbtn.setOnClickListener(this);
        bg_lay = findViewById(R.id.bg_lay);
        bg_lay.setOnClickListener(this);
        footer = findViewById(R.id.footer);

        stickerView = findViewById(R.id.sticker_view);

        // Default control icons, a transparent background so the picture underneath shows through,
        // unlocked so stickers can be edited, and constrained movement.
        stickerView.configDefaultIcons();
        stickerView.setBackgroundColor(getResources().getColor(R.color.transparent));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // A tap on the sticker view itself unlocks it again.
        stickerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerView.setLocked(false);
            }
        });

        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
                Log.d("Sticker", "onStickerAdded");
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
                // AppConst.isSticker records whether the last tapped sticker was an image (true)
                // or text (false), for code that reads that flag.
                stickerView.hideControlIcons(true);
                if (sticker instanceof TextSticker) {
                    AppConst.isSticker = false;
                    stickerView.replace(sticker);
                    stickerView.invalidate();
                } else {
                    AppConst.isSticker = true;
                }
                Log.d("Sticker", "onStickerClicked");
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker) {
                Log.d("Sticker", "onStickerDeleted");

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Log.d("Sticker", "onStickerDragFinished");


            }

            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                Log.d("Sticker", "onStickerTouchedDown");
            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
                Log.d("Sticker", "onStickerZoomFinished");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
                Log.d("Sticker", "onStickerFlipped");
            }

            @Override
            public void onStickerDoubleTapped(@NonNull Sticker sticker) {
                Log.d("Sticker", "onDoubleTapped: double tap will be with two click");
            }

        });

        lay_App_Logo = findViewById(R.id.logos_ll);
        lay_Image_Main = findViewById(R.id.rels);
        lay_Main = findViewById(R.id.lay_Main);
        btn_Color_Back = findViewById(R.id.color_back);
        btn_Camera = findViewById(R.id.cam1s);
        btn_Gallery = findViewById(R.id.gal1s);
        images = findViewById(R.id.images);
        img_Erased = findViewById(R.id.erased_images);

        back_Ground3 = findViewById(R.id.bg3);
        back_Ground5 = findViewById(R.id.bg5);

        h1 = findViewById(R.id.h1);
        h2 = findViewById(R.id.h2);

        h4 = findViewById(R.id.h4);
        h5 = findViewById(R.id.h5);
        h6 = findViewById(R.id.h6);
        m1 = findViewById(R.id.m1);
        m7 = findViewById(R.id.m7);
        m3 = findViewById(R.id.m3);
        m4 = findViewById(R.id.m4);
        m6 = findViewById(R.id.m6);
        n1 = findViewById(R.id.n1);
        n2 = findViewById(R.id.n2);
        n3 = findViewById(R.id.n3);
        n4 = findViewById(R.id.n4);

        // Starts the thumbnail loads for the background tiles.
        setImages();

        // Uses the full display metrics, so the limits follow the physical screen size rather than
        // the size of any view.
        DisplayMetrics dimMetric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dimMetric);
        int height = dimMetric.heightPixels;
        int width = dimMetric.widthPixels;
        maxWidth = width - Sol_Images_Util.dpToPx(this, 2);
        maxHeight = height - Sol_Images_Util.dpToPx(this, 107);

        // Posted so that it runs only after lay_Image_Main has been laid out; layMainRunable then
        // posts a second time on lay_Main.
        lay_Image_Main.post(new layMainRunable());

        btn_Color_Back.setOnClickListener(new colorBackroundListener());

        btn_Camera.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cameraOpen();
            }
        });

        btn_Gallery.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                galleryOpen();
            }
        });

        // Each tile passes its own drawable id to setBackgroundImage, which matches the image
        // setImages shows in that tile.
        back_Ground3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b3);

            }
        });

        back_Ground5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.b5);
            }
        });

        h1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.h1);
            }
        });

        // Tile h2 uses drawable h3, the same image setImages loads into it.
        h2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.h3);
            }
        });



        h4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.h4);
            }
        });

        h5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.h5);
            }
        });

        h6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.h6);
            }
        });

        m1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.m1);
            }
        });



        m3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.m3);
            }
        });

        m4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.m4);
            }
        });

        m6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.m6);
            }
        });

        m7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.m7);
            }
        });

        n1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.n1);
            }
        });

        n2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.n2);
            }
        });

        n3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.n3);
            }
        });

        n4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setBackgroundImage(R.drawable.n4);
            }
        });

        // Leaves without saving; bitmaps are released in onDestroy.
        findViewById(R.id.imgBtnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Save works in steps: set the stickers' control-icon state and hide the panels, render
        // the picture, take a snapshot of the logo, then write the file on a worker thread.
        findViewById(R.id.btn_save).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                removeBorder();
                footer.setVisibility(View.GONE);
                layStickers.setVisibility(View.GONE);

                // bitmapView draws lay_Image_Main at its current size, so the file matches the
                // on-screen container. After a camera import the container is the photo's size;
                // otherwise it is MATCH_PARENT.
                result_Bitmap = bitmapView(lay_Image_Main);
                // The logo is made visible only long enough to read its drawing cache. The copy is
                // taken before the cache is turned off, because turning the cache off releases it.
                lay_App_Logo.setVisibility(View.VISIBLE);

                lay_App_Logo.setDrawingCacheEnabled(true);
                logos = Bitmap.createBitmap(lay_App_Logo.getDrawingCache());
                lay_App_Logo.setDrawingCacheEnabled(false);

                lay_App_Logo.setVisibility(View.INVISIBLE);

                // A modal dialog that cannot be cancelled blocks the screen until the worker
                // thread dismisses it, and the dismissal is what starts the next step.
                final ProgressDialog progressDialog = ProgressDialog.show(Sol_Set_New_Background_Image_Activity.this,
                        "", getString(R.string.save_image_), true);
                progressDialog.setCancelable(false);

                // Merging and file I/O run off the UI thread; UI work from here goes through
                // runOnUiThread or through dismissing the dialog.
                new Thread(new Runnable() {
                    public void run() {

                        try {
                            // logos is recycled right after the merge; onDestroy recycles it again
                            // if the field is still set.
                            Bitmap mergeimage = Sol_Images_Util.mergelogo(result_Bitmap, logos);
                            logos.recycle();

                            // The target folder is named after the app_name string and sits at the
                            // root of external storage.
                            File saveFile = new File(
                                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources()
                                            .getString(R.string.app_name) + "/");
                            // A toast needs the UI thread, so it is posted through runOnUiThread.
                            // Setting file_name to null makes the dismiss listener return without
                            // opening the save screen.
                            if (!saveFile.exists() && !saveFile.mkdirs()) {
                                Log.d("", "Can't create directory to save image.");
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "Can't create directory to save image.",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                                file_name = null;
                                progressDialog.dismiss();
                            } else {
                                // The file name includes the current time in milliseconds, so
                                // saves made in different milliseconds do not overwrite each
                                // other.
                                file_name = saveFile.getPath() + File.separator + "Photo_" + System.currentTimeMillis()
                                        + ".jpg";
                                File imgFile = new File(file_name);

                                try {
                                    if (!imgFile.exists()) {
                                        imgFile.createNewFile();
                                    }
                                    FileOutputStream fout = new FileOutputStream(imgFile);
                                    // Encoded losslessly as PNG; the quality argument of 100 has
                                    // no effect for PNG.
                                    mergeimage.compress(Bitmap.CompressFormat.PNG, 100, fout);

                                    fout.flush();
                                    fout.close();

                                    mergeimage.recycle();

                                    // Asks the media scanner to index the new file so it appears
                                    // in gallery apps.
                                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imgFile)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Nothing was written, so no save screen opens.
                                    file_name = null;
                                }

                                // Keeps the progress dialog up for at least one second after the
                                // write.
                                Thread.sleep(1000);

                                progressDialog.dismiss();
                            }
                        } catch (Exception e) {
                            file_name = null;
                            progressDialog.dismiss();
                        }
                    }
                }).start();

                progressDialog.setOnDismissListener(new dialogPingProgress());
            }

            // Runs on the UI thread once the worker thread dismisses the dialog. It shows the
            // saved path, opens Sol_Save_Photo_Activity with the path and the fromAddBackground
            // flag, and then asks SplashActivity to show an interstitial ad.
            class dialogPingProgress implements DialogInterface.OnDismissListener {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    // file_name is written by the worker thread before it dismisses the dialog, so
                    // it holds the new path here, or null when the save failed.
                    if (file_name == null)
                        return;
                    Toast.makeText(getApplicationContext(),
                            Sol_Set_New_Background_Image_Activity.this.getString(R.string.saved) + " "
                                    + file_name,
                            Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent(Sol_Set_New_Background_Image_Activity.this,
                            Sol_Save_Photo_Activity.class);
                    intent.putExtra("path", file_name);
                    intent.putExtra("fromAddBackground", true);
                    startActivity(intent);

                    SplashActivity.showAdmobInterstitial();
                }
            }
        });
    }

    /**
     * Glide loads each drawable into its tile asynchronously, with the launcher icon as a
     * placeholder, so full-size drawables are not decoded on the UI thread here. Each tile loads
     * the same drawable its click handler applies.
     */
    private void setImages() {
        Glide.with(this)
                .load(R.drawable.b3)
                .placeholder(R.mipmap.ic_launcher)
                .into(back_Ground3);

        Glide.with(this)
                .load(R.drawable.b5)
                .placeholder(R.mipmap.ic_launcher)
                .into(back_Ground5);

        Glide.with(this)
                .load(R.drawable.m1)
                .placeholder(R.mipmap.ic_launcher)
                .into(m1);

        Glide.with(this)
                .load(R.drawable.m3)
                .placeholder(R.mipmap.ic_launcher)
                .into(m3);

        Glide.with(this)
                .load(R.drawable.m4)
                .placeholder(R.mipmap.ic_launcher)
                .into(m4);

        Glide.with(this)
                .load(R.drawable.m6)
                .placeholder(R.mipmap.ic_launcher)
                .into(m6);

        Glide.with(this)
                .load(R.drawable.m7)
                .placeholder(R.mipmap.ic_launcher)
                .into(m7);

        Glide.with(this)
                .load(R.drawable.h1)
                .placeholder(R.mipmap.ic_launcher)
                .into(h1);

        Glide.with(this)
                .load(R.drawable.h3)
                .placeholder(R.mipmap.ic_launcher)
                .into(h2);

        Glide.with(this)
                .load(R.drawable.h4)
                .placeholder(R.mipmap.ic_launcher)
                .into(h4);

        Glide.with(this)
                .load(R.drawable.h5)
                .placeholder(R.mipmap.ic_launcher)
                .into(h5);

        Glide.with(this)
                .load(R.drawable.h6)
                .placeholder(R.mipmap.ic_launcher)
                .into(h6);

        Glide.with(this)
                .load(R.drawable.n1)
                .placeholder(R.mipmap.ic_launcher)
                .into(n1);

        Glide.with(this)
                .load(R.drawable.n2)
                .placeholder(R.mipmap.ic_launcher)
                .into(n2);

        Glide.with(this)
                .load(R.drawable.n3)
                .placeholder(R.mipmap.ic_launcher)
                .into(n3);

        Glide.with(this)
                .load(R.drawable.n4)
                .placeholder(R.mipmap.ic_launcher)
                .into(n4);

    }

    /**
     * Opens the AmbilWarna picker. On OK, the chosen colour fills lay_Image_Main, the container is
     * stretched back to MATCH_PARENT (undoing any size set by a camera import), and `images` is
     * cleared so the colour shows. Cancel changes nothing.
     */
    class colorBackroundListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            AmbilWarnaDialog dialog = new AmbilWarnaDialog(Sol_Set_New_Background_Image_Activity.this, back_color,
                    new OnAmbilWarnaListener() {
                        public void onOk(AmbilWarnaDialog dialog, int color) {
                            lay_Image_Main.setBackgroundColor(color);
                            back_color = color;
                            lay_Image_Main.setLayoutParams(new RelativeLayout.LayoutParams(
                                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                            images.setImageBitmap(null);
                        }

                        public void onCancel(AmbilWarnaDialog dialog) {
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Runs after lay_Image_Main's layout pass, then posts again on lay_Main. Math.random()*25 lies
     * in [0,25), so the cast gives 0 to 24 and the +1 gives 1 to 25. For example, 0.43*25 = 10.75,
     * which becomes 10, then 11, so the resource named "b11" is looked up by name.
     */
    class layMainRunable implements Runnable {
        @Override
        public void run() {

            lay_Main.post(new Runnable() {
                public void run() {
                    setBackgroundImage(getResources().getIdentifier(
                            "b" + String.valueOf((int) (Math.random() * 25) + 1), "drawable", getPackageName()));

                    // The cut-out comes from the static
                    // Sol_Smooth_Croped_Photo_Activity.smoothedBitmap, which must be set before
                    // this screen opens. The touch listener lets the user drag, rotate and scale
                    // it down to 0.1 of its size.
                    img_Erased.setImageBitmap(Sol_Smooth_Croped_Photo_Activity.smoothedBitmap);
                    // The listener moves the cut-out image view itself, separately from the
                    // stickers in stickerView.
                    img_Erased.setOnTouchListener(new Sol_Multi_Touch_Listeners().enableRotation(true).setMinScale(.1f));
                }
            });
        }
    }

    /**
     * Decodes the drawable at full size, shows it in `images` and makes the container transparent
     * so an earlier picker colour no longer shows behind it. A null decode leaves the previous
     * background in place. The container's layout params are not changed here, so after a camera
     * import it keeps the photo's size. A NullPointerException falls back to drawable b1.
     */
    public void setBackgroundImage(int img_no) {
        try {

            backgroundBitmap = BitmapFactory.decodeResource(getResources(), img_no);
            if (backgroundBitmap != null) {
                images.setImageBitmap(backgroundBitmap);
                lay_Image_Main.setBackgroundColor(Color.TRANSPARENT);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
            setBackgroundImage(R.drawable.b1);
        }
    }

    // open Camera
    public void cameraOpen() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent openCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo target is temp1.jpg at the root of external storage. If createNewFile fails,
        // the error is only printed and the camera is still started with this Uri.
        tempImageFile = new File(Environment.getExternalStorageDirectory(),
                "temp1.jpg");
        try {
            tempImageFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (tempImageFile != null) {
            selected_ImageUri = Uri.fromFile(tempImageFile);
            openCamera.putExtra(MediaStore.EXTRA_OUTPUT, selected_ImageUri);
            startActivityForResult(openCamera, SELECT_PICTURE_FROM_CAMERA);
        }
    }

    /**
     * Starts the system image picker with request code 1; its result goes into the gallery branch
     * of onActivityResult.
     */
    public void galleryOpen() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, requestCode, intent);

        // Every branch runs only for RESULT_OK, so a cancelled camera, picker, crop or text screen
        // leaves the picture unchanged.
        if (resultCode == RESULT_OK) {

            // Resolves the picked Uri to a file path through the MediaStore DATA column, stores it
            // in Glob.galleryImageUri for SampleCropActivity, and starts the crop screen with
            // request code 1001. A null cursor or a missing column throws, and the exception is
            // only printed.
            if (requestCode == 1) {
                try {
                    Uri pickedImageUri = intent.getData();
                    String[] filePath = new String[]{MediaStore.Images.Media.DATA};

                    Cursor c = getContentResolver().query(pickedImageUri, filePath, null, null,
                            null);
                    c.moveToFirst();

                    int columnIndex = c.getColumnIndex(filePath[0]);
                    Glob.galleryImageUri = c.getString(columnIndex);
                    c.close();
                    startActivityForResult(new Intent(Sol_Set_New_Background_Image_Activity.this, SampleCropActivity.class), 1001);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The cropped result comes back through the static SampleCropActivity.cropedbitmap,
            // not through the Intent. The container keeps its current size.
            if (requestCode == 1001) {
                images.setImageBitmap(SampleCropActivity.cropedbitmap);
            }

            if (requestCode == SELECT_PICTURE_FROM_CAMERA) {
                try {
                    if (selected_ImageUri != null) {

                        // The photo is resampled to the width of lay_Main and then fitted into
                        // maxWidth by maxHeight.
                        backgroundBitmap = Sol_Images_Util.getResampleImageBitmap(selected_ImageUri,
                                Sol_Set_New_Background_Image_Activity.this, lay_Main.getWidth());
                    } else {
                        throw new Exception();
                    }

                    // The container is set to the photo's exact size, so the saved capture has the
                    // photo's proportions; the background is made transparent so no picker colour
                    // surrounds it.
                    if (backgroundBitmap != null) {
                        backgroundBitmap = Sol_Images_Util.resizeBitmap(backgroundBitmap, maxWidth, maxHeight);

                        images.setImageBitmap(backgroundBitmap);

                        lay_Image_Main.setLayoutParams(new RelativeLayout.LayoutParams(backgroundBitmap.getWidth(), backgroundBitmap.getHeight()));
                        lay_Image_Main.setBackgroundColor(Color.TRANSPARENT);

                        lay_Image_Main.invalidate();

                    } else {
                        throw new Exception();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Sol_Set_New_Background_Image_Activity.this,
                            getResources().getString(R.string.import_error), Toast.LENGTH_SHORT).show();
                }
            }


            // TextPortraitActivity sets AppConst.addtext when the user confirmed some text;
            // without that flag no sticker is added.
            if (requestCode == 102) {
                if (AppConst.addtext) {
                    addDrawableTextSticker();
                }
            }

        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size, then passes it through
     * Sol_Images_Util.CropBitmapTransparency. A view with zero width or height makes
     * Bitmap.createBitmap throw IllegalArgumentException. The finally block runs
     * destroyDrawingCache on every path.
     */
    public Bitmap bitmapView(RelativeLayout tview) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(tview.getWidth(), tview.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            tview.draw(c);
            bitmap = Sol_Images_Util.CropBitmapTransparency(bitmap);
            return bitmap;
        } finally {
            tview.destroyDrawingCache();
        }
    }

    @Override
    public void onDestroy() {

        // result_Bitmap is static, so clearing it here keeps the previous composite from outliving
        // this screen.
        if (result_Bitmap != null) {
            result_Bitmap.recycle();
            result_Bitmap = null;
        }

        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }

        if (logos != null) {
            logos.recycle();
            logos = null;
        }

        // Removes the camera's temp1.jpg so no file is left at the external storage root.
        if (tempImageFile != null) {
            if (tempImageFile.exists()) {
                tempImageFile.delete();
            }
        }
        super.onDestroy();
    }

    ImageView btn_Color_Back;

    /**
     * Appends the sticker drawables in grid order; the ids are not consecutive. Each call appends
     * again, so a second call would list every sticker twice.
     */
    private void setArraylistForSticker() {
        stickerList.add(R.drawable.sticker1);
        stickerList.add(R.drawable.sticker2);
        stickerList.add(R.drawable.sticker3);
        stickerList.add(R.drawable.sticker4);
        stickerList.add(R.drawable.sticker5);
        stickerList.add(R.drawable.sticker6);
        stickerList.add(R.drawable.sticker7);
        stickerList.add(R.drawable.sticker8);
        stickerList.add(R.drawable.sticker9);
        stickerList.add(R.drawable.sticker10);
        stickerList.add(R.drawable.sticker11);
        stickerList.add(R.drawable.sticker12);
        stickerList.add(R.drawable.sticker13);
        stickerList.add(R.drawable.sticker14);

        stickerList.add(R.drawable.sticker22);
        stickerList.add(R.drawable.sticker23);

        stickerList.add(R.drawable.sticker28);
        stickerList.add(R.drawable.sticker29);
        stickerList.add(R.drawable.sticker30);
        stickerList.add(R.drawable.sticker31);
        stickerList.add(R.drawable.sticker35);
        stickerList.add(R.drawable.sticker38);
        stickerList.add(R.drawable.sticker39);
        stickerList.add(R.drawable.sticker42);
        stickerList.add(R.drawable.sticker43);
        stickerList.add(R.drawable.sticker44);
        stickerList.add(R.drawable.sticker45);
        stickerList.add(R.drawable.sticker46);
        stickerList.add(R.drawable.sticker47);
        stickerList.add(R.drawable.sticker48);
        stickerList.add(R.drawable.sticker49);
        stickerList.add(R.drawable.sticker50);
        stickerList.add(R.drawable.sticker51);
        stickerList.add(R.drawable.sticker52);
        stickerList.add(R.drawable.sticker53);
        stickerList.add(R.drawable.sticker55);

    }

    /**
     * The adapter and the click handler share stickerList, so grid position N always maps to
     * stickerList.get(N). Picking a sticker adds it to stickerView and closes the grid.
     */
    private void setSticker() {
        setArraylistForSticker();
        GridView gridView = findViewById(R.id.gridStickerList);
        mStickerAdapter = new StickerAdapter(this, stickerList);
        gridView.setAdapter(mStickerAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
                stickerId = stickerList.get(position);
                Drawable drawable = ContextCompat.getDrawable(Sol_Set_New_Background_Image_Activity.this, stickerId);
                addDrawableSticker(drawable);
                layStickers.setVisibility(View.GONE);
            }
        });
    }

    /**
     * drawableSticker keeps a reference to the most recently added image sticker.
     */
    public void addDrawableSticker(Drawable drawable) {
        drawableSticker = new DrawableSticker(drawable);
        stickerView.addSticker(drawableSticker);
        stickerView.hideControlIcons(true);
    }

    /**
     * Builds a centred text sticker from what TextPortraitActivity left in AppConst, sizes it with
     * resizeText and adds it. AppConst is then reset to empty text, no typeface and black, with
     * addtext false, so a later result without new input adds nothing.
     */
    public void addDrawableTextSticker() {
        TextSticker sticker = new TextSticker(Sol_Set_New_Background_Image_Activity.this);
        sticker.setText(AppConst.text);
        sticker.setTextColor(AppConst.color);
        sticker.setTypeface(AppConst.typeface);
        sticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        sticker.resizeText();
        stickerView.addSticker(sticker);
        stickerView.hideControlIcons(true);

        AppConst.addtext = false;
        AppConst.text = "";
        AppConst.typeface = null;
        AppConst.color = Color.BLACK; // set default
    }


    @Override
    public void onClick(View view) {
        // Opening the sticker grid hides the footer, and the text button hides both, so the two
        // panels are never opened together through these buttons.
        switch (view.getId()) {

            case R.id.lyt_stickerbtn:

                if (layStickers.getVisibility() == View.GONE) {
                    layStickers.setVisibility(View.VISIBLE);
                    footer.setVisibility(View.GONE);

                } else {
                    layStickers.setVisibility(View.GONE);
                }
                break;

            case R.id.lyt_textbtn:
                removeBorder();

                layStickers.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);

                // Request code 102 sends the result to the branch in onActivityResult that calls
                // addDrawableTextSticker.
                startActivityForResult(new Intent(this, TextPortraitActivity.class), 102);
                break;

            case R.id.bg_lay:

                if (footer.getVisibility() == View.GONE) {
                    footer.setVisibility(View.VISIBLE);

                } else {
                    footer.setVisibility(View.GONE);
                }

                break;
        }
    }

    /**
     * Calls hideControlIcons(false). It runs before a save capture and before opening the text
     * editor, while a sticker tap calls hideControlIcons(true).
     */
    public void removeBorder() {
        stickerView.hideControlIcons(false);
    }
}
