/*
 * Home screen with three buttons that route the user into the app. Camera creates temp.jpg in the
 * external storage root, hands it to the camera app as the output target, and on success opens
 * Sol_Background_Crop_Activty with that file's Uri. Gallery picks an image from the media store
 * and opens the same activity with the picked Uri under "photoUri", and My Creation opens
 * Sol_My_Album_ActivitySol. Camera and My Creation act only when permissionRequest from the base
 * class returns true, and the capture file is deleted when the activity is destroyed.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.galmevex.cut.paste.background.changer.fs.splashdata.activity.StartActivity;

import java.io.File;
import java.io.IOException;

public class Sol_Main_ActivitySol extends Sol_Root_Activity {
    /**
     * The three entry buttons, bound in onCreate.
     */
    ImageView btn_Camera, btn_Gallery, btn_My_Creation;
    /**
     * Set before the camera starts, and set again from the capture file by the camera branch of
     * onActivityResult, which reads this field instead of the returned intent.
     */
    public static Uri selected_ImageUri;
    /**
     * Request code for the camera intent, matched in onActivityResult.
     */
    private static final int SELECT_PICTURE_FROM_CAMERA = 906;
    private static final int SELECT_PICTURE_FROM_GALLERY = 907;
    /**
     * Capture file of the current camera attempt; null before any attempt or when creating it
     * threw.
     */
    File tempCaptureFile = null;

    /**
     * Records the last activity this screen started, assigned just before each start.
     */
    Class destination_Activity = null;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 40) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.sol_activity_main);

        btn_Camera = (ImageView) findViewById(R.id.Camera);
        btn_Gallery = (ImageView) findViewById(R.id.Gallery);
        btn_My_Creation = (ImageView) findViewById(R.id.My_Creation);

        btn_Camera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing happens on this tap unless permissionRequest returns true.
                if (permissionRequest()) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    tempCaptureFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                    try {
                        // createNewFile returns false rather than throwing when temp.jpg already
                        // exists, so an earlier capture file is reused; only an IOException drops
                        // the attempt.
                        tempCaptureFile.createNewFile();
                    } catch (IOException e) {

                        e.printStackTrace();
                        tempCaptureFile = null;
                    }
                    if (tempCaptureFile != null) {
                        selected_ImageUri = Uri.fromFile(tempCaptureFile);

                        // Below Android 7 the file Uri goes straight into EXTRA_OUTPUT; from 7 on
                        // a FileProvider content Uri is sent, since an app targeting API 24 or
                        // higher gets FileUriExposedException when a file Uri leaves the app in an
                        // intent.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, selected_ImageUri);
                        } else {
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", tempCaptureFile));
                        }
                        // Reached only when the capture file was created.
                        startActivityForResult(cameraIntent, SELECT_PICTURE_FROM_CAMERA);
                    }
                }
            }
        });
        btn_Gallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Picks from the media store's external images; the result comes back with request
                // code 1.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 1);
            }
        });


        btn_My_Creation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (permissionRequest()) {
                    destination_Activity = Sol_My_Album_ActivitySol.class;
                    Intent intent = new Intent(Sol_Main_ActivitySol.this, Sol_My_Album_ActivitySol.class);
                    startActivity(intent);
                }
            }
        });

        // Also called once at creation, with its result ignored.
        permissionRequest();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results start nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // The pick result carries the chosen image's Uri in the intent data.
                selected_ImageUri = data.getData();
                destination_Activity = Sol_Background_Crop_Activty.class;
                Intent intent = new Intent(this, Sol_Background_Crop_Activty.class);
                // Uri is Parcelable, so it travels as an extra under the key "photoUri".
                intent.putExtra("photoUri", selected_ImageUri);
                startActivity(intent);
            }
            // Camera results use the URI of the fixed capture file, rebuilt here because the
            // static field is lost when the process is killed while the camera is open; the
            // result intent is not read.
            if (requestCode == SELECT_PICTURE_FROM_CAMERA) {
                selected_ImageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
                destination_Activity = Sol_Background_Crop_Activty.class;
                Intent intent = new Intent(this, Sol_Background_Crop_Activty.class);
                intent.putExtra("photoUri", selected_ImageUri);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {

        // The field is null in a fresh instance, so only a capture file created by this instance
        // is removed.
        if (tempCaptureFile != null && tempCaptureFile.exists()) {
            tempCaptureFile.delete();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs first, then StartActivity is opened.
        super.onBackPressed();
        Intent intent = new Intent(this, StartActivity.class);
        startActivity(intent);
    }

}
