/*
 * Holds mutable static state that is never instantiated: a select type, text, a source bitmap, a
 * typeface and a URL, plus flags. Sticker mode starts on and color starts black.
 */
package com.galmevex.cut.paste.background.changer.fs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;

public class AppConst {
    public static int selecttype;
    public static String text;
    public static Boolean isSticker = true;
    public static Bitmap orignalbitmap;
    public static Typeface typeface;
    public static int color = Color.BLACK;
    public static String _url1 = null;
    public static boolean backshare = false;
    public static boolean addtext = false;
}
