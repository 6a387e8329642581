/*
 * Lists saved images in a grid. findid binds the views, checks the read-storage permission and
 * loads images through getPhotos when allowed, chooses between the no-photos image and the grid
 * from savedImages, then sorts that list descending and hands it to Sol_Adapter_of_gallery. A
 * permission request uses code 5, and a grant in onRequestPermissionsResult runs findid again.
 * Both the back icon and the back key open Sol_Main_ActivitySol, and only the key also finishes
 * this activity.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.Collections;

public class Sol_My_Album_ActivitySol extends Sol_Root_Activity {
    GridView grid_Photo_List;
    Sol_Adapter_of_gallery adapterof_Gallery;

    ImageView img_No_Photos, imgs_Back;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before the layout is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sol_activity_my_album);

        findid();

    }

    /**
     * May run twice, from onCreate and again after a grant; each run sets a fresh listener and a
     * fresh adapter, replacing the earlier ones.
     */
    private void findid() {
        img_No_Photos = (ImageView) findViewById(R.id.imgsNo_Photos);
        grid_Photo_List = (GridView) findViewById(R.id.gridsPhoto_List);
        // Permission is checked first. If it has to be requested, findid runs again on the grant.
        getPermissionForImage();
        // Visibility is chosen once per run: an empty list shows the placeholder and hides the
        // grid, while three paths, say, show the grid. Deletions inside the adapter don't change
        // it.
        if (savedImages.size() <= 0) {
            img_No_Photos.setVisibility(View.VISIBLE);
            grid_Photo_List.setVisibility(View.GONE);
        } else {
            img_No_Photos.setVisibility(View.GONE);
            grid_Photo_List.setVisibility(View.VISIBLE);

        }

        imgs_Back = (ImageView) findViewById(R.id.imgsBack);

        imgs_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the main screen without finishing this one, unlike onBackPressed.
                Intent b = new Intent(Sol_My_Album_ActivitySol.this, Sol_Main_ActivitySol.class);
                startActivity(b);
            }
        });
        // Sorting then reversing gives descending string order, not numeric: "img_2.jpg" comes
        // before "img_10.jpg". The adapter receives this same list, so its deletions shrink
        // savedImages too.
        Collections.sort(savedImages);
        Collections.reverse(savedImages);
        adapterof_Gallery = new Sol_Adapter_of_gallery(Sol_My_Album_ActivitySol.this, savedImages);
        grid_Photo_List.setAdapter(adapterof_Gallery);
    }


    /**
     * Below Android 6 permissions are granted at install, so images load at once; from 6 on the
     * runtime grant is checked, and if it is missing the permission is requested with code 5 and
     * nothing loads in this call.
     */
    private void getPermissionForImage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            getPhotos();
        } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            getPhotos();
        } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        }
    }

    private void getPhotos() {

        // Delegates loading to listAllSavedImages from the base class.
        listAllSavedImages();

    }

    @Override
    public void onBackPressed() {
        // Finishing after the start keeps this album screen off the back stack.
        startActivity(new Intent(this, Sol_Main_ActivitySol.class));

        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 5, the read-storage request, is handled.
        switch (requestCode) {

            case 5:
                // Only one permission is requested, so index 0 holds its result.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                    // Rebuilds the whole screen now that images can be read.
                    findid();

                } else {
                    // On denial it asks again straight away while the system still shows the
                    // prompt. After a permanent denial it stops asking.
                    if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            && shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
                        return;
                    }
                    return;
                }

        }
    }

    @Override
    public void onResume() {
        // Only the base behaviour runs; the list isn't reloaded when the screen comes back.
        super.onResume();


    }
}
