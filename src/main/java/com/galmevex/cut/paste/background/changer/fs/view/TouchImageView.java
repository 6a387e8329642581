/*
 * Attaches a touch listener that changes the view's own translation and scale, not the image
 * matrix.
 */
package com.galmevex.cut.paste.background.changer.fs.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.galmevex.cut.paste.background.changer.fs.Sol_Multi_Touch_Listeners;

/**
 * An image view the user pinches to zoom and drags.
 */
public class TouchImageView extends AppCompatImageView {

    public TouchImageView(Context context) {
        super(context);
        // With the default listener rotation is off and scale stays between 0.5 and 10; both
        // constructors attach the same kind.
        setOnTouchListener(new Sol_Multi_Touch_Listeners());
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(new Sol_Multi_Touch_Listeners());
    }
}
