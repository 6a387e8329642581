package com.galmevex.cut.paste.background.changer.fs.customStickerviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/** A sticker drawing text inside a fixed box: 3/4 of the screen width wide, half that high. */
public class TextSticker extends Sticker {
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int boxWidth, boxHeight;
    private String text = "";
    private Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
    private StaticLayout layout;

    public TextSticker(Context context) {
        boxWidth = context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
        boxHeight = boxWidth / 2;
        paint.setTextSize(boxHeight / 4f);
        build();
    }

    public TextSticker setText(String text) {
        this.text = text;
        build();
        return this;
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    /** A null typeface keeps the current one. */
    public TextSticker setTypeface(Typeface typeface) {
        if (typeface != null) {
            paint.setTypeface(typeface);
            build();
        }
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment align) {
        this.align = align;
        build();
        return this;
    }

    /** Sets the largest text size (px) at which the text fits the box without breaking a word. */
    public TextSticker resizeText() {
        int lo = 1, hi = boxHeight;
        while (lo < hi) {
            int mid = (lo + hi + 1) / 2;
            if (fits(mid)) lo = mid;
            else hi = mid - 1;
        }
        paint.setTextSize(lo);
        build();
        return this;
    }

    private boolean fits(float size) {
        paint.setTextSize(size);
        for (String word : text.split("\\s+")) {
            if (paint.measureText(word) > boxWidth) return false;
        }
        build();
        return layout.getHeight() <= boxHeight;
    }

    private void build() {
        layout = new StaticLayout(text, paint, boxWidth, align, 1f, 0f, false);
    }

    @Override
    public void draw(Canvas canvas) {
        // The text block is centred vertically in the box.
        canvas.save();
        canvas.translate(0, (boxHeight - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return boxWidth;
    }

    @Override
    public int getHeight() {
        return boxHeight;
    }
}
