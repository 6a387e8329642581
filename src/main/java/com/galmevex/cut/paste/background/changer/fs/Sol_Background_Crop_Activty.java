/*
 * Imports a photo from the Uri in the launching Intent and lets the user cut it out over a
 * checkered background, then passes the result to the next activity. onCreate posts a delayed task
 * that tiles the background and starts importImageFromUri. That method loads and resizes the image
 * on a worker thread. Its dialog's dismiss listener either ends the activity or calls
 * setImageBitmapUrlPath, which builds dview and a green-tinted copy of the image. Until then dview
 * is null, and onClick, the seek bar listeners and setSelectedOption all depend on it. The static
 * erasedBitmap carries the final bitmap to the next screen.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Every clickable view found in findid uses this activity as its listener, so all button handling
 * goes through the id switch in onClick.
 */
public class Sol_Background_Crop_Activty extends AppCompatActivity implements
		OnClickListener {

	// UI Elements
	SeekBar seekBar, Seek_Bar_Radius, seekBar_OffSet, seekBar_OffSet1,
			seekBar_OffSet2, threShold_SeekBar;

	/**
	 * Tool buttons in a fixed order: auto, erase, restore, lasso, zoom. setSelectedOption casts
	 * each one to RelativeLayout and restyles its first child.
	 */
	View[] btnArr = new View[5];
	/**
	 * Second set of the same five tools, in the same order as btnArr. Index i in both arrays must
	 * be the same tool for setSelectedOption to highlight matching pairs.
	 */
	View[] btnArr1 = new View[5];

	RelativeLayout lay_Main, lay_Btn_up, lay_Arrow_Up, lay_SeekBar_off_set,
			lay_SeekBar_Container, lay_Auto, lay_Color, lay_Back_Word,
			lay_Extract, lay_Zoom, lay_Down, lay_Instruction1,
			lay_Instruction2, lay_Description, lay_Btn_Down,
			lay_Inside_Cut, Lay_Outside_Cut;
	LinearLayout lay_Instruction, lay_Btn_Auto, lay_Btn_Erase, lay_Btn_Restore,
			lay_Btn_Exract, lay_Btn_Zoom, lay_Threshold_SeekBar,
			lay_Off_set_SeekBar, lay_Exract_Cut;

	Animation anim_Slide_Down;

	ImageView imgs_Btn_Auto, img_Btn_Erase, img_Btn_Restore, img_Btn_Exract,
			img_Btn_Zoom, imgs_Up, img_Btn_Undo, img_Btn_Redo, image_View,
			imgs_Background;

	ImageButton img_Btn_Save, imgs_Btn_Back, imgs_Btn_BackWord;

	TextView lay_Header_Tital, tv_Undo, tv_Redo, tv_Description;

	/**
	 * False from onCreate until the import dialog is dismissed, so it marks the span while an
	 * import is running.
	 */
	boolean canclose = true;

	public static Bitmap erasedBitmap = null;
	Bitmap importedBitmap = null;
	/**
	 * Static, and overwritten by each import. The worker thread reads it instead of the method
	 * parameter.
	 */
	public static Uri selected_Image_Uri;

	Animation anim_Slide_Up, scale_anim1;

	/**
	 * Static, so it is shared across instances, but onCreate resets it to 1. It holds which of the
	 * six tiled backgrounds is showing; backGroundChange advances it.
	 */
	public static int curBg_Type = 1;

	/**
	 * Stays null until setImageBitmapUrlPath runs after a successful import. Every listener checks
	 * it, or is guarded by onClick's first test, before using it.
	 */
	Sol_Drawing_View dview;
	int workAreaHeight;
	int width;

	private static final String MyPREFERENCES = "MyPrefs";

	SharedPreferences shared_preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so these two calls
		// must stay ahead of it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.sol_activity_background_crop_activty);

		anim_Slide_Up = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_up);
		anim_Slide_Down = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down);
		scale_anim1 = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.scale_anim);

		// findid looks views up by id, so it only works after setContentView has inflated the
		// layout.
		findid();

		shared_preferences = getSharedPreferences(MyPREFERENCES,
				MODE_PRIVATE);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int height = metrics.heightPixels;
		width = metrics.widthPixels;
		// The work area's height: screen height minus whatever dpToPx returns for 120.
		// For example, a 1920 px screen with a return of 360 gives 1560. It sizes the tiled
		// backgrounds and the imported image.
		workAreaHeight = height - Sol_Images_Util.dpToPx(Sol_Background_Crop_Activty.this, 120);

		curBg_Type = 1;

		canclose = false;
		// Tiling and import are posted 1000 ms later, so the layout exists first. Until the
		// import's dialog is dismissed, dview stays null and onClick rejects every button except
		// back. A back press before then finishes the activity, and the posted task does nothing.
		// The launching Intent must carry extras. A missing "photoUri" reaches the import as
		// null and ends the activity through the import-error toast.
		lay_Main.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isFinishing())
					return;
				imgs_Background.setImageBitmap(Sol_Images_Util.getTiledBitmap(
						Sol_Background_Crop_Activty.this, R.drawable.tbg, width,
						workAreaHeight));

				importImageFromUri(getIntent().getExtras().getParcelable(
						"photoUri"));
			}
		}, 1000);
	}

	/**
	 * Binds every view field, registers click listeners and sets up the three kinds of seek bars.
	 * Their listeners do nothing until dview exists.
	 */
	private void findid() {

		lay_Arrow_Up = (RelativeLayout) findViewById(R.id.layArrowUps);
		lay_Auto = (RelativeLayout) findViewById(R.id.rel_autos);
		lay_Color = (RelativeLayout) findViewById(R.id.rel_colors);
		lay_Back_Word = (RelativeLayout) findViewById(R.id.rel_bws);
		lay_Extract = (RelativeLayout) findViewById(R.id.rel_lassos);
		lay_Zoom = (RelativeLayout) findViewById(R.id.rel_zooom);
		lay_Description = (RelativeLayout) findViewById(R.id.rel_descs);
		lay_Instruction = (LinearLayout) findViewById(R.id.rel_instrr);
		lay_Instruction1 = (RelativeLayout) findViewById(R.id.rel_instr1s);
		lay_Instruction2 = (RelativeLayout) findViewById(R.id.rel_instr2s);

		lay_SeekBar_off_set = (RelativeLayout) findViewById(R.id.offset_seekbar_lays);
		lay_SeekBar_Container = (RelativeLayout) findViewById(R.id.rel_seek_containers);

		lay_Btn_Auto = (LinearLayout) findViewById(R.id.auto_btn_rels);
		lay_Btn_Erase = (LinearLayout) findViewById(R.id.erase_btn_rels);
		lay_Btn_Restore = (LinearLayout) findViewById(R.id.restore_btn_rels);
		lay_Btn_Exract = (LinearLayout) findViewById(R.id.lasso_btn_rels);
		lay_Btn_Zoom = (LinearLayout) findViewById(R.id.zoom_btn_rels);
		lay_Header_Tital = (TextView) findViewById(R.id.header_text);
		tv_Description = (TextView) findViewById(R.id.txt_descc);
		lay_Main = (RelativeLayout) findViewById(R.id.main_rels);

		lay_Threshold_SeekBar = (LinearLayout) findViewById(R.id.lay_threshold_seeks);
		lay_Off_set_SeekBar = (LinearLayout) findViewById(R.id.lay_offset_seeks);
		lay_Exract_Cut = (LinearLayout) findViewById(R.id.lay_lasso_cutt);
		lay_Inside_Cut = (RelativeLayout) findViewById(R.id.inside_cut_layy);
		Lay_Outside_Cut = (RelativeLayout) findViewById(R.id.outside_cut_layy);

		img_Btn_Undo = (ImageView) findViewById(R.id.btn_undos);
		img_Btn_Redo = (ImageView) findViewById(R.id.btn_redoo);

		imgs_Up = (ImageView) findViewById(R.id.btn_ups);

		lay_Btn_up = (RelativeLayout) findViewById(R.id.rel_up_btnss);
		lay_Btn_Down = (RelativeLayout) findViewById(R.id.rel_down_btnss);

		lay_Down = (RelativeLayout) findViewById(R.id.rel_downn);
		imgs_Btn_Auto = (ImageView) findViewById(R.id.auto_btns);
		img_Btn_Erase = (ImageView) findViewById(R.id.erase_btns);
		img_Btn_Restore = (ImageView) findViewById(R.id.restore_btns);
		img_Btn_Exract = (ImageView) findViewById(R.id.lasso_btns);
		img_Btn_Zoom = (ImageView) findViewById(R.id.zoom_btns);
		imgs_Btn_Back = (ImageButton) findViewById(R.id.btn_backk);
		img_Btn_Save = (ImageButton) findViewById(R.id.save_image_btns);
		imgs_Btn_BackWord = (ImageButton) findViewById(R.id.btn_bgs);
		imgs_Background = (ImageView) findViewById(R.id.tbg_imgs);

		tv_Undo = (TextView) findViewById(R.id.txt_undos);
		tv_Redo = (TextView) findViewById(R.id.txt_redos);

		imgs_Up.setOnClickListener(this);
		lay_Down.setOnClickListener(this);
		imgs_Btn_Back.setOnClickListener(this);
		img_Btn_Undo.setOnClickListener(this);
		img_Btn_Redo.setOnClickListener(this);

		// Undo and redo start disabled. Only the UndoRedoListener set in setImageBitmapUrlPath
		// turns them back on, through setBackGroundFromDrawable.
		img_Btn_Undo.setEnabled(false);
		img_Btn_Redo.setEnabled(false);

		img_Btn_Save.setOnClickListener(this);
		imgs_Btn_BackWord.setOnClickListener(this);
		img_Btn_Erase.setOnClickListener(this);
		imgs_Btn_Auto.setOnClickListener(this);
		img_Btn_Exract.setOnClickListener(this);
		img_Btn_Restore.setOnClickListener(this);
		img_Btn_Zoom.setOnClickListener(this);

		lay_Inside_Cut.setOnClickListener(this);
		Lay_Outside_Cut.setOnClickListener(this);

		// Filled in the order auto, erase, restore, lasso, zoom; btnArr1 below must use the same
		// order.
		btnArr[0] = findViewById(R.id.auto_btn_lays);
		btnArr[1] = findViewById(R.id.erase_btn_lays);
		btnArr[2] = findViewById(R.id.restore_btn_lays);
		btnArr[3] = findViewById(R.id.lasso_btn_lays);
		btnArr[4] = findViewById(R.id.zoom_btn_lays);

		btnArr1[0] = findViewById(R.id.auto_btn_lay1s);
		btnArr1[1] = findViewById(R.id.erase_btn_lay1s);
		btnArr1[2] = findViewById(R.id.restore_btn_lay1s);
		btnArr1[3] = findViewById(R.id.lasso_btn_lay1s);
		btnArr1[4] = findViewById(R.id.zoom_btn_lay1s);

		seekBar_OffSet = (SeekBar) findViewById(R.id.offset_seekbarr);
		seekBar_OffSet1 = (SeekBar) findViewById(R.id.offset_seekbarr1);
		seekBar_OffSet2 = (SeekBar) findViewById(R.id.offset_seekbarr2);

		// One listener serves all three offset bars, so whichever bar moves sets the same dview
		// offset.
		SeekBar.OnSeekBarChangeListener offset_seekbarListener = new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekbar) {
			}

			public void onStartTrackingTouch(SeekBar seekbar) {
			}

			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromTouch) {
				if (dview != null) {

					// The bar's progress maps to an offset centred on zero. Progress 225 gives 75,
					// and progress 0 gives -150. setSelectedOption adds 150 back when it syncs a
					// bar to the current offset.
					dview.setOffset((progress) - 150);
					dview.invalidate();
				}
			}
		};

		seekBar_OffSet.setOnSeekBarChangeListener(offset_seekbarListener);
		seekBar_OffSet1.setOnSeekBarChangeListener(offset_seekbarListener);
		seekBar_OffSet2.setOnSeekBarChangeListener(offset_seekbarListener);

		Seek_Bar_Radius = (SeekBar) findViewById(R.id.radius_seekbarr);
		Seek_Bar_Radius
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekbar) {

					}

					public void onStartTrackingTouch(SeekBar seekbar) {
					}

					public void onProgressChanged(SeekBar seekbar,
							int progress, boolean fromTouch) {
						if (dview != null) {
							// Adding 2 keeps the radius at least 2 even at progress 0. The default
							// progress of 18 gives 20.
							dview.setRadius((progress + 2));
							dview.invalidate();
						}
					}
				});

		threShold_SeekBar = (SeekBar) findViewById(R.id.threshold_seekbarr);
		threShold_SeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					// The threshold is applied only when the finger lifts, so dragging does not
					// rerun updateThreshHold at each step. Progress 20 becomes threshold 30. A
					// programmatic setProgress does not reach this callback.
					public void onStopTrackingTouch(SeekBar seekbar) {
						if (dview != null) {
							dview.setThreshold(seekbar.getProgress() + 10);
							dview.updateThreshHold();
						}

					}

					public void onStartTrackingTouch(SeekBar seekbar) {
					}

					public void onProgressChanged(SeekBar seekbar,
							int progress, boolean fromTouch) {

					}
				});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view) {

		// Before an image is loaded, every button but back only shows a warning toast, because the
		// cases below dereference dview.
		if (dview == null && view.getId() != R.id.btn_backk) {
			Toast.makeText(this, getResources().getString(R.string.import_img_warning),
					Toast.LENGTH_SHORT).show();

			return;
		}

		switch (view.getId()) {

		case R.id.inside_cut_layy:
			lay_SeekBar_off_set.setVisibility(View.VISIBLE);
			dview.enableInsideCut(true);
			lay_Inside_Cut.clearAnimation();
			Lay_Outside_Cut.clearAnimation();
			break;

		case R.id.outside_cut_layy:
			lay_SeekBar_off_set.setVisibility(View.VISIBLE);
			dview.enableInsideCut(false);
			lay_Inside_Cut.clearAnimation();
			Lay_Outside_Cut.clearAnimation();
			break;
		case R.id.btn_bgs:
			backGroundChange();
			break;

		// Each tool answers to three ids: its panel layout, its icon and its copy in btnArr1. All
		// three give the same mode.
		case R.id.auto_btn_rels:
		case R.id.auto_btns:
		case R.id.auto_btn_lay1s:
			setSelectedOption(R.id.auto_btn_lays);
			dview.enableTouchClear(true);
			lay_Main.setOnTouchListener(null);
			dview.setMODE(dview.TARGET);
			dview.invalidate();

			// A tap from the btnArr1 copy keeps the current button panel. The other two ids also
			// slide the panel down.
			if (view.getId() != R.id.auto_btn_lay1s) {

				showLayoutButtons(false);
			}

			break;
		case R.id.erase_btn_rels:
		case R.id.erase_btns:
		case R.id.erase_btn_lay1s:
			setSelectedOption(R.id.erase_btn_lays);
			dview.enableTouchClear(true);
			lay_Main.setOnTouchListener(null);
			dview.setMODE(dview.ERASE);
			dview.invalidate();
			if (view.getId() != R.id.erase_btn_lay1s) {

				showLayoutButtons(false);
			}
			break;
		case R.id.lasso_btn_rels:
		case R.id.lasso_btns:
		case R.id.lasso_btn_lay1s:

			lay_SeekBar_off_set.setVisibility(View.VISIBLE);
			setSelectedOption(R.id.lasso_btn_lays);
			dview.enableTouchClear(true);
			lay_Main.setOnTouchListener(null);
			dview.setMODE(dview.LASSO);
			dview.invalidate();
			if (view.getId() != R.id.lasso_btn_lay1s) {

				showLayoutButtons(false);
			}
			break;
		case R.id.restore_btn_rels:
		case R.id.restore_btns:
		case R.id.restore_btn_lay1s:
			setSelectedOption(R.id.restore_btn_lays);
			dview.enableTouchClear(true);
			lay_Main.setOnTouchListener(null);
			dview.setMODE(dview.REDRAW);
			dview.invalidate();
			if (view.getId() != R.id.restore_btn_lay1s) {
				showLayoutButtons(false);
			}
			break;
		case R.id.zoom_btn_rels:
		case R.id.zoom_btns:
		case R.id.zoom_btn_lay1s:
			// Zoom turns off touch editing in dview and hands touches on lay_Main to a multi-touch
			// listener. The other modes remove that listener again by setting null.
			dview.enableTouchClear(false);
			lay_Main.setOnTouchListener(new Sol_Multi_Touch_Listeners());
			setSelectedOption(R.id.zoom_btn_lays);
			dview.setMODE(dview.NONE);
			dview.invalidate();
			if (view.getId() != R.id.zoom_btn_lay1s) {
				showLayoutButtons(false);
			}
			break;

		case R.id.btn_backk:
			finish();
			break;

		case R.id.save_image_btns:
			// erasedBitmap is a static handoff to the next activity. A null result ends this activity
			// instead.
			erasedBitmap = dview.getFinalBitmap();
			if (erasedBitmap != null) {
				startActivity(new Intent(this,
						Sol_Smooth_Croped_Photo_Activity.class));
			}else{
				finish();
			}
			break;

		case R.id.btn_ups:
			showLayoutButtons(true);
			break;

		case R.id.rel_downn:

			showLayoutButtons(false);

			break;
		case R.id.btn_undos:

			// Shows a non-cancelable dialog, posts the undo to the UI thread from a worker thread,
			// waits 500 ms, then dismisses. The dialog stays up for at least that half second.
			final ProgressDialog pd = ProgressDialog.show(this, "",
					getString(R.string.undoing) + "...", true);
			pd.setCancelable(false);
			new Thread(new Runnable() {

				@Override
				public void run() {

					class UndoChangeRunnable implements Runnable {

						@Override
						public void run() {
							dview.undoChange();
						}
					}

					try {
						runOnUiThread(new UndoChangeRunnable());
						Thread.sleep(500);

					} catch (Exception e) {
						e.printStackTrace();
					}

					pd.dismiss();
				}
			}).start();

			break;

		// Works the same way as undo: a blocking dialog, redoChange posted to the UI thread, a 500
		// ms pause, then dismiss.
		case R.id.btn_redoo:

			final ProgressDialog pd_ = ProgressDialog.show(this, "",
					getString(R.string.redoing) + "...", true);
			pd_.setCancelable(false);

			new Thread(new Runnable() {

				@Override
				public void run() {

					class RedoChangeRunnable implements Runnable {

						@Override
						public void run() {
							dview.redoChange();

						}
					}

					try {
						runOnUiThread(new RedoChangeRunnable());
						Thread.sleep(500);

					} catch (Exception e) {
						e.printStackTrace();
					}

					pd_.dismiss();
				}
			}).start();

			break;
		}
	}

	/*
	 * method to change background of the activity
	 */
	@SuppressWarnings("deprecation")
	private void backGroundChange() {

		// Cycles through six backgrounds: type N shows the tiled drawable before the one the
		// button previews. Going from 1 to 2 shows tbg1 and sets the button to tbg2. Type 6 wraps
		// to 1, showing tbg with tbg1 on the button. A value outside 1 to 6 changes nothing.
		if (curBg_Type == 1) {
			curBg_Type = 2;
			// Clearing the image first means the old tiled bitmap is no longer held by the view
			// while the new one is built.
			imgs_Background.setImageBitmap(null);
			imgs_Background.setImageBitmap(Sol_Images_Util.getTiledBitmap(
					Sol_Background_Crop_Activty.this, R.drawable.tbg1, width,
					workAreaHeight));

			imgs_Btn_BackWord.setBackgroundResource(R.drawable.tbg2);

		} else if (curBg_Type == 2) {
			curBg_Type = 3;
			imgs_Background.setImageBitmap(null);
			imgs_Background.setImageBitmap(Sol_Images_Util.getTiledBitmap(
					Sol_Background_Crop_Activty.this, R.drawable.tbg2, width,
					workAreaHeight));

			imgs_Btn_BackWord.setBackgroundResource(R.drawable.tbg3);

		} else if (curBg_Type == 3) {
			curBg_Type = 4;
			imgs_Background.setImageBitmap(null);
			imgs_Background.setImageBitmap(Sol_Images_Util.getTiledBitmap(
					Sol_Background_Crop_Activty.this, R.drawable.tbg3, width,
					workAreaHeight));

			imgs_Btn_BackWord.setBackgroundResource(R.drawable.tbg4);

		} else if (curBg_Type == 4) {
			curBg_Type = 5;

			imgs_Background.setImageBitmap(null);
			imgs_Background.setImageBitmap(Sol_Images_Util.getTiledBitmap(
					Sol_Background_Crop_Activty.this, R.drawable.tbg4, width,
					workAreaHeight));

			imgs_Btn_BackWord.setBackgroundResource(R.drawable.tbg5);

		} else if (curBg_Type == 5) {
			curBg_Type = 6;

			imgs_Background.setImageBitmap(null);
			imgs_Background.setImageBitmap(Sol_Images_Util.getTiledBitmap(
					Sol_Background_Crop_Activty.this, R.drawable.tbg5, width,
					workAreaHeight));

			imgs_Btn_BackWord.setBackgroundResource(R.drawable.tbg);

		} else if (curBg_Type == 6) {
			curBg_Type = 1;
			imgs_Background.setImageBitmap(null);
			imgs_Background.setImageBitmap(Sol_Images_Util.getTiledBitmap(
					Sol_Background_Crop_Activty.this, R.drawable.tbg, width,
					workAreaHeight));

			imgs_Btn_BackWord.setBackgroundResource(R.drawable.tbg1);
		}
	}

	/*
	 * shows or hides the button layout with a slide animation
	 */
	private void showLayoutButtons(boolean b) {

		// Showing starts the slide-up only when the panel is not already visible, so repeated taps
		// don't restart it. Hiding always runs the slide-down.
		if (b) {
			if (lay_Btn_up.getVisibility() != View.VISIBLE) {
				lay_Btn_up.setVisibility(View.VISIBLE);
				lay_Btn_up.startAnimation(anim_Slide_Up);
				anim_Slide_Up
						.setAnimationListener(new slidUpAnimationListener());
			}
		} else {
			lay_Btn_up.startAnimation(anim_Slide_Down);
			anim_Slide_Down.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					// The two panels swap. The lower panel appears as the upper one starts sliding
					// away, and the upper one becomes GONE only when the animation ends.
					lay_Btn_Down.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					lay_Btn_up.setVisibility(View.GONE);

				}
			});
		}
	}

	/**
	 * Hides the lower panel once the upper panel has finished sliding in.
	 */
	class slidUpAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			lay_Btn_Down.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}

	}

	/*
	 * Loads and resizes the image from the given uri on a background thread.
	 */
	public boolean show_Dialog = false;

	/**
	 * Sets up an import: the worker thread fills importedBitmap or sets show_Dialog, then
	 * dismisses the dialog. The dismiss listener, which runs afterwards, decides between ending
	 * the activity and building the editor.
	 */
	public void importImageFromUri(Uri imageUri) {
		selected_Image_Uri = imageUri;
		show_Dialog = false;
		final ProgressDialog importDialog = ProgressDialog.show(this, "", getResources()
				.getString(R.string.importing_image), true);
		importDialog.setCancelable(false);
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {

					// A null Uri sets the error flag and dismisses, so the dismiss listener shows
					// the import-error toast and finishes.
					if (selected_Image_Uri == null) {
						show_Dialog = true;
						importDialog.dismiss();
						return;
					}

					// Resamples to the larger of screen width and work-area height. With a 1080 px
					// width and a 1560 px work area, the limit is 1560.
					importedBitmap = Sol_Images_Util.getResampleImageBitmap(
							selected_Image_Uri,
							Sol_Background_Crop_Activty.this,
							width > workAreaHeight ? width : workAreaHeight);

					// The builder only feeds the two log lines under the tag texting. It does not
					// affect the result.
					StringBuilder builder = new StringBuilder();
					builder.append(importedBitmap.getWidth());
					builder.append(" ");
					builder.append(width);
					builder.append(" Resizing Image ");
					if (importedBitmap.getWidth() <= width
							&& importedBitmap.getHeight() <= workAreaHeight) {

						builder.append(false);
						builder.append(" ");
						builder.append(importedBitmap.getHeight());
						builder.append(" ");
						builder.append(workAreaHeight);
						Log.i("texting", builder.toString());
						if (importedBitmap.getWidth() > width
								|| importedBitmap.getHeight() > workAreaHeight) {

							importedBitmap = Sol_Images_Util.resizeBitmap(
									importedBitmap, width, workAreaHeight);

						} else if (importedBitmap.getWidth() < width
								&& importedBitmap.getHeight() < workAreaHeight) {

							importedBitmap = Sol_Images_Util.resizeBitmap(
									importedBitmap, width, workAreaHeight);
						}

					}

					builder.append(true);
					builder.append(" ");
					builder.append(importedBitmap.getHeight());
					builder.append(" ");
					builder.append(workAreaHeight);
					Log.i("texting", builder.toString());

					// Whatever the branches above did, the bitmap is resized once more to width by
					// workAreaHeight, so the editor gets an image sized to the work area.
					importedBitmap = Sol_Images_Util.resizeBitmap(importedBitmap,
							width, workAreaHeight);

					// A null resize result is reported through the same error flag as a failed
					// load.
					if (importedBitmap == null)
						show_Dialog = true;
					// Holds the import dialog for at least one more second before dismissing it.
					Thread.sleep(1000);
					
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					show_Dialog = true;
					importDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
					show_Dialog = true;
					importDialog.dismiss();
				}
				importDialog.dismiss();
			}
		}).start();

		// The listener is attached after the thread starts, and it is the only place the outcome
		// is acted on. show_Dialog is the only signal passed from the worker thread.
		importDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				canclose = true;
				if (show_Dialog) {
					Toast.makeText(Sol_Background_Crop_Activty.this,
							getResources().getString(R.string.import_error), Toast.LENGTH_SHORT)
							.show();
					finish();
					return;
				}

				setImageBitmapUrlPath();
			}
		});
	}

	// Sets up the drawing view and the highlight layer from the imported bitmap
	public void setImageBitmapUrlPath() {
		// Builds the editor from importedBitmap. dview draws the image, and image_View holds a
		// green-tinted copy beneath it that only restore mode makes visible.
		dview = new Sol_Drawing_View(this);
		image_View = new ImageView(this);
		dview.setImageBitmap(importedBitmap);

		image_View.setImageBitmap(getSelectedLayerBitmapPath(importedBitmap));

		dview.enableTouchClear(false);
		dview.setMODE(dview.NONE);
		dview.invalidate();
		// These run after dview is assigned, so the listeners pass them on: offset 225 minus 150
		// is 75, and radius 18 plus 2 is 20. The threshold listener does not react to setProgress,
		// so 20 only moves the bar.
		seekBar_OffSet.setProgress(225);

		Seek_Bar_Radius.setProgress(18);

		threShold_SeekBar.setProgress(20);

		RelativeLayout main_rel_parent = (RelativeLayout) findViewById(R.id.main_rel_parent);
		// Clears any earlier views and resets zoom scale to 1. The tinted layer is added first so
		// dview is drawn on top of it.
		lay_Main.removeAllViews();
		lay_Main.setScaleX(1);
		lay_Main.setScaleY(1);
		lay_Main.addView(image_View);
		lay_Main.addView(dview);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) main_rel_parent
				.getLayoutParams();
		// Setting the same layout params again makes the parent lay itself out anew with the new
		// children.
		main_rel_parent.setLayoutParams(layoutParams);

		dview.invalidate();
		image_View.setVisibility(View.GONE);

		// dview reports undo and redo availability and counts here. Each call swaps the icon
		// between its active and greyed drawable and shows the count beside it.
		dview.setUndoRedoListener(new Sol_Drawing_View.UndoRedoListener() {

			@Override
			public void enableUndo(boolean enabled, int total) {
				if (enabled)
					setBackGroundFromDrawable(tv_Undo, total, img_Btn_Undo,
							R.drawable.ic_undo, enabled);
				else
					setBackGroundFromDrawable(tv_Undo, total, img_Btn_Undo,
							R.drawable.ic_undo_1, enabled);
			}

			@Override
			public void enableRedo(boolean enabled, int total) {
				if (enabled)
					setBackGroundFromDrawable(tv_Redo, total, img_Btn_Redo,
							R.drawable.ic_redo, enabled);
				else
					setBackGroundFromDrawable(tv_Redo, total, img_Btn_Redo,
							R.drawable.ic_redo_1, enabled);
			}
		});
		// Both dview.setImageBitmap and the tinted copy have been given importedBitmap by this
		// point. The copy is a separate bitmap drawn from it.
		importedBitmap.recycle();

		dview.setActionListener(new Sol_Drawing_View.ActionListener() {
			@Override
			public void onAction(final int actionId) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// A finger down hides the seek bar container and lifting it shows it. Views
						// are only touched on the UI thread.
						if (actionId == MotionEvent.ACTION_DOWN)
							lay_SeekBar_Container.setVisibility(View.GONE);
						if (actionId == MotionEvent.ACTION_UP)
							lay_SeekBar_Container.setVisibility(View.VISIBLE);
					}
				});

			}

			@Override
			public void onActionCompleted(final int actionId) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Completed action 5 hides the offset bar, matching the tutorial step in
						// setActionCompletedEraser.
						if (actionId == 5) {
							lay_SeekBar_off_set.setVisibility(View.GONE);
						}
					}
				});
			}
		});

	}

	/*
	 * updates the hint layouts and enabled buttons for the completed action
	 */
	public void setActionCompletedEraser(final int actionId) {
		// Advances the tutorial hints. Each handled id hides the description, reveals the next
		// hint with the scale animation, enables the next tool and disables the one just used. Ids
		// other than 1 to 5 change nothing.
		runOnUiThread(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// Id 2 finishes the auto step and opens lasso.
				if (actionId == 2) {

					 lay_Description.setVisibility(View.GONE);
					 lay_Description.clearAnimation();

					lay_Extract.setVisibility(View.VISIBLE);
					lay_Extract.startAnimation(scale_anim1);
					lay_Btn_Exract.startAnimation(scale_anim1);
					img_Btn_Exract.setEnabled(true);
					lay_Btn_Exract.setEnabled(true);
					imgs_Btn_Auto.setEnabled(false);
					lay_Btn_Auto.setEnabled(false);
				}

				// Id 1 finishes the erase step and opens restore.
				if (actionId == 1) {

					lay_Description.setVisibility(View.GONE);
					 lay_Description.clearAnimation();

					lay_Back_Word.setVisibility(View.VISIBLE);
					lay_Back_Word.startAnimation(scale_anim1);
					lay_Btn_Restore.startAnimation(scale_anim1);
					img_Btn_Restore.setEnabled(true);
					lay_Btn_Restore.setEnabled(true);
					img_Btn_Erase.setEnabled(false);
					lay_Btn_Erase.setEnabled(false);
				}

				// Id 4 finishes the restore step and opens zoom.
				if (actionId == 4) {

					lay_Description.setVisibility(View.GONE);
					 lay_Description.clearAnimation();

					lay_Zoom.setVisibility(View.VISIBLE);
					lay_Zoom.startAnimation(scale_anim1);
					lay_Btn_Zoom.startAnimation(scale_anim1);
					img_Btn_Zoom.setEnabled(true);
					lay_Btn_Zoom.setEnabled(true);
					img_Btn_Restore.setEnabled(false);
					lay_Btn_Restore.setEnabled(false);
				}

				// Id 5 shows the inside and outside cut choices and hides zoom and the offset bar.
				// Choosing either choice in onClick clears these animations.
				if (actionId == 5) {

					lay_Description.setVisibility(View.GONE);
					 lay_Description.clearAnimation();

					lay_Instruction.setVisibility(View.VISIBLE);
					lay_Instruction1.startAnimation(scale_anim1);
					lay_Instruction2.startAnimation(scale_anim1);
					Lay_Outside_Cut.startAnimation(scale_anim1);
					lay_Inside_Cut.startAnimation(scale_anim1);

					lay_SeekBar_off_set.setVisibility(View.GONE);

					lay_Zoom.setVisibility(View.GONE);
					img_Btn_Zoom.clearAnimation();
				}

				// Id 3 closes the cut instructions and opens erase, disabling lasso.
				if (actionId == 3) {

					lay_Instruction.setVisibility(View.GONE);
					lay_Instruction1.clearAnimation();
					lay_Instruction2.clearAnimation();

					Lay_Outside_Cut.clearAnimation();
					lay_Inside_Cut.clearAnimation();

					lay_Color.setVisibility(View.VISIBLE);
					lay_Color.startAnimation(scale_anim1);
					lay_Btn_Erase.startAnimation(scale_anim1);
					img_Btn_Erase.setEnabled(true);
					lay_Btn_Erase.setEnabled(true);
					img_Btn_Exract.setEnabled(false);
					lay_Btn_Exract.setEnabled(false);
				}

			}
		});
	}

	@SuppressWarnings("deprecation")
	public void setBackGroundFromDrawable(final TextView textView, final int total,
			final ImageView btn, final int id, final boolean enabled) {

		// Posts the update to the UI thread, so callers on other threads can use it for views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btn.setBackgroundResource(id);
				btn.setEnabled(enabled);
				textView.setText(String.valueOf(total));
			}
		});

	}

	/**
	 * Returns a new bitmap of the same size and config. It holds the source with a translucent
	 * green fill over the whole of it. Alpha 80 of 255 is about 31 percent green. The source
	 * bitmap is not changed.
	 */
	public Bitmap getSelectedLayerBitmapPath(Bitmap scaled) {

		Bitmap mask = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(),
				scaled.getConfig());
		Canvas canvas = new Canvas(mask);

		Paint paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setAlpha(80);

		// Order matters: the image is drawn first and drawPaint then covers every pixel with the
		// tint.
		canvas.drawBitmap(scaled, 0, 0, null);
		canvas.drawPaint(paint);
		return mask;
	}

	/**
	 * On finger lift it switches to the lower panel, clears the description and shows a
	 * non-cancelable instruction dialog.
	 */
	class zoomTouchListener implements
			Sol_Multi_Touch_Listeners.TouchCallbackListener {

		@Override
		public void onTouchCallback(View v) {
		}

		@Override
		public void onTouchUpCallback(View v) {
			lay_Btn_Down.setVisibility(View.VISIBLE);
			lay_Btn_up.setVisibility(View.GONE);

			lay_Description.setVisibility(View.GONE);
			lay_Description.clearAnimation();

			final Dialog dialog = new Dialog(Sol_Background_Crop_Activty.this,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? android.R.style.Theme_DeviceDefault_Dialog
							: android.R.style.Theme_Dialog);

			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.sol_instruction_dialog);
			dialog.setCancelable(false);
			Button okay = (Button) dialog.findViewById(R.id.okay);

			okay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Stores needForTut as false with a synchronous commit before the dialog
					// closes and the activity finishes.
					Editor my_eds = shared_preferences.edit();
					my_eds.putBoolean("needForTut", false);
					my_eds.commit();

					dialog.dismiss();

					finish();

				}
			});

			dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
			dialog.show();
		}
	}

	/**
	 * Highlights the chosen tool in both parallel arrays, then shows the seek bar group and header
	 * title for it. Which bar gets the current offset depends on the tool.
	 */
	public void setSelectedOption(int id) {
		for (int i = 0; i < btnArr.length; i++) {

			// Only the matching index gets the selected drawable. Every other index is reset, so
			// exactly the chosen tool looks selected when id is one of the five.
			if (btnArr[i].getId() == id) {
				((RelativeLayout) btnArr[i]).getChildAt(0).setBackgroundResource(
						R.drawable.crop_buttons1);
				btnArr1[i].setBackgroundResource(R.drawable.crop_buttons1);
			} else {
				((RelativeLayout) btnArr[i]).getChildAt(0).setBackgroundResource(
						R.drawable.crop_buttons);
				btnArr1[i].setBackgroundColor(Color.TRANSPARENT);
			}
		}

		if (id == R.id.erase_btn_lays) {

			// Adding 150 reverses the listener's progress minus 150. An offset of 75 puts the bar
			// back at 225.
			seekBar_OffSet.setProgress(dview.getOffset() + 150);
			lay_Off_set_SeekBar.setVisibility(View.VISIBLE);
			lay_Threshold_SeekBar.setVisibility(View.GONE);
			lay_Exract_Cut.setVisibility(View.GONE);
			lay_Header_Tital.setText(getResources().getString(R.string.erase));
		}

		if (id == R.id.auto_btn_lays) {

			seekBar_OffSet1.setProgress(dview.getOffset() + 150);
			lay_Off_set_SeekBar.setVisibility(View.GONE);
			lay_Threshold_SeekBar.setVisibility(View.VISIBLE);
			lay_Exract_Cut.setVisibility(View.GONE);
			lay_Header_Tital.setText(getResources().getString(R.string.auto));
		}

		if (id == R.id.lasso_btn_lays) {

			seekBar_OffSet2.setProgress(dview.getOffset() + 150);
			lay_Off_set_SeekBar.setVisibility(View.GONE);
			lay_Threshold_SeekBar.setVisibility(View.GONE);
			lay_Exract_Cut.setVisibility(View.VISIBLE);
			lay_Header_Tital.setText(getResources().getString(R.string.lasso));
		}

		if (id == R.id.restore_btn_lays) {

			seekBar_OffSet.setProgress(dview.getOffset() + 150);
			lay_Off_set_SeekBar.setVisibility(View.VISIBLE);
			lay_Threshold_SeekBar.setVisibility(View.GONE);
			lay_Exract_Cut.setVisibility(View.GONE);
			lay_Header_Tital.setText(getResources().getString(R.string.restore));
		}

		if (id == R.id.zoom_btn_lays) {

			lay_Off_set_SeekBar.setVisibility(View.GONE);
			lay_Threshold_SeekBar.setVisibility(View.GONE);
			lay_Exract_Cut.setVisibility(View.GONE);
			lay_Header_Tital.setText(getResources().getString( R.string.zoom));
		}

		// The tinted layer is visible only in restore mode and hidden for every other tool.
		if (id == R.id.restore_btn_lays) {
			image_View.setVisibility(View.VISIBLE);
		} else {
			image_View.setVisibility(View.GONE);
		}
		// Any tool other than zoom passes the current lay_Main scale to dview, so editing follows
		// the zoom level left by the zoom tool.
		if (id != R.id.zoom_btn_lays) {

			dview.updateOnScale(lay_Main.getScaleX());
		}
	}

	@Override
	public void onDestroy() {

		// importedBitmap is also recycled at the end of setImageBitmapUrlPath. This covers an
		// import that finished without reaching that point.
		if (importedBitmap != null) {
			importedBitmap.recycle();
			importedBitmap = null;
		}

		// erasedBitmap is static and would otherwise outlive this activity. Nulling it stops later
		// checks from seeing a recycled bitmap.
		if (erasedBitmap != null) {
			erasedBitmap.recycle();
			erasedBitmap = null;
		}

		super.onDestroy();
	}
}
