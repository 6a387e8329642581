/*
 * Screen for writing a text caption. Whatever the user types is mirrored into an auto-fitting
 * preview, and the user picks a font from a 4-column grid and a color from a 6-column palette grid
 * or a color-wheel dialog. The two adapters call back into onFontClick and onFontColorClick with
 * the tapped position, which indexes fonts and the color_array resource. The chosen color and
 * typeface are kept in fields, so callNext can publish them with the trimmed text into AppConst's
 * static fields before finishing with RESULT_OK. onCreate runs Bind before the set-up methods
 * because those methods use the views Bind looks up.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmevex.cut.paste.background.changer.fs.autofittextview.AutofitTextView;
import com.galmevex.cut.paste.background.changer.fs.interfaceclick.FontClick;
import com.galmevex.cut.paste.background.changer.fs.interfaceclick.FontColorClick;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

public class TextPortraitActivity extends AppCompatActivity implements FontClick, FontColorClick {
    RecyclerView fontlistview,colorlistview;
    EditText edt_text;
    FontColorAdapter fontColorAdapter;
    FontStyleAdapter fontStyleAdapter;
    AutofitTextView autotextview;
    ImageView iv_done, iv_back;
    TextView ivmorecolor;
    /**
     * Starts as white. It also seeds the color-wheel dialog and is the color handed on by
     * callNext.
     */
    private int textcolor = Color.WHITE;
    TypedArray colorarray;
    Typeface typeface;
    /**
     * The same array goes to FontStyleAdapter, and onFontClick indexes it by the tapped position.
     * Order and length therefore tie each grid cell to an asset file under fonts/.
     */
    String[] fonts = { "", "font1.ttf" , "font2.ttf" , "font3.TTF" , "font4.ttf" , "font5.otf" , "font6.ttf" , "font7.ttf" , "font8.ttf" , "font9.otf" , "font10.ttf" , "font11.ttf" , "font12.TTF" , "font13.ttf" , "font14.ttf" , "font15.otf" , "font16.ttf" , "font17.ttf" , "font18.otf" , "font19.ttf" , "font20.otf" , "font21.ttf" , "font22.ttf" , "font23.otf" , "font24.otf" , "font25.ttf" , "font26.ttf" , "font27.ttf" , "font29.otf" , "font30.otf" };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_portrait_text);
        Bind();
        setfontstyle();
        setcolorstyle();
    }

    public void Bind() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        ivmorecolor = findViewById(R.id.ivmorecolor);
        autotextview = findViewById(R.id.tv_preview);
        edt_text = (EditText) findViewById(R.id.edt_text);
        fontlistview = (RecyclerView) findViewById(R.id.fontlistview);
        colorlistview = (RecyclerView) findViewById(R.id.colorlistview);
        iv_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TextPortraitActivity.this.finish();
            }
        });
        iv_done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Text that is only whitespace counts as empty, matching the trimmed text that
                // callNext stores.
                if (TextUtils.isEmpty(edt_text.getText().toString().trim())) {
                    Toast.makeText(TextPortraitActivity.this, "Please add some text first", Toast.LENGTH_SHORT).show();
                } else { callNext(); }
            }
        });
        ivmorecolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The wheel dialog opens on the current color. The live selection listener already
                // applies each pick to the preview and to textcolor, so cancel keeps the last
                // color picked and does not restore the earlier one.
                ColorPickerDialogBuilder
                        .with(TextPortraitActivity.this)
                        .setTitle("Choose color")
                        .initialColor(textcolor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                                autotextview.setTextColor(selectedColor);
                                textcolor = selectedColor;
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                autotextview.setTextColor(selectedColor);
                                textcolor = selectedColor;
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();
            }
        });
        // Tapping the preview focuses the EditText and raises the keyboard, so the preview works
        // as the place to start editing.
        autotextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });
        edt_text.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {}

            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

            // Each change copies the whole current text into the preview. Exceptions are only
            // logged, so a failure here does not stop typing.
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                try {
                    autotextview.setText(String.valueOf(sequence));
                    return;
                } catch (Exception exception) {
                    exception.printStackTrace();
                    return;
                }
            }
        });
    }


    /**
     * Results leave through static AppConst fields, not through the result Intent; setResult
     * carries only RESULT_OK. typeface is still null if no font was tapped.
     */
    public void callNext() {
        AppConst.addtext = true;
        AppConst.text = edt_text.getText().toString().trim();
        AppConst.color = textcolor;
        AppConst.typeface = typeface;
        setResult(RESULT_OK);
        finish();
    }

    private void setcolorstyle() {
        // Kept in a field because onFontColorClick reads colors from it by position.
        colorarray=getResources().obtainTypedArray(R.array.color_array);
        GridLayoutManager manager = new GridLayoutManager(this,6);
        colorlistview.setLayoutManager(manager);
        // Must match the 6 columns given to GridLayoutManager, or the decoration's column
        // arithmetic would put the gaps in the wrong places.
        int spanCount = 6;
        int spacing = 5;
        boolean includeEdge = true;
        colorlistview.addItemDecoration(new GridSpacingItemDecoration(spanCount, dpToPx(spacing), includeEdge));
        colorlistview.setItemAnimator(new DefaultItemAnimator());

        fontColorAdapter=new FontColorAdapter(this,colorarray,this);
        colorlistview.setAdapter(fontColorAdapter);
    }

    @Override
    public void onFontColorClick(int position) {
        try {
            // 0 is the fallback that getColor returns for an undefined entry, and the same value
            // is written to both the preview and textcolor.
            autotextview.setTextColor(colorarray.getColor(position,0));
            textcolor = colorarray.getColor(position,0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setfontstyle() {
        GridLayoutManager manager = new GridLayoutManager(this,4);
        fontlistview.setLayoutManager(manager);
        // Must match the 4 columns of the layout manager above.
        int spanCount = 4;
        int spacing = 5;
        boolean includeEdge = true;
        fontlistview.addItemDecoration(new GridSpacingItemDecoration(spanCount, dpToPx(spacing), includeEdge));
        fontlistview.setItemAnimator(new DefaultItemAnimator());

        fontStyleAdapter=new FontStyleAdapter(this,fonts,this);
        fontlistview.setAdapter(fontStyleAdapter);
    }

    @Override
    public void onFontClick(int position) {
        try {
            // The asset path is fonts/ plus the array entry; for example, position 1 loads
            // fonts/font1.ttf. If loading fails, the error is logged and the preview and the
            // typeface field keep the previous font.
            Typeface font = Typeface.createFromAsset(TextPortraitActivity.this.getAssets(), "fonts/" + fonts[position]);
            autotextview.setTypeface(font);
            typeface=font;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads grid cells so the gaps between columns are equal. With includeEdge, the outer edges
     * also get the full spacing.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private final int spanCount;
        private final int spacing;
        private final boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            // The column arithmetic assumes each item spans exactly one column.
            int column = position % spanCount; // item column

            if (includeEdge) {
                // With spanCount 6 and spacing 10 px, integer division gives: column 0 left 10,
                // right 1; column 1 left 9, right 3; column 2 left 7; column 5 left 2, right 10.
                // Each inner gap (1+9, 3+7, ...) comes to 10, and both outer edges are 10.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing while every row gets bottom spacing, so rows
                // are separated by one spacing and both ends get one too.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, column 0's left and the last column's right come out 0, and only
                // rows after the first get top spacing, so space appears only between cells.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converts density-independent pixels to whole pixels for the current screen; for example, 5
     * dp at density 2.0 gives 10 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Called from the preview's click listener. Focusing the EditText first makes it the field the
     * keyboard types into, and SHOW_FORCED asks the input method to show the keyboard.
     */
    public void showKeyboard() {
        edt_text.requestFocus();
        edt_text.setFocusableInTouchMode(true);
        InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(edt_text, InputMethodManager.SHOW_FORCED);
    }

}
