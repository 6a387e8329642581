/*
 * Shows a finished image whose path arrives in the launching intent, opens it full screen on tap,
 * and shares it to other apps. onCreate reads the "path" and "showTbg" extras and, in a runnable
 * posted to the layout, decodes a bitmap resampled to the screen width. When showTbg is set, it
 * places a tile built from the tbg1 drawable behind that bitmap. The Home and back buttons go to
 * the main screen and the gallery button to the album screen, and each of them finishes this
 * activity. The share buttons send the file through ACTION_SEND intents, and onDestroy recycles
 * the decoded bitmap.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galmevex.cut.paste.background.changer.fs.splashdata.tokendata.Glob;
import com.galmevex.cut.paste.background.changer.fs.view.TouchImageView;

import java.io.File;
import java.io.IOException;

public class Sol_Save_Photo_Activity extends Sol_Root_Activity implements View.OnClickListener {

    /**
     * These are bound in onCreate, and btn_Share is never assigned.
     */
    ImageView imgs_Main_Photo, btn_Home, img_Gallery, btn_Share;
    RelativeLayout lay_Main;
    Intent share_Image_Intent;

    Bitmap image_Bit;
    /**
     * Set from the "showTbg" extra, which defaults to false. When true, a tiled bitmap is drawn
     * under the image at the same size.
     */
    public boolean is_PNG = false;
    TextView header_text;
    /**
     * Comes from the "path" extra. It is parsed as a URI for display and wrapped as a File for
     * sharing.
     */
    String image_Path;
    /**
     * Holds the last content URI built by the WhatsApp, Facebook or Instagram button.
     */
    public Uri shareUri;

    /**
     * Each of these share buttons is handled by this class's onClick switch.
     */
    public ImageView shareImage, ivMore, ivFacebook, ivInsta, ivWhatsapp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flag is set before setContentView so that the first layout pass already
        // fills the display.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.sol_activity_save_photo);

        ivMore = findViewById(R.id.ivMore);
        ivFacebook = findViewById(R.id.ivFacebook);
        ivInsta = findViewById(R.id.ivInsta);
        ivWhatsapp = findViewById(R.id.ivWhatsapp);

        ivMore.setOnClickListener(this);
        ivFacebook.setOnClickListener(this);
        ivInsta.setOnClickListener(this);
        ivWhatsapp.setOnClickListener(this);


        imgs_Main_Photo = (ImageView) findViewById(R.id.imgMains_Photo);
        btn_Home = (ImageView) findViewById(R.id.btn_Homes);
        img_Gallery = (ImageView) findViewById(R.id.imgs_Gallery);

        header_text = (TextView) findViewById(R.id.tv_Header);

        Intent intent = getIntent();

        image_Path = intent.getStringExtra("path");

        is_PNG = intent.getBooleanExtra("showTbg", false);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // The screen width in pixels is passed as the target width when the image is resampled.
        final int screenWidth = displaymetrics.widthPixels;

        lay_Main = (RelativeLayout) findViewById(R.id.lay_Main);

        // The runnable runs on the UI thread after the layout has been queued, so the decode also
        // runs there.
        lay_Main.post(new Runnable() {
            public void run() {

        try {
            // On IOException the trace is printed and image_Bit stays null, so the fallback below
            // loads the URI straight into the view.
            image_Bit = Sol_Images_Util.getResampleImageBitmap(Uri.parse(image_Path), Sol_Save_Photo_Activity.this, screenWidth);
        } catch (IOException e) {
            e.printStackTrace();
        }

                if (image_Bit != null) {
                    imgs_Main_Photo.setImageBitmap(image_Bit);
                    if (is_PNG) {
                        ImageView img_Tbg = (ImageView) findViewById(R.id.img_Tbg);
                        // The tile is built at the decoded bitmap's width and height, so the
                        // background covers exactly the image area.
                        Bitmap tile = Sol_Images_Util.getTiledBitmap(Sol_Save_Photo_Activity.this, R.drawable.tbg1, image_Bit.getWidth(), image_Bit.getHeight());
                        img_Tbg.setImageBitmap(tile);
                    }
                } else {
                    try {
                        imgs_Main_Photo.setImageURI(Uri.parse(image_Path));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btn_Home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(getApplicationContext(), Sol_Main_ActivitySol.class);
                // With CLEAR_TOP, activities stacked above an existing main screen are removed
                // instead of a second copy being added.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                finish();
            }
        });
        img_Gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Sol_My_Album_ActivitySol.class);

                startActivity(intent);
                finish();
            }
        });

        imgs_Main_Photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The translucent theme, together with the full display size set below, makes the
                // viewer cover the whole screen.
                Dialog dialog = new Dialog(Sol_Save_Photo_Activity.this, android.R.style.Theme_Translucent);
                DisplayMetrics displaymetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int height = displaymetrics.heightPixels;
                int width = displaymetrics.widthPixels;
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.activity_full_screen_view1);
                // The full display size, so the dialog covers the whole screen.
                dialog.getWindow().setLayout(width, height);
                dialog.setCanceledOnTouchOutside(true);

                // With a null path the viewer opens empty.
                if (image_Path != null) {
                    final TouchImageView imgDisplay = dialog.findViewById(R.id.iv_image);
                    imgDisplay.setImageURI(Uri.parse(image_Path));
                }

                dialog.show();
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Unlike the Home button, this intent adds no flags before finishing.
        Intent intent = new Intent(Sol_Save_Photo_Activity.this, Sol_Main_ActivitySol.class);
        startActivity(intent);

        finish();
    }

    @Override
    public void onDestroy() {

        // The bitmap is created in the posted runnable and owned by this activity. Recycling it
        // frees its pixel memory, and nulling the field leaves no reference to a recycled bitmap.
        if (image_Bit != null) {
            image_Bit.recycle();
            image_Bit = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.ivWhatsapp:
                // getUriForFile throws IllegalArgumentException unless a FileProvider with this
                // package-plus-".provider" authority covers the file's directory.
                shareUri = FileProvider.getUriForFile(Sol_Save_Photo_Activity.this, getPackageName() + ".provider",
                        new File(image_Path));

                Intent whatsappIntent = new Intent(android.content.Intent.ACTION_SEND);
                whatsappIntent.setType("image/*");
                whatsappIntent.putExtra(android.content.Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                } else {
                    whatsappIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image_Path)));
                }
                try {
                    // setPackage limits delivery to that one app. When it is missing,
                    // startActivity throws ActivityNotFoundException, which is caught here to show
                    // a toast.
                    whatsappIntent.setPackage("com.whatsapp");
                    startActivity(whatsappIntent);
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.ivMore:
                // Unlike the other buttons, this one always sends the content URI and shows a
                // chooser instead of targeting a single app.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("image/*");
                share.putExtra(android.content.Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);

                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Sol_Save_Photo_Activity.this.getApplicationContext(), getPackageName() + ".provider",
                        new File(image_Path)));
                startActivity(Intent.createChooser(share, "Share Image using"));
                break;

            case R.id.ivFacebook:
                // This follows the same steps as the WhatsApp case, differing only in the target
                // package and the toast text.
                shareUri = FileProvider.getUriForFile(Sol_Save_Photo_Activity.this, getPackageName() + ".provider",
                        new File(image_Path));

                Intent fbshare = new Intent(android.content.Intent.ACTION_SEND);
                fbshare.setType("image/*");
                fbshare.putExtra(android.content.Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    fbshare.putExtra(Intent.EXTRA_STREAM, shareUri);
                } else {
                    fbshare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image_Path)));
                }
                try {
                    fbshare.setPackage("com.facebook.katana");
                    startActivity(fbshare);
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.ivInsta:
                // This follows the same steps as the WhatsApp case, targeting the Instagram
                // package instead.
                shareUri = FileProvider.getUriForFile(Sol_Save_Photo_Activity.this, getPackageName() + ".provider",
                        new File(image_Path));

                Intent instashare = new Intent(android.content.Intent.ACTION_SEND);
                instashare.setType("image/*");
                instashare.putExtra(android.content.Intent.EXTRA_TEXT, Glob.app_name + "\nCreated By : " + Glob.app_link);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    instashare.putExtra(Intent.EXTRA_STREAM, shareUri);
                } else {
                    instashare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(image_Path)));
                }
                try {
                    instashare.setPackage("com.instagram.android");
                    startActivity(instashare);
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "Instragram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

}
