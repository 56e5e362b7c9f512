/*
 * Checks mobile numbers, e-mail addresses and Chinese resident ID numbers with regular
 * expressions, adds a weighted checksum for 18-digit IDs, and tests whether the camera is free by
 * opening and releasing it.
 */
package com.torvotra.broker.util;

import android.hardware.Camera;

import java.util.regex.Pattern;

/**
 * 输入校验：手机号、邮箱、身份证号；摄像头是否可用
 */
public class ValidateUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern ID_15 = Pattern.compile("^\\d{15}$");
    private static final Pattern ID_18 = Pattern.compile("^\\d{17}[\\dXx]$");
    /**
     * Weights for the first 17 ID digits; their weighted sum mod 11 indexes ID_CHECK for the
     * expected last character.
     */
    private static final int[] ID_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 11位手机号码：1开头，第二位 3~9
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isEmail(String email) {
        // Leading and trailing spaces are trimmed before matching.
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * 身份证号：15位数字，或18位（末位可为X）且校验码正确
     */
    public static boolean isValideIDNumber(String id) {
        if (id == null) {
            return false;
        }
        id = id.trim();
        // 15-digit IDs have no check digit, so any 15 digits pass.
        if (ID_15.matcher(id).matches()) {
            return true;
        }
        if (!ID_18.matcher(id).matches()) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHT[i];
        }
        // Seventeen zeros give sum 0 and ID_CHECK[0] is '1', so "000000000000000001" passes; a
        // lower-case x is compared as 'X'.
        return Character.toUpperCase(id.charAt(17)) == ID_CHECK[sum % 11];
    }

    /**
     * 能否打开摄像头（没有权限或被占用时不可用）
     */
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            // Camera.open() returns null when the device has no back-facing camera and throws when
            // the camera is in use or not permitted.
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                // Released in finally so the check does not keep the camera from whatever opens it
                // next.
                camera.release();
            }
        }
    }
}
