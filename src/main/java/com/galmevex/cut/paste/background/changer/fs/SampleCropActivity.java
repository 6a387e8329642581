/*
 * Lets the user crop the image at Glob.galleryImageUri on a fullscreen screen, choosing among nine
 * frame shapes and rotating in quarter turns. onCreate sends every control to the single onClick
 * handler and starts in free mode. Each shape tap clears all highlights with manageColorFilter,
 * tints the chosen icon and label, then sets the crop mode. Done stores the cropped bitmap in the
 * static cropedbitmap and finishes with RESULT_OK and no data Intent, so the bitmap travels
 * through that field rather than the result.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galmevex.cut.paste.background.changer.fs.splashdata.tokendata.Glob;
import com.bumptech.glide.Glide;
import com.isseiaoki.simplecropview.CropImageView;

public class SampleCropActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Crop widget that holds the image, the frame shape and the rotation used by every handler
     * below.
     */
    CropImageView mCropView;
    /**
     * Each shape option has three views that share a suffix: the lll_ container takes the click,
     * the ll_ icon is tinted and the tv_ label is recolored.
     */
    private ImageView buttonRotateLeft, buttonRotateRight,
            buttonCancel, buttonDone;
    private LinearLayout lll_free, lll_Original, lll_1_1, lll_3_4, lll_4_3, lll_4_6, lll_6_4, lll_9_16, lll_16_9;
    private ImageView ll_free, ll_Original, ll_1_1, ll_3_4, ll_4_3, ll_4_6, ll_6_4, ll_9_16, ll_16_9;
    private TextView tv_free, tv_Original, tv_1_1, tv_3_4, tv_4_3, tv_4_6, tv_6_4, tv_9_16, tv_16_9;
    /**
     * Null until Done is first tapped; because it is static, it keeps the last crop after this
     * activity finishes and is overwritten on the next Done.
     */
    public static Bitmap cropedbitmap;
    public Animation animjump;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flags are set before the layout is inflated, which hides the status bar
        // for the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_samplecrop);
        animjump = AnimationUtils.loadAnimation(this, R.anim.jump);
        mCropView = (CropImageView) findViewById(R.id.cropImageView);
        lll_free = (LinearLayout) findViewById(R.id.lll_free);
        lll_Original = (LinearLayout) findViewById(R.id.lll_Original);
        lll_1_1 = (LinearLayout) findViewById(R.id.lll_1_1);
        lll_3_4 = (LinearLayout) findViewById(R.id.lll_3_4);
        lll_4_3 = (LinearLayout) findViewById(R.id.lll_4_3);
        lll_4_6 = (LinearLayout) findViewById(R.id.lll_4_6);
        lll_6_4 = (LinearLayout) findViewById(R.id.lll_6_4);
        lll_9_16 = (LinearLayout) findViewById(R.id.lll_9_16);
        lll_16_9 = (LinearLayout) findViewById(R.id.lll_16_9);
        ll_free = (ImageView) findViewById(R.id.ll_free);
        ll_Original = (ImageView) findViewById(R.id.ll_Original);
        ll_1_1 = (ImageView) findViewById(R.id.ll_1_1);
        ll_3_4 = (ImageView) findViewById(R.id.ll_3_4);
        ll_4_3 = (ImageView) findViewById(R.id.ll_4_3);
        ll_4_6 = (ImageView) findViewById(R.id.ll_4_6);
        ll_6_4 = (ImageView) findViewById(R.id.ll_6_4);
        ll_9_16 = (ImageView) findViewById(R.id.ll_9_16);
        ll_16_9 = (ImageView) findViewById(R.id.ll_16_9);

        tv_free = (TextView) findViewById(R.id.tv_free);
        tv_Original = (TextView) findViewById(R.id.tv_Original);
        tv_1_1 = (TextView) findViewById(R.id.tv_1_1);
        tv_3_4 = (TextView) findViewById(R.id.tv_3_4);
        tv_4_3 = (TextView) findViewById(R.id.tv_4_3);
        tv_4_6 = (TextView) findViewById(R.id.tv_4_6);
        tv_6_4 = (TextView) findViewById(R.id.tv_6_4);
        tv_9_16 = (TextView) findViewById(R.id.tv_9_16);
        tv_16_9 = (TextView) findViewById(R.id.tv_16_9);

        // An exception here is printed and ends setup early, leaving the later lookups and
        // listeners unassigned.
        try {
            // Needs all the icon and label lookups above to have run, since manageColorFilter
            // touches every one of them.
            manageColorFilter();
            // The free tile is highlighted at start and the frame starts free to match it.
            ll_free.setColorFilter(getResources().getColor(R.color.light_yellow));
            tv_free.setTextColor(getResources().getColor(R.color.light_yellow));
            mCropView.setCropMode(CropImageView.CropMode.FREE);

            buttonDone = (ImageView) findViewById(R.id.ivdone);
            buttonCancel = (ImageView) findViewById(R.id.ivback);
            buttonRotateLeft = (ImageView) findViewById(R.id.buttonRotateLeft);
            buttonRotateRight = (ImageView) findViewById(R.id.buttonRotateRight);

            // Glide loads the image asynchronously, so the crop view can still be empty when
            // onCreate returns.
            Glide.with(this).load(Glob.galleryImageUri).into(mCropView);

            // Every control routes to onClick below, which tells them apart by view id.
            lll_free.setOnClickListener(this);
            lll_Original.setOnClickListener(this);
            lll_1_1.setOnClickListener(this);
            lll_3_4.setOnClickListener(this);
            lll_4_3.setOnClickListener(this);
            lll_4_6.setOnClickListener(this);
            lll_6_4.setOnClickListener(this);
            lll_9_16.setOnClickListener(this);
            lll_16_9.setOnClickListener(this);
            buttonDone.setOnClickListener(this);
            buttonCancel.setOnClickListener(this);
            buttonRotateLeft.setOnClickListener(this);
            buttonRotateRight.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        try {
            // An id that matches no case does nothing.
            switch (v.getId()) {
                case R.id.lll_free:
                    // Each shape case follows the same order: reset every tile, tint the chosen
                    // one light yellow, then change the frame. Reversing the first two steps would
                    // erase the new highlight.
                    manageColorFilter();
                    ll_free.setColorFilter(getResources().getColor(R.color.light_yellow));
                    tv_free.setTextColor(getResources().getColor(R.color.light_yellow));
                    mCropView.setCropMode(CropImageView.CropMode.FREE);
                    break;

                case R.id.lll_Original:
                    manageColorFilter();
                    ll_Original.setColorFilter(getResources().getColor(R.color.light_yellow));
                    tv_Original.setTextColor(getResources().getColor(R.color.light_yellow));
                    // FIT_IMAGE sizes the frame to the loaded image's own aspect ratio.
                    mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                    break;
                case R.id.lll_1_1:
                    manageColorFilter();
                    ll_1_1.setColorFilter(getResources().getColor(R.color.light_yellow));
                    tv_1_1.setTextColor(getResources().getColor(R.color.light_yellow));
                    // SQUARE keeps the frame's width equal to its height.
                    mCropView.setCropMode(CropImageView.CropMode.SQUARE);
                    break;
                case R.id.lll_3_4:
                    manageColorFilter();
                    ll_3_4.setColorFilter(getResources().getColor(R.color.light_yellow));
                    tv_3_4.setTextColor(getResources().getColor(R.color.light_yellow));
                    mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    break;
                case R.id.lll_4_3:
                    manageColorFilter();
                    ll_4_3.setColorFilter(getResources().getColor(R.color.light_yellow));
                    tv_4_3.setTextColor(getResources().getColor(R.color.light_yellow));
                    mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    break;
                case R.id.lll_4_6:
                    manageColorFilter();
                    ll_4_6.setColorFilter(getResources().getColor(R.color.light_yellow));
                    tv_4_6.setTextColor(getResources().getColor(R.color.light_yellow));
                    // 4:6 has no CropMode constant, so setCustomRatio is used; a frame 400 px wide
                    // is then 600 px tall.
                    mCropView.setCustomRatio(4, 6);
                    break;
                case R.id.lll_6_4:
                    manageColorFilter();
                    ll_6_4.setColorFilter(getResources().getColor(R.color.light_yellow));
                    tv_6_4.setTextColor(getResources().getColor(R.color.light_yellow));
                    // 6:4 is the landscape mirror of the case above: 600 px wide gives 400 px
                    // tall.
                    mCropView.setCustomRatio(6, 4);
                    break;
                case R.id.lll_9_16:
                    manageColorFilter();
                    ll_9_16.setColorFilter(getResources().getColor(R.color.light_yellow));
                    tv_9_16.setTextColor(getResources().getColor(R.color.light_yellow));
                    mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    break;
                case R.id.lll_16_9:
                    manageColorFilter();
                    ll_16_9.setColorFilter(getResources().getColor(R.color.light_yellow));
                    tv_16_9.setTextColor(getResources().getColor(R.color.light_yellow));
                    mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    break;
                case R.id.ivdone:

                    // getCroppedBitmap returns the region inside the current frame. The result
                    // goes back only through this static field, because setResult below carries no
                    // Intent.
                    cropedbitmap = mCropView.getCroppedBitmap();
                    setResult(RESULT_OK);
                    finish();
                    break;

                case R.id.ivback:
                    // Leaving this way never calls setResult, so the caller gets RESULT_CANCELED
                    // and cropedbitmap keeps any older value.
                    onBackPressed();
                    break;

                case R.id.buttonRotateLeft:
                    // ROTATE_M90D turns the image a quarter turn counterclockwise and ROTATE_90D
                    // turns it clockwise. Taps add up, so four presses in one direction return the
                    // image to its start.
                    mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    break;
                case R.id.buttonRotateRight:
                    mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    break;
            }
        } catch (Exception e) {
            // Errors during a tap are printed and the screen stays open.
            e.printStackTrace();
        }
    }
    /**
     * Returns all nine icons to their untinted state and all nine labels to white, so no tile is
     * highlighted until the caller tints one.
     */
    private void manageColorFilter() {

        ll_free.setColorFilter(null);
        ll_Original.setColorFilter(null);
        ll_1_1.setColorFilter(null);
        ll_3_4.setColorFilter(null);
        ll_4_3.setColorFilter(null);
        ll_4_6.setColorFilter(null);
        ll_6_4.setColorFilter(null);
        ll_9_16.setColorFilter(null);
        ll_16_9.setColorFilter(null);
        tv_free.setTextColor(getResources().getColor(R.color.white));
        tv_Original.setTextColor(getResources().getColor(R.color.white));
        tv_1_1.setTextColor(getResources().getColor(R.color.white));
        tv_3_4.setTextColor(getResources().getColor(R.color.white));
        tv_4_3.setTextColor(getResources().getColor(R.color.white));
        tv_4_6.setTextColor(getResources().getColor(R.color.white));
        tv_6_4.setTextColor(getResources().getColor(R.color.white));
        tv_9_16.setTextColor(getResources().getColor(R.color.white));
        tv_16_9.setTextColor(getResources().getColor(R.color.white));

    }
}
