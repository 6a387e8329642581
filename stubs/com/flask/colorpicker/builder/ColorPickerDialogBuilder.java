// Small stand-in for the outside colour picker library, written for this project.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

import yuku.ambilwarna.AmbilWarnaDialog;

/** Collects the settings and hands the picking on to AmbilWarnaDialog, which has its own buttons. */
public class ColorPickerDialogBuilder {
    private final Context context;
    private String title;
    private int color;
    private OnColorSelectedListener selectedListener;
    private ColorPickerClickListener positive;
    private DialogInterface.OnClickListener negative;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        this.color = color;
        return this;
    }

    // AmbilWarnaDialog has no wheel type or density: both are accepted and ignored.
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        selectedListener = listener;
        return this;
    }

    // The button texts are ignored: AmbilWarnaDialog labels its own OK and Cancel buttons.
    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        positive = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negative = listener;
        return this;
    }

    /** OK gives the colour to both listeners; Cancel goes to the negative one. */
    public AmbilWarnaDialog build() {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(context, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onOk(AmbilWarnaDialog d, int picked) {
                if (selectedListener != null) selectedListener.onColorSelected(picked);
                if (positive != null) positive.onClick(d.getDialog(), picked, new Integer[]{picked});
            }

            @Override
            public void onCancel(AmbilWarnaDialog d) {
                if (negative != null) negative.onClick(d.getDialog(), DialogInterface.BUTTON_NEGATIVE);
            }
        });
        if (title != null) dialog.getDialog().setTitle(title);
        return dialog;
    }
}
