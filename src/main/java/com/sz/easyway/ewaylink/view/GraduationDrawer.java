/*
 * Draws a vertical scale into an off-screen bitmap the size of the graduation drawable: integer
 * labels run from +n at the top down to -n, each with a horizontal line on the right. The bitmap
 * is rebuilt only when the half-range n changes. Otherwise the previously drawn bitmap is
 * returned.
 */
package com.sz.easyway.ewaylink.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.sz.easyway.util.log.AppLog;
import com.sz.easyway.ewaylink.prology.R;

public class GraduationDrawer {
    private int height = 800;
    private int width = 100;
    /**
     * These defaults are overwritten in the constructor from the drawable's size.
     */
    private int labelX = width / 2;
    private Bitmap bitmap;
    private Paint linePaint;
    private Paint clearPaint;
    private Canvas canvas;
    private Context context;
    private Paint textPaint;
    private int currentMax;

    public GraduationDrawer(Context context) {
        this.context = context;
        // Decoded only to read its size; initBitmap then replaces it with a blank bitmap of the
        // same dimensions.
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.graduation);
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        // Lines start at three quarters of the width, and labels are drawn from x = 0 to their
        // left.
        labelX = width * 3 / 4;
        AppLog.log("GraduationView", "width:" + width + " Height:" + height);

        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.argb(255, 216, 216, 216));

        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        textPaint = new Paint();
        textPaint.setColor(Color.argb(255, 153, 153, 153));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(20);
        initBitmap();
    }

    private void initBitmap() {
        // Makes a fresh bitmap on every redraw, so a bitmap returned earlier is left as it was.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public Bitmap drawGraduation(int max) {
        // Five lines above zero and five below for max = 10; a max below 2 falls back to 7.
        int value_max = max / 2;
        if (value_max <= 0) {
            value_max = 7;
        }
        AppLog.debug("getGraduation_bitmap max:" + max + " value_max:" + value_max);
        // currentMax starts at 0 and value_max is never 0, so the first call always draws.
        if (currentMax == value_max) {
            return bitmap;
        }
        currentMax = value_max;
        initBitmap();
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawPaint(clearPaint);
        int yoff = height - 24;
        // With height 800 and max 10: yoff = 776, value_max = 5, space = 776 / 10 = 77.
        int space = yoff / (value_max + value_max);  //得出每条线之间的空隙

        int offset = 12;
        // Draws 2 * value_max + 1 lines; for value_max 5 that is 11 lines labelled 5 to -5, at y =
        // 12, 89, … 782, with text baselines 12 px lower.
        for (int i = value_max, y = offset; i >= -value_max; i--, y += space) {
            canvas.drawText(i + "", 0, y + offset, textPaint);
            canvas.drawLine(labelX, y, width, y, linePaint);
        }
        return bitmap;
    }

}
