/*
 * Lets the user feather the edges of a cut-out and save it as a PNG or JPEG file. The cut-out
 * comes from Sol_Background_Crop_Activty's static erasedBitmap and selected_Image_Uri. Releasing
 * the seek bar rebuilds the static smoothedBitmap as the original photo masked by a blurred,
 * shrunk copy of the cut-out's alpha. Saving goes from showSaveImage to showResolution to
 * saveBitmapPath, which writes the file on a worker thread through savePNGImage or saveImageJPG.
 * When the progress dialog is dismissed, it either opens Sol_Save_Photo_Activity with the file
 * path or reports the failure and reopens the size choice with the sizes already tried greyed out.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

public class Sol_Smooth_Croped_Photo_Activity extends AppCompatActivity implements OnClickListener {
    Class destination_Activity = null;
    /**
     * Path of the most recently written image. It is set on the save thread and handed to
     * Sol_Save_Photo_Activity as the path extra.
     */
    String file_name;
    Bitmap org_Bit;
    /**
     * Chooses the output format in saveBitmapPath and is passed on as the showTbg extra.
     */
    public boolean in_PNG = true;
    ImageView imgMain_Image, imgTemp_BackGround;
    SeekBar smoothSeekBar;
    RelativeLayout lay_Main;
    LinearLayout lay_Out_Logo;
    /**
     * Static. It holds the screen width after onCreate, and the size requested by saveBitmapPath
     * once a save starts.
     */
    public static int dimension1;
    int backgroundWidth, backgroundHeight;
    /**
     * Each flag stays true until its size has been picked once. A cleared flag greys out that
     * button and leaves it without a listener, and normalResolutionOffered also gates the
     * shrinking retries in the save methods.
     */
    public boolean maxResolutionOffered, highResolutionOffered, normalResolutionOffered;
    /**
     * Snapshot of lay_Out_Logo, taken when JPEG is chosen. saveImageJPG stamps it onto the
     * bottom-right corner and then recycles it.
     */
    Bitmap logos = null;
    /**
     * Static preview shown in imgMain_Image. During a save it is briefly replaced by the full-size
     * masked image, then rebuilt in the finally blocks.
     */
    public static Bitmap smoothedBitmap;
    /**
     * Success flag for the current save. saveBitmapPath clears it, it is set only after a file is
     * written and scanned, and both the dismiss listener and the retry rule read it.
     */
    public boolean show_Dialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must also run before setContentView, because window features are
        // fixed once content is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.sol_activity_smooth_croped_photo);


        imgTemp_BackGround = (ImageView) findViewById(R.id.img_Tbg);
        imgMain_Image = (ImageView) findViewById(R.id.main_imgs);

        lay_Main = (RelativeLayout) findViewById(R.id.lay_Main);
        lay_Out_Logo = (LinearLayout) findViewById(R.id.logos_ll);

        try {

            // The original photo is loaded at the crop bitmap's width, so blurBitmapProcessing can
            // redraw real pixels inside the feathered mask. If this fails, the cut-out itself
            // stands in for it below.
            org_Bit =
                    Sol_Images_Util.getResampleImageBitmap(Sol_Background_Crop_Activty.selected_Image_Uri, this, Sol_Background_Crop_Activty.erasedBitmap.getWidth());

            // smoothedBitmap starts as the same object as the crop screen's bitmap, not as a copy.
            smoothedBitmap = Sol_Background_Crop_Activty.erasedBitmap;

        } catch (Exception e) {

            e.printStackTrace();
        }
        // Covers both a null result and an exception. Both fields then point at the cut-out, so
        // blurring later draws the cut-out's own pixels back inside the mask.
        if (org_Bit == null) {
            org_Bit = smoothedBitmap = Sol_Background_Crop_Activty.erasedBitmap;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        backgroundWidth = displayMetrics.widthPixels;
        // The tiled background leaves 105 dp of the screen height unused.
        backgroundHeight = height - Sol_Images_Util.dpToPx(this, 105);
        dimension1 = backgroundWidth;

        // Type 1, or any value outside 2 to 6, keeps tbg. Types 2 through 6 map to tbg1 through
        // tbg5, so type 4 selects tbg3.
        int res = R.drawable.tbg;

        if (Sol_Background_Crop_Activty.curBg_Type != 1) {

            if (Sol_Background_Crop_Activty.curBg_Type == 2)
                res = R.drawable.tbg1;
            else if (Sol_Background_Crop_Activty.curBg_Type == 3)
                res = R.drawable.tbg2;
            else if (Sol_Background_Crop_Activty.curBg_Type == 4)
                res = R.drawable.tbg3;
            else if (Sol_Background_Crop_Activty.curBg_Type == 5)
                res = R.drawable.tbg4;
            else if (Sol_Background_Crop_Activty.curBg_Type == 6)
                res = R.drawable.tbg5;
        }

        // Copied into a final local so the posted Runnable can capture it.
        final int finalRes = res;

        // Posted so it runs after the layout is attached, once backgroundWidth and
        // backgroundHeight are final.
        lay_Main.post(new Runnable() {
            @Override
            public void run() {
                imgTemp_BackGround
                        .setImageBitmap(Sol_Images_Util.getTiledBitmap(Sol_Smooth_Croped_Photo_Activity.this, finalRes, backgroundWidth, backgroundHeight));
                imgMain_Image.setImageBitmap(smoothedBitmap);
            }
        });

        imgMain_Image.setOnTouchListener(new Sol_Multi_Touch_Listeners().enableRotation(true));

        smoothSeekBar = (SeekBar) findViewById(R.id.seekbars);
        smoothSeekBar.setProgress(0);

        // Only releasing the thumb does any work, so the costly blur runs once per drag rather
        // than on every progress step.
        smoothSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Progress 0 has to avoid blurBitmapProcessing, because BlurMaskFilter needs a
                // radius above 0. The unblurred cut-out is shown instead.
                if (seekBar.getProgress() == 0) {

                    imgMain_Image.setImageBitmap(smoothedBitmap = Sol_Background_Crop_Activty.erasedBitmap);

                } else {

                    // Always blurs from the untouched erasedBitmap, not from the current preview.
                    // Moving from 30 back to 10 therefore gives the same result as going straight
                    // to 10.
                    smoothedBitmap = blurBitmapProcessing(Sol_Background_Crop_Activty.erasedBitmap, seekBar.getProgress());
                    imgMain_Image.setImageBitmap(smoothedBitmap);

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

    }

    /**
     * Given Sol_Set_New_Background_Image_Activity.class, opens the background picker. Any other
     * class opens Sol_Save_Photo_Activity with the last saved path and format.
     */
    public void gotoNext(Class activity) {

        if (activity == Sol_Set_New_Background_Image_Activity.class)
            startActivity(new Intent(Sol_Smooth_Croped_Photo_Activity.this, Sol_Set_New_Background_Image_Activity.class));
        else {

            Intent i = new Intent(Sol_Smooth_Croped_Photo_Activity.this, Sol_Save_Photo_Activity.class);

            i.putExtra("path", file_name);
            i.putExtra("showTbg", in_PNG);

            startActivity(i);
        }
    }

    @Override
    public void onClick(View v) {

        // Ids other than the back and save buttons are ignored.
        switch (v.getId()) {
            case R.id.imgBtnBack:
                finish();
                break;
            case R.id.imgBtnSave:
                showSaveImage();
                break;
        }
    }

    /**
     * Opens the background picker with no extras.
     */
    private void next() {
        startActivity(new Intent(Sol_Smooth_Croped_Photo_Activity.this, Sol_Set_New_Background_Image_Activity.class));


    }

    private void showSaveImage() {

        // Every new save starts with all three sizes available again.
        maxResolutionOffered = highResolutionOffered = normalResolutionOffered = true;

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // This dialog and showResolution share one layout; showResolution relabels the three
        // buttons.
        dialog.setContentView(R.layout.sol_layout_save);

        TextView addBackground = (TextView) dialog.findViewById(R.id.btn_add_bg);
        addBackground.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

                destination_Activity = Sol_Set_New_Background_Image_Activity.class;
                startActivity(new Intent(Sol_Smooth_Croped_Photo_Activity.this, Sol_Set_New_Background_Image_Activity.class));
            }
        });
        TextView savePng = (TextView) dialog.findViewById(R.id.btn_save_png);
        savePng.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                showResolution();
                in_PNG = true;

            }
        });
        TextView saveJpg = (TextView) dialog.findViewById(R.id.btn_save_jpg);
        saveJpg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The logo row is visible only long enough to snapshot its drawing cache, which
                // happens before caching is switched off again.
                lay_Out_Logo.setVisibility(View.VISIBLE);

                lay_Out_Logo.setDrawingCacheEnabled(true);
                logos = Bitmap.createBitmap(lay_Out_Logo.getDrawingCache());
                lay_Out_Logo.setDrawingCacheEnabled(false);

                lay_Out_Logo.setVisibility(View.INVISIBLE);


                dialog.dismiss();
                showResolution();
                // Set after showResolution is called, which is enough because nothing reads it
                // until a size is clicked and saveBitmapPath starts.
                in_PNG = false;

            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;

        dialog.show();


    }

    /**
     * Offers three output sizes based on the source image. Example: a 4000x3000 image gives
     * 4000x3000, 2400x1800 (0.6) and 1600x1200 (0.4). Each choice passes its longer side to
     * saveBitmapPath.
     */
    public void showResolution() {

        BitmapFactory.Options options = Sol_Images_Util.getBitmapDims(Sol_Background_Crop_Activty.selected_Image_Uri, this);

        // A one-element array lets the max button's listener replace the width, which a captured
        // local could not do.
        final int[] imageWidth = {options.outWidth};
        final int imageHeight = options.outHeight;

        // The 0.6 and 0.4 products are truncated to int, so 1001 * 0.6 = 600.6 becomes 600.
        final int highWidth = (int) (options.outWidth * 0.6f);
        final int highHeight = (int) (options.outHeight * 0.6f);

        final int normalWidth = (int) (options.outWidth * 0.4f);
        final int normalHeight = (int) (options.outHeight * 0.4f);

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sol_layout_save);

        // The save layout's buttons are reused here: add-background becomes max, PNG becomes high
        // and JPG becomes normal.
        TextView maxResolution = (TextView) dialog.findViewById(R.id.btn_add_bg);
        maxResolution.setText(getResources().getString(R.string.max_resol) + "\n" + imageWidth[0] + " x " + imageHeight);
        if (maxResolutionOffered) {

            maxResolution.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                    // Passes the longer side, so a 3000x4000 portrait photo is saved with 4000.
                    imageWidth[0] = (imageWidth[0] <= imageHeight) ? imageHeight : imageWidth[0];

                    saveBitmapPath(imageWidth[0]);

                    // Cleared once saving starts, so the dialog reopened after a failure greys
                    // this size out.
                    maxResolutionOffered = false;
                }
            });
            maxResolution.setBackgroundColor(Color.parseColor("#3bc3f5"));
            maxResolution.setTextColor(Color.BLACK);
        } else {
            // A used size keeps no click listener and gets translucent black text.
            maxResolution.setTextColor(Color.parseColor("#3c000000"));
        }

        TextView highResolution = (TextView) dialog.findViewById(R.id.btn_save_png);
        highResolution.setText(getResources().getString(R.string.high_resol) + "\n" + highWidth + " x " + highHeight);
        if (highResolutionOffered) {
            highResolution.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    int max = (highWidth > highHeight) ? highWidth : highHeight;
                    saveBitmapPath(max);

                    highResolutionOffered = false;
                }
            });
            highResolution.setBackgroundColor(Color.parseColor("#3bc3f5"));
            highResolution.setTextColor(Color.BLACK);
        } else {
            highResolution.setTextColor(Color.parseColor("#3c000000"));
        }

        TextView normalResolution = (TextView) dialog.findViewById(R.id.btn_save_jpg);
        // Unlike the other two, this label shows no dimensions.
        normalResolution.setText(getResources().getString(R.string.normal_resol));
        if (normalResolutionOffered) {
            normalResolution.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    int max = (normalWidth > normalHeight) ? normalWidth : normalHeight;
                    saveBitmapPath(max);

                    normalResolutionOffered = false;

                }
            });
            normalResolution.setBackgroundColor(Color.parseColor("#3bc3f5"));
            normalResolution.setTextColor(Color.BLACK);
        } else {
            normalResolution.setTextColor(Color.parseColor("#3c000000"));
        }

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;

        dialog.show();
    }

    /**
     * Runs the save on a worker thread behind a non-cancelable progress dialog. The outcome comes
     * back through show_Dialog, which is checked when the dialog is dismissed.
     */
    public void saveBitmapPath(int imageWidth) {

        dimension1 = imageWidth;
        show_Dialog = false;

        final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.save_image_), true);
        pd.setCancelable(false);

        Thread saveThread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    // Images go to a folder named after the app at the root of external storage,
                    // created on first use.
                    File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/"
                            + getResources().getString(R.string.app_name)
                            + "/");

                    boolean success = true;
                    if (!folder.exists()) {
                        success = folder.mkdirs();
                    }

                    // If the folder cannot be made, the worker shows a toast on the UI thread and
                    // dismisses the dialog. show_Dialog stays false, so the resolution error
                    // follows.
                    if (!success) {
                        Log.d("", "Can't create directory to save image.");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Can't create directory to save image.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                        pd.dismiss();
                        return;
                    } else {

                        // A millisecond timestamp gives each save its own file name.
                        String imageName = "Photo_" + (System.currentTimeMillis());
                        if (in_PNG)
                            imageName = imageName + ".png";
                        else
                            imageName = imageName + ".jpg";

                        // Written on the worker thread and read later by the dismiss listener on
                        // the UI thread.
                        file_name = folder.getPath() + File.separator + imageName;
                        File imageFileFolder = new File(file_name);

                        // Each save method runs synchronously here, including every nested retry,
                        // before the dialog is dismissed.
                        if (in_PNG) {

                            savePNGImage(imageFileFolder, imageWidth);
                            // Dialog.dismiss may be called from any thread.
                            pd.dismiss();
                        } else {

                            saveImageJPG(imageFileFolder, imageWidth);
                            pd.dismiss();
                        }

                        Thread.sleep(1000);
                        pd.dismiss();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        saveThread.start();

        pd.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {// dismiss dialog

                // Success moves on to Sol_Save_Photo_Activity. Failure shows an error whose OK
                // button reopens showResolution, with the used sizes greyed out.
                if (show_Dialog) {

                    destination_Activity = Sol_Save_Photo_Activity.class;
                    Intent i = new Intent(Sol_Smooth_Croped_Photo_Activity.this, Sol_Save_Photo_Activity.class);

                    i.putExtra("path", file_name);
                    i.putExtra("showTbg", in_PNG);

                    startActivity(i);
                } else {

                    // Uses the device default dialog theme on API 14 and later, and the older
                    // dialog theme below that.
                    int theme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                            ? android.R.style.Theme_DeviceDefault_Dialog : android.R.style.Theme_Dialog;

                    AlertDialog d = new AlertDialog.Builder(Sol_Smooth_Croped_Photo_Activity.this, theme)
                            .setTitle(getResources().getString(R.string.resolution_error_title))
                            .setMessage(getResources().getString(R.string.rsolution_error_msg))
                            .setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new okDialog()).create();

                    d.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
                    d.show();
                }
            }

            class okDialog implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    showResolution();
                }
            }
        });

    }

    /**
     * Rebuilds the cut-out at output size and writes it as a PNG, keeping transparency. It loads
     * the source photo resampled for imageWidth, scales the preview to that bitmap's exact size
     * and combines the two through Sol_Images_Util.bitmapmasking. show_Dialog is set only after
     * the write and the media scan broadcast.
     */
    public void savePNGImage(File file, int imageWidth) {

        Log.i("texting", "In savePNGImage " + imageWidth);

        Bitmap save_bitmap = null;

        try {

            save_bitmap = Sol_Images_Util.getResampleImageBitmap(Sol_Background_Crop_Activty.selected_Image_Uri, this, imageWidth);

            // Both bitmaps must match in size before masking; true asks for filtered scaling.
            smoothedBitmap = Bitmap.createScaledBitmap(smoothedBitmap, save_bitmap.getWidth(), save_bitmap.getHeight(), true);
            smoothedBitmap = Sol_Images_Util.bitmapmasking(save_bitmap, smoothedBitmap);

            save_bitmap.recycle();

            if (!file.exists()) {
                file.createNewFile();
            }
            try (FileOutputStream ostream = new FileOutputStream(file)) {

                // PNG is lossless, so the quality argument is ignored.
                smoothedBitmap.compress(CompressFormat.PNG, 100, ostream);//PNG
                ostream.flush();
                ostream.close();
            }

            show_Dialog = true;
            // The media scanner broadcast makes the new file appear in gallery apps.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.i("texting", "In OutOfMemoryError " + e.getMessage());
        } catch (Throwable e) {

        } finally {
            try {

                Log.i("texting", "In Finally");
                if (save_bitmap != null) {
                    save_bitmap.recycle();
                }
                // smoothedBitmap was replaced by the full-size masked image. This rebuilds the
                // preview-sized bitmap, blurred again when the seek bar is above 0.
                if (smoothSeekBar.getProgress() == 0) {
                    smoothedBitmap = Sol_Background_Crop_Activty.erasedBitmap;

                } else {
                    smoothedBitmap = blurBitmapProcessing(Sol_Background_Crop_Activty.erasedBitmap, smoothSeekBar.getProgress());
                }

                // Retry at a smaller size when saving failed
                if (!normalResolutionOffered && !show_Dialog && imageWidth > 0) {
                    // Each retry is 90% of the last width, for example 1600, 1440, 1296, and it
                    // recurses until a write succeeds or the width reaches 0.
                    int newImgWidth = (int) (imageWidth * 0.9f);
                    savePNGImage(file, newImgWidth);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * JPEG version of savePNGImage. It also stamps the logo snapshot in the bottom-right corner
     * and flattens the image onto white, since JPEG has no alpha channel. A failure while loading
     * the source reaches the outer catch and finally; a failure after that reaches the inner ones.
     */
    public void saveImageJPG(File file, int imageWidth) {

        Log.i("texting", "In saveImageJPG " + imageWidth);

        Bitmap save_bitmap = null;
        // Set when the inner finally starts a retry, so the outer finally does not start a second
        // chain for the same failure.
        boolean retried = false;

        try {

            save_bitmap = Sol_Images_Util.getResampleImageBitmap(Sol_Background_Crop_Activty.selected_Image_Uri, this, imageWidth);

            try {

                float imgWidth = save_bitmap.getWidth();
                float imgHeight = save_bitmap.getHeight();
                float logoWidth = logos.getWidth();
                float logoHeight = logos.getHeight();

                // Aspect ratios used to shrink the logo without changing its shape.
                float logoWidthPerHeight = logoWidth / logoHeight;
                float logoHeightPerWidth = logoHeight / logoWidth;

                smoothedBitmap = Bitmap.createScaledBitmap(smoothedBitmap, save_bitmap.getWidth(), save_bitmap.getHeight(), true);
                smoothedBitmap = Sol_Images_Util.bitmapmasking(save_bitmap, smoothedBitmap);

                save_bitmap.recycle();

                // A logo wider than the image is fitted to the image width; otherwise, one taller
                // than the image is fitted to its height. A 300x100 logo on a 200 px wide image
                // becomes 200x66, since 200 * (100 / 300) = 66.7 is truncated.
                if (logoWidth > imgWidth) {

                    logos = Bitmap.createScaledBitmap(logos, (int) (imgWidth), (int) (imgWidth * logoHeightPerWidth), false);

                } else if (logoHeight > imgHeight) {

                    logos = Bitmap.createScaledBitmap(logos, (int) (imgHeight * logoWidthPerHeight), (int) (imgHeight), false);
                }

                Bitmap resizedBitmap = Bitmap.createBitmap(smoothedBitmap.getWidth(), smoothedBitmap.getHeight(), smoothedBitmap.getConfig());

                Canvas canvas = new Canvas(resizedBitmap);
                // The white fill comes first, so transparent areas of the cut-out come out white.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(smoothedBitmap, 0, 0, null);

                // Uses the source size recorded before save_bitmap was recycled, which matches the
                // scaled smoothedBitmap, to line up the logo's bottom-right corner with the
                // image's.
                canvas.drawBitmap(logos, imgWidth - logos.getWidth(), imgHeight - logos.getHeight(), null);

                if (!file.exists()) {
                    file.createNewFile();
                }
                try (FileOutputStream ostream = new FileOutputStream(file)) {

                    resizedBitmap.compress(CompressFormat.JPEG, 100, ostream);//JPG
                    ostream.flush();
                    ostream.close();
                }

                resizedBitmap.recycle();
                // The logo is recycled after one write; a later JPEG save takes a new snapshot in
                // showSaveImage.
                logos.recycle();

                show_Dialog = true;
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.i("texting", "In OutOfMemoryError " + e.getMessage());

            } catch (Throwable e) {

            } finally {
                try {

                    Log.i("texting", "In Finally");
                    if (save_bitmap != null) {
                        save_bitmap.recycle();
                    }
                    if (smoothSeekBar.getProgress() == 0) {
                        smoothedBitmap = Sol_Background_Crop_Activty.erasedBitmap;

                    } else {
                        smoothedBitmap = blurBitmapProcessing(Sol_Background_Crop_Activty.erasedBitmap, smoothSeekBar.getProgress());
                    }

                    // The same restore and retry rule as the PNG path. The outer finally below
                    // restores again but retries only when this block has not.
                    if (!normalResolutionOffered && !show_Dialog && imageWidth > 0) {
                        retried = true;
                        int newImgWidth = (int) (imageWidth * 0.9f);
                        saveImageJPG(file, newImgWidth);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Log.i("texting", "In OutOfMemoryError " + e.getMessage());

        } catch (Throwable e) {

        } finally {
            try {

                Log.i("texting", "In Finally");

                if (smoothSeekBar.getProgress() == 0) {
                    smoothedBitmap = Sol_Background_Crop_Activty.erasedBitmap;

                } else {
                    smoothedBitmap = blurBitmapProcessing(Sol_Background_Crop_Activty.erasedBitmap, smoothSeekBar.getProgress());
                }

                if (!normalResolutionOffered && !show_Dialog && !retried && imageWidth > 0) {
                    int newImgWidth = (int) (imageWidth * 0.9f);
                    saveImageJPG(file, newImgWidth);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Feathers the cut-out's edge by val pixels. A soft alpha mask from getImageBlurAlpha is drawn
     * first. org_Bit is then drawn with SRC_IN, so photo pixels survive only where the mask has
     * coverage, taking the mask's soft alpha. The result has the same size and config as bitmap.
     */
    public Bitmap blurBitmapProcessing(Bitmap bitmap, int val) {
        Bitmap blured_bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        // org_Bit is replaced by a copy at the cut-out's size so both line up at (0, 0). Later
        // calls at the same size scale it by a factor of 1.
        org_Bit = Bitmap.createScaledBitmap(org_Bit, bitmap.getWidth(), bitmap.getHeight(), false);

        Bitmap bit = getImageBlurAlpha(bitmap, val);

        Canvas canvas = new Canvas();
        canvas.setBitmap(blured_bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(bit, 0, 0, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(org_Bit, 0, 0, paint);
        bit.recycle();

        return blured_bitmap;
    }

    /**
     * Builds the soft mask. extractAlpha keeps only the cut-out's coverage, and drawing it through
     * a normal BlurMaskFilter with radius val softens the outline both inward and outward.
     * getResizedAlpha then pulls the widened mask back toward the center.
     */
    public Bitmap getImageBlurAlpha(Bitmap bitmap, int val) {
        Bitmap blured_bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        Bitmap alpha = bitmap.extractAlpha();
        Canvas canvas = new Canvas();
        canvas.setBitmap(blured_bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setMaskFilter(new BlurMaskFilter(val, BlurMaskFilter.Blur.NORMAL));
        canvas.drawBitmap(alpha, 0.0f, 0.0f, paint);

        return getResizedAlpha(blured_bitmap, val);

    }

    /**
     * Shrinks the mask by val on each side and centres it. A 1000x800 mask with val 20 is scaled
     * to 960x760 and drawn at (20, 20), covering 20 to 980 across. val must stay below half of
     * each side, or the scaled size reaches 0 and createScaledBitmap throws.
     */
    public Bitmap getResizedAlpha(Bitmap bitmap, int val) {
        Bitmap resized_Bitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

        Bitmap resized_bit = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() - (val * 2), bitmap.getHeight() - (val * 2), true);

        Canvas canvas = new Canvas();
        canvas.setBitmap(resized_Bitmap);

        canvas.drawBitmap(resized_bit, val, val, null);

        return resized_Bitmap;
    }

    @Override
    public void onDestroy() {

        // smoothedBitmap is static and can be the same object as
        // Sol_Background_Crop_Activty.erasedBitmap, so recycling it here also recycles that bitmap.
        if (org_Bit != null) {
            // org_Bit is erasedBitmap itself when the photo could not be loaded in onCreate.
            org_Bit.recycle();
            org_Bit = null;
        }
        if (logos != null) {
            logos.recycle();
            logos = null;
        }
        if (smoothedBitmap != null) {
            smoothedBitmap.recycle();
            smoothedBitmap = null;
        }
        super.onDestroy();
    }
}
