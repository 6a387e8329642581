package com.galmevex.cut.paste.background.changer.fs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers shared by the screens.
 */
public class Sol_Images_Util {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A width x height bitmap covered by the drawable's bitmap repeated as tiles. */
    public static Bitmap getTiledBitmap(Context context, int resId, int width, int height) {
        Bitmap tile = BitmapFactory.decodeResource(context.getResources(), resId);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(result).drawPaint(paint);
        return result;
    }

    /**
     * Decodes the picture sampled down, then scales it so its longer side is maxSide (never
     * enlarging). A missing file throws; an undecodable one gives null.
     */
    public static Bitmap getResampleImageBitmap(Uri uri, Context context, int maxSide) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, context, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        int side = Math.max(1, maxSide);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The largest power of two that keeps the decoded longer side at or above maxSide.
        while (longer / (options.inSampleSize * 2) >= side) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(uri, context, options);
        if (bitmap == null) {
            return null;
        }
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= side) {
            return bitmap;
        }
        float scale = (float) side / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** Bounds only (outWidth, outHeight); both stay 0 when the picture cannot be read. */
    public static BitmapFactory.Options getBitmapDims(Uri uri, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            decode(uri, context, options);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return options;
    }

    // content: and file: URIs go through the ContentResolver; a URI with no scheme is a file path.
    private static Bitmap decode(Uri uri, Context context, BitmapFactory.Options options) throws IOException {
        InputStream in = uri.getScheme() == null ? new FileInputStream(uri.toString())
                : context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** Scaled up or down to the largest size fitting maxWidth x maxHeight, aspect kept. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The original's pixels where the mask (same size) is opaque, transparent where it is not. */
    public static Bitmap bitmapmasking(Bitmap original, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(mask, 0, 0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(original, 0, 0, paint);
        return result;
    }

    /** A copy of the image with the logo in its bottom-right corner, shrunk (aspect kept) to fit. */
    public static Bitmap mergelogo(Bitmap image, Bitmap logo) {
        float width = image.getWidth(), height = image.getHeight();
        float logoWidth = logo.getWidth(), logoHeight = logo.getHeight();
        if (logoWidth > width) {
            logoHeight = logoHeight * width / logoWidth;
            logoWidth = width;
        }
        if (logoHeight > height) {
            logoWidth = logoWidth * height / logoHeight;
            logoHeight = height;
        }
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(image, 0, 0, null);
        canvas.drawBitmap(logo, null, new RectF(width - logoWidth, height - logoHeight, width, height),
                new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * The smallest sub-bitmap holding every pixel that is not fully transparent; a bitmap with
     * none is returned as it is.
     */
    public static Bitmap CropBitmapTransparency(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
