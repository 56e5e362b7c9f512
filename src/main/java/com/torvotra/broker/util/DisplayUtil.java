/*
 * Converts between dp and pixels using the display density of the given context, and reports the
 * screen size and height-to-width ratio from the same display metrics.
 */
package com.torvotra.broker.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与 dp/px 换算
 */
public class DisplayUtil {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density
        // 2.75, 10dp gives 27.5 + 0.5 = 28.
        return (int) (dipValue * scale + 0.5f);
    }

    public static int px2dip(Context context, int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 屏幕宽高（像素）
     */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 屏幕高宽比
     */
    public static float getScreenRate(Context context) {
        Point p = getScreenMetrics(context);
        // Float division of height by width, so 2340 by 1080 gives about 2.17 rather than 2.
        return (float) p.y / p.x;
    }
}
