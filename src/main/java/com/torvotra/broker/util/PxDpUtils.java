package com.torvotra.broker.util;

import android.content.Context;

/**
 * dp 转 px，换算由 DisplayUtil 完成
 */
public class PxDpUtils {

    /**
     * The int is widened to float, so the result is rounded the same way as in DisplayUtil.
     */
    public static int dip2px(Context context, int dipValue) {
        return DisplayUtil.dip2px(context, dipValue);
    }
}
