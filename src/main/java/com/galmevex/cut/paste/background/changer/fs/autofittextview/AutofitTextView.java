package com.galmevex.cut.paste.background.changer.fs.autofittextview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The autofit library's text view (text shrinks to fit) under the project's name.
 */
public class AutofitTextView extends me.grantland.widget.AutofitTextView {

    public AutofitTextView(Context context) {
        super(context);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
