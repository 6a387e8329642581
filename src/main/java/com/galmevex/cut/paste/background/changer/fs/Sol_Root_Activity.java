/*
 * A base activity that Sol_Save_Photo_Activity extends, holding shared permission and storage
 * helpers. permissionRequest asks for whichever listed permissions are still missing, and
 * onRequestPermissionsResult opens the app's settings page when the answer is not a grant.
 * saveImageToLocal writes a bitmap into a folder named after the app on external storage and asks
 * the media scanner to index it. listAllSavedImages reads that same folder back into savedImages.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Sol_Root_Activity extends AppCompatActivity
{
    /**
     * Every permission here that is not granted at check time goes into one combined request.
     */
    public static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    /**
     * Filled by listAllSavedImages, which replaces it with a new list on each call, so earlier
     * results are dropped.
     */
    ArrayList<String> savedImages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Requests any permissions not yet granted; returns true when nothing needs to be requested
    public boolean permissionRequest() {

        // Runtime grants exist only from API 23, so on older versions the method skips the checks
        // and returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {

                final List<String> permissionsList = new ArrayList<String>();

                for (String data : permissions) {

                    if (getApplication().checkSelfPermission(data) != PackageManager.PERMISSION_GRANTED)
                    {
                        permissionsList.add(data);
                    }
                }

                if (!permissionsList.isEmpty())
                {

                    // Request code 1 is the case handled in onRequestPermissionsResult, and
                    // returning false tells the caller to wait for that callback.
                    requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 1);

                    return false;
                }
            } catch (Exception e) {

                // A failure while checking or requesting is logged and returns false, the same as
                // a pending request.
                Log.e("permissionError-->>", e.toString());

                return false;
            }

        }

        return true;
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 1: {

                // Only the first result decides, and an empty array sends the user to the settings
                // page as well.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    // Opens this app's system details page, where the user can grant the
                    // permissions by hand.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);

                }
                return;
            }
            default:
                return;
        }

    }

    private void saveImageToLocal(Bitmap bitmap) {

        String path = Environment.getExternalStorageDirectory().toString();

        OutputStream fOut = null;

        // mkdirs does nothing when the folder already exists.
        File file = new File(path + "/" + getString(R.string.app_name));

        file.mkdirs();

        // The name comes from the current time in milliseconds, and the exists check below deletes
        // any leftover file with the same name.
        File imageFile = new File(file, System.currentTimeMillis() + ".png");

        if (imageFile.exists()) {
            imageFile.delete();

        }

        // A write failure is only logged, and the scan broadcast below is still sent.
        try {

            fOut = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            Log.e("error-->>", e.toString());
        }

        // Asks the media scanner to index the new file so gallery apps can list it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        this.getApplicationContext().sendBroadcast(mediaScanIntent);

    }

    public void listAllSavedImages()
    {
        savedImages = new ArrayList<>();
        // This is the same folder that saveImageToLocal writes into.
        File externalFilesDir = new File(Environment.getExternalStorageDirectory(), getResources().getString(R.string.app_name));
        File[] files = externalFilesDir.listFiles();

        // listFiles returns null when the folder is missing or cannot be read.
        if (files != null)
        {
            // Walks from the last entry to the first, so savedImages ends up in reverse of the
            // listing order.
            for (int i = files.length - 1; i >= 0; --i)
            {
                String path = files[i].toString();

                File file = new File(path);
                Log.d(file.length() + "", file.length() + "");
                // Files of 1024 bytes or less are skipped, and only a log line is written for
                // them.
                if (file.length() <= 1024)
                {
                    Log.i("Invalid Image", "Delete Image");
                } else {
                    // Keeps any path that contains .jpg, .png or .jpeg anywhere in the string.
                    if (file.toString().contains(".jpg") || file.toString().contains(".png") || file.toString().contains(".jpeg"))
                    {
                        savedImages.add(path);
                    }
                }

                System.out.println(path);
            }

        } else {

            System.out.println("Empty Folder");
        }
    }
}
