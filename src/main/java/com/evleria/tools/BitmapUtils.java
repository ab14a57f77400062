/*
 * Decodes drawable resources and asset files into bitmaps, optionally resizing them, and offers
 * small helpers for reading asset bytes, converting dp and sp to pixels, formatting a metre
 * distance as text, fading a bitmap and cropping it to a circle. The resource loaders set inScaled
 * false and zero densities, and most loaders also clear the bitmap's density, so the image keeps
 * its own pixel size. The resizing paths draw the decoded image into a new ARGB_8888 bitmap and
 * then recycle the decoded one, so callers receive only the new bitmap. All methods are static and
 * keep no state.
 */
package com.evleria.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * Decodes at the file's own pixel size: inScaled false with zero densities turns off
     * resource-density scaling, and setDensity(0) stops a Canvas from rescaling it when drawn.
     */
    public static Bitmap loadResourceBitmap(Context context, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inDensity = 0;
        options.inTargetDensity = 0;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                resourceId, options);
        bitmap.setDensity(0);
        return bitmap;
    }

    public static Bitmap loadResourceBitmapSized(Context context,
                                                 int resourceId, int width, int height) {
        // Negative sizes give null; zero passes this check but Bitmap.createBitmap rejects a zero
        // width or height.
        if (width < 0 || height < 0)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inDensity = 0;
        options.inTargetDensity = 0;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                resourceId, options);
        bitmap.setDensity(0);

        Bitmap scaledBm = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBm);
        Rect inRect = new Rect();
        Rect outRect = new Rect();
        inRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        outRect.set(0, 0, width, height);
        // The whole source rect is stretched into the whole target rect, ignoring aspect ratio;
        // for example, a 100x50 image drawn into 40x40 shrinks 2.5 times horizontally but only
        // 1.25 times vertically.
        canvas.drawBitmap(bitmap, inRect, outRect, null);
        // The decoded source is recycled once drawn, so only scaledBm stays usable.
        bitmap.recycle();
        return scaledBm;
    }

    public static Bitmap loadScaledResourceBitmap(Context context,
                                                  int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inDensity = 0;
        options.inTargetDensity = 0;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                resourceId, options);
        bitmap.setDensity(0);

        // The scale divides a fixed 2.0 by the display density, and the image is then divided by
        // the scale, so it grows with density: at density 3.0 the scale is about 0.667 and a
        // 90px-wide image becomes 135px, while at density 2.0 the original bitmap is returned
        // unresized.
        float targetDensity = 2.0f;
        float sourceDensity = context.getResources().getDisplayMetrics().density;
        float scale = targetDensity / sourceDensity;

        if (scale != 1.0) {
            Bitmap scaledBm = Bitmap.createScaledBitmap(bitmap,
                    (int) (bitmap.getWidth() / scale),
                    (int) (bitmap.getHeight() / scale), false);
            bitmap.recycle();
            return scaledBm;
        }

        return bitmap;
    }

    public static Bitmap loadAssetBitmap(Context context, String assetPath) {
        Bitmap bitmap = null;
        AssetManager am = context.getAssets();
        InputStream ins;

        try {
            // Only IOException is caught; when the asset cannot be opened the stack trace is
            // printed and null is returned.
            ins = am.open(assetPath);
            bitmap = BitmapFactory.decodeStream(ins);
            bitmap.setDensity(0);
            ins.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap loadAssetBitmapSized(Context context, String assetPath,
                                              int width, int height) {
        if (width < 0 || height < 0)
            return null;

        Bitmap bm = null;
        AssetManager am = context.getAssets();
        InputStream ins;

        try {
            ins = am.open(assetPath);
            bm = BitmapFactory.decodeStream(ins);
            ins.close();

            // Same stretch-to-fit drawing as the resource loader, so the aspect ratio is not kept
            // and the decoded bitmap is recycled afterwards.
            Bitmap scaledBm = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaledBm);
            Rect inRect = new Rect();
            Rect outRect = new Rect();
            inRect.set(0, 0, bm.getWidth(), bm.getHeight());
            outRect.set(0, 0, width, height);
            canvas.drawBitmap(bm, inRect, outRect, null);
            bm.recycle();
            return scaledBm;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Reads the whole asset into memory in 1024-byte chunks; an empty asset gives an empty array,
     * and an IOException while opening or reading gives null.
     */
    public static byte[] readAssetBytes(Context context, String filename) {
        byte[] bytes = null;
        AssetManager am = context.getAssets();
        InputStream ins;

        try {
            ins = am.open(filename);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            int i = 0;
            byte[] temp = new byte[1024];
            while ((i = ins.read(temp)) > -1)
                bos.write(temp, 0, i);
            bytes = bos.toByteArray();
            bos.close();

            ins.close();
        } catch (IOException e) {
            e.printStackTrace();
            bytes = null;
        }

        return bytes;
    }

    public static int dipToPx(Context ctx, float dip) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // The cast truncates toward zero, for example 10dp at density 1.5 gives 15 and 1dp at
        // density 1.5 gives 1.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                metrics);
    }

    public static int spToPx(Context ctx, int sp) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Same truncation as dipToPx, but the value is scaled by the font scale setting, so sp
        // values follow the user's text size.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                metrics);
    }

    public static String formatDistance(int distance) {
        // Zero and negative distances give an empty string; below 1000 the result is whole metres
        // such as "850m", and from 1000 up it is kilometres with at most one decimal.
        if (distance <= 0)
            return "";

        String ret = "";
        if (distance > 0 && distance < 1000) {
            ret = distance + "m";
        } else if (distance >= 1000) {
            int int_part = distance / 1000;
            // This is the tenths digit of the kilometres, for example 12345 gives int_part 12 and
            // dec_part 3.
            int dec_part = distance % 1000 / 100;
            // round the tenths digit up when the hundredths digit is above 5
            if (distance % 100 / 10 > 5) {
                dec_part++;
            }
            if (dec_part > 10) {
                int_part++;
                ret = int_part + "." + dec_part % 10 + "km";
            } else if (dec_part == 10) {
                int_part++;
                ret = int_part + "km";
            } else if (dec_part > 0 && dec_part < 10) {
                ret = int_part + "." + dec_part + "km";
            } else {
                // A zero tenths digit drops the decimal, for example 3040 gives "3km".
                ret = int_part + "km";
            }
        }
        return ret;
    }

    /** A copy of the bitmap drawn with the given alpha (0-255). */
    public static Bitmap setBitmapAlpha(Bitmap bitmap, int alpha) {
        // The copy has the source's size and the source is left untouched; the paint alpha
        // multiplies each pixel's own alpha, so 255 copies it unchanged and 0 gives a fully
        // transparent image.
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(alpha);
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }

    /** The bitmap's centre cut to a circle. */
    public static Bitmap toRoundedBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The opaque circle is drawn first as a mask; SRC_IN then keeps bitmap pixels only where
        // that circle already has coverage.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The offsets are zero or negative and centre the longer side, for example a 200x100
        // bitmap gives size 100 and an x offset of -50, so the middle 100 columns are kept.
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return out;
    }
}
