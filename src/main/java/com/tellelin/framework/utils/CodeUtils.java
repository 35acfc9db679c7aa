/*
 * Draws a picture code as a 200 by 70 bitmap on a light grey ground. Each character gets a random
 * dark colour and tilt, and four random lines in dark colours are drawn over them. One shared
 * instance owns the Random, so every bitmap comes out different.
 */
package com.tellelin.framework.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws the picture code's characters into a bitmap, each in its own colour and tilt, over a few
 * noise lines.
 */
public class CodeUtils {
    /**
     * Fixed size; the text size, the baseline and the spacing below are all derived from these two
     * values.
     */
    private static final int WIDTH = 200;
    private static final int HEIGHT = 70;
    private static CodeUtils instance;
    private final Random random = new Random();

    public static CodeUtils getInstance() {
        if (instance == null) {
            instance = new CodeUtils();
        }
        return instance;
    }

    public Bitmap createBitmap(char[] code) {
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(238, 238, 238));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // Splits the width into code.length + 1 steps. Example: 4 characters give steps of 40, so
        // they start at x = 20, 60, 100 and 140 (default left alignment), leaving room for the
        // last one.
        float step = (float) WIDTH / (code.length + 1);
        for (int i = 0; i < code.length; i++) {
            paint.setColor(darkColor());
            // A skew between -0.5 and 0.5, so characters lean either way.
            paint.setTextSkewX(random.nextFloat() - 0.5f);
            // Text is 42 px tall (0.6 of 70), on a baseline at y = 49.
            canvas.drawText(String.valueOf(code[i]), step * (i + 0.5f), HEIGHT * 0.7f, paint);
        }
        paint.setStrokeWidth(2);
        // The lines come after the text, so they cross it and are not hidden by it.
        for (int i = 0; i < 4; i++) {
            paint.setColor(darkColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    private int darkColor() {
        // Each channel is limited to 0..149, so every colour stays clearly darker than the 238
        // grey background.
        return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
    }
}
