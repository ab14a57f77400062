/*
 * Draws a resource icon with a bold label on top: a non-empty string when one was given, otherwise
 * an integer. Each constructor loads the icon, places it at (0, 0, width, height) and copies those
 * bounds, and draw hands the work to drawLabel; alpha and colour filters are ignored.
 */
package com.evleria.base.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class TextBadgeDrawable extends Drawable {

    private int number = 0;
    public Drawable icon = null;
    private Context context = null;
    private String text;
    /**
     * -1 selects the default rgb(12, 197, 241); since Color.WHITE is also -1, white text cannot be
     * chosen.
     */
    private int textColor = -1;
    private int extra;
    private Matrix matrix = new Matrix();

    /**
     * The only constructor that sets number; the others leave it 0 and set text instead.
     * PoiMarkerOverlay uses it for group key 0.
     */
    TextBadgeDrawable(Context context, int i, int markerResID) {
        this.context = context;
        this.number = i;
        icon = context.getResources().getDrawable(markerResID);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        this.setBounds(icon.getBounds());
    }

    public TextBadgeDrawable(Context context, String text, int xImage) {
        this.context = context;
        this.text = text;
        icon = context.getResources().getDrawable(xImage);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        this.setBounds(icon.getBounds());
    }

    public TextBadgeDrawable(Context context, String text, int xImage, int textColor) {
        this.context = context;
        this.text = text;
        this.textColor = textColor;
        icon = context.getResources().getDrawable(xImage);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        this.setBounds(icon.getBounds());
    }

    public TextBadgeDrawable(Context context, String text, int xImage, int textColor,
                             int extra) {
        this.context = context;
        this.text = text;
        this.textColor = textColor;
        this.extra = extra;
        icon = context.getResources().getDrawable(xImage);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        this.setBounds(icon.getBounds());
    }

    /**
     * 获取Drawable高度
     */
    @Override
    public int getIntrinsicHeight() {
        // Reports the icon's size, falling back to the Drawable default when icon is null.
        return icon != null ? icon.getIntrinsicHeight() : super
                .getIntrinsicHeight();
    }

    /**
     * 获取Drawable宽度
     */
    @Override
    public int getIntrinsicWidth() {
        return icon != null ? icon.getIntrinsicWidth() : super
                .getIntrinsicWidth();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

    /**
     * Drawable绘制函数
     */
    @Override
    public void draw(Canvas canvas) {
        drawLabel(canvas, icon, 0, 0);
    }

    private void drawLabel(Canvas canvas, Drawable icon, float x, float y) {
        Paint paint = new Paint();
        canvas.save();
        canvas.translate(x, y);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        if (textColor != -1)
            paint.setColor(textColor);
        else
            paint.setColor(Color.rgb(12, 197, 241));
        paint.setFakeBoldText(true);
        // 10 sp is converted with the display metrics and truncated, so a scaled density of 1.5
        // gives 15 pixels.
        paint.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 10, context.getResources()
                        .getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        icon.draw(canvas);
        // Without text the number is centred; text is drawn right of and below centre instead. For
        // a 36×36 icon the number sits at (18, 18) and text at (20, 24), each x being the centre
        // of the aligned text and each y its baseline.
        if (text == null || (text != null && text.isEmpty()))
            canvas.drawText("" + number, icon.getIntrinsicWidth() / 2,
                    icon.getIntrinsicHeight() / 2, paint);
        else
            canvas.drawText(text + "", icon.getIntrinsicWidth() * 5 / 9,
                    icon.getIntrinsicHeight() * 2 / 3, paint);
        canvas.restore();
    }
}
