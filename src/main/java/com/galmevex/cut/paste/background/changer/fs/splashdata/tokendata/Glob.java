package com.galmevex.cut.paste.background.changer.fs.splashdata.tokendata;

/**
 * App-wide values: the name and store link used in share text, and the picked gallery file path.
 */
public class Glob {
    // The same text as R.string.app_name.
    public static String app_name = "Cut Paste Background Changer";
    public static String app_link = "https://play.google.com/store/apps/details?id=com.galmevex.cut.paste.background.changer.fs";
    public static String galleryImageUri;
}
