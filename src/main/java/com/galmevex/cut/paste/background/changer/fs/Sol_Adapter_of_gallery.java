/*
 * Backs a grid of image file paths: each cell loads its path with Glide, and a tap opens a
 * full-screen dialog for that image with share, set-as-wallpaper and delete buttons. The list
 * passed to the constructor is kept by reference, so deletions made here also shrink the caller's
 * list. A cell tap stores its position in selected_Pos before calling openDialogFullScreen, and
 * the dialog and its buttons read that field to find the path. Deleting removes the file, drops
 * its entry and calls notifyDataSetChanged, so getCount and the grid follow the shorter list.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Sol_Adapter_of_gallery extends BaseAdapter {


    /**
     * Activity used as the context for inflating views, Glide, the dialog, the wallpaper manager,
     * the media broadcast and the share chooser.
     */
    public AppCompatActivity d_activity;
    /**
     * Paths of the images shown; the empty list made here is replaced in the constructor by the
     * caller's own list object.
     */
    ArrayList<String> image_gallary = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Rebuilt on every share tap, so only the latest share intent is held.
     */
    Intent share_Image_Intent;
    /**
     * Index into image_gallary of the image in the open dialog; a cell tap sets it before opening
     * the dialog, and the share, wallpaper and delete buttons read it when tapped.
     */
    int selected_Pos = 0;

    SparseBooleanArray Sparse_Boolean_Array;

    public Sol_Adapter_of_gallery(AppCompatActivity activity, ArrayList<String> img_gallary) {

        this.d_activity = activity;
        this.image_gallary = img_gallary;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Created with an initial capacity equal to the list size, e.g. 12 paths give capacity 12.
        Sparse_Boolean_Array = new SparseBooleanArray(image_gallary.size());

    }

    @Override
    public int getCount() {
        // Reads the live list size, so after a delete and notifyDataSetChanged the grid has one
        // cell fewer.
        return image_gallary.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the path; code that needs the path indexes
        // image_gallary.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SdCardPath")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        LayoutInflater inf = (LayoutInflater) d_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new cell is inflated only when no recycled view is offered; the holder is kept in the
        // view's tag so reused cells skip the view lookups.
        if (view == null) {

            view = inf.inflate(R.layout.sol_list_gallary, parent, false);

            holder = new ViewHolder(view);

            view.setTag(holder);

        } else { holder = (ViewHolder)view.getTag(); }

        // The listener is set on every bind, so a recycled cell opens the image at its current
        // position, not the one it was first bound to.
        holder.img_Icon.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                selected_Pos=position;
                openDialogFullScreen();

            }
        });

        // Glide loads the path string into the cell's ImageView asynchronously, tied to the
        // activity's lifecycle.
        Glide.with(d_activity).load(image_gallary.get(position)).into(holder.img_Icon);

        System.gc();

        return view;
    }
    /**
     * Expects selected_Pos to be set already; builds a translucent, untitled, full-screen dialog
     * for that image and wires its three buttons.
     */
    public void openDialogFullScreen() {
        final Dialog dialog = new Dialog(d_activity, android.R.style.Theme_Translucent);

        DisplayMetrics metrics = new DisplayMetrics();
        d_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Window features must be requested before setContentView, and the call order here keeps
        // that.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.sol_layout_full_screen_image);

        // The window takes the whole display, e.g. 1080x2340 metrics give a 1080x2340 window.
        dialog.getWindow().setLayout(metrics.widthPixels, metrics.heightPixels);
        dialog.setCanceledOnTouchOutside(true);

        ImageView img_Display =  dialog.findViewById(R.id.imgs_Display);
        // The stored path string is parsed into the Uri shown in the large view.
        img_Display.setImageURI(Uri.parse(image_gallary.get(selected_Pos)));
        ImageView img_Share =  dialog.findViewById(R.id.imgs_Share);
        ImageView img_SetAs =  dialog.findViewById(R.id.imgs_SetAs);
        ImageView img_Delete =  dialog.findViewById(R.id.image_Delete);

        img_Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the chooser starts, so it isn't left behind the
                // chooser.
                dialog.dismiss();
                File file = new File(image_gallary.get(selected_Pos));
                share_Image_Intent = new Intent(Intent.ACTION_SEND);
                share_Image_Intent.setType("image/*");
                Uri uri = Uri.fromFile(file);

                // Grants the receiving app read access to the attached content Uri.
                share_Image_Intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Below Android 6 the raw file Uri is attached; from 6 on a FileProvider content
                // Uri is used, with authority package name plus ".provider", e.g. "a.b" becomes
                // "a.b.provider", which must match a provider declared in the manifest whose paths
                // cover the file.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    share_Image_Intent.putExtra(Intent.EXTRA_STREAM, uri);


                } else {
                    share_Image_Intent.putExtra(Intent.EXTRA_STREAM,FileProvider.getUriForFile(d_activity, d_activity.getApplicationContext().getPackageName() + ".provider",new File(image_gallary.get(selected_Pos))));
                }



                d_activity.startActivity(Intent.createChooser(share_Image_Intent, "Share Image"));

            }
        });


        img_SetAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decodes and sets the wallpaper on the UI thread before the dialog closes.
                setWallpaper(image_gallary.get(selected_Pos));
                dialog.dismiss();

            }
        });

        img_Delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The File is built before the entry is removed, while selected_Pos still points
                // at this path.
                File file = new File(image_gallary.get(selected_Pos));


                if (file.exists()) {
                    file.delete();
                }
                // The entry is removed by index whether or not a file existed, so the grid drops
                // it either way.
                image_gallary.remove(selected_Pos);
                // Asks the media scanner to rescan the deleted path so the media store can update
                // its record.
                d_activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                notifyDataSetChanged();
                // When the last image is removed a toast tells the user, and the grid is then
                // empty.
                if (image_gallary.size()==0){
                    Toast.makeText(d_activity, "No Image Found..", Toast.LENGTH_SHORT).show();
                }

                dialog.dismiss();

            }
        });


        dialog.show();
    }

    /**
     * Decodes the whole file at ARGB_8888, four bytes per pixel, so a 3000x4000 image needs
     * 48,000,000 bytes; an IOException from the wallpaper manager is only printed and the success
     * toast is skipped.
     */
    public void setWallpaper(String setWallPaperImagePath) {
        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(d_activity);

        DisplayMetrics metrics = new DisplayMetrics();

        d_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap setWallPaperByIntentImage = BitmapFactory.decodeFile(setWallPaperImagePath, options);

            myWallpaperManager.setBitmap(setWallPaperByIntentImage);
            // Suggests half the display size using integer division, e.g. 1080x2340 gives
            // 540x1170.
            myWallpaperManager.suggestDesiredDimensions(width / 2, height / 2);
            Toast.makeText(d_activity, "Wallpaper Set", Toast.LENGTH_SHORT).show();

        } catch (IOException e) {

            e.printStackTrace();

        }

    }


    /** Inner Class */
    private class ViewHolder {

        /**
         * The cell's image view, looked up once per inflated view.
         */
        ImageView img_Icon;

        public ViewHolder(View v) {


            FrameLayout f_Main = v.findViewById(R.id.from);
            img_Icon=v.findViewById(R.id.img_Icons);


        }
    }
}
