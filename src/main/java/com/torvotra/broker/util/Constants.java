/*
 * Holds the external-storage folder for saved images and a shared formatter that prints the date
 * followed by the full weekday name.
 */
package com.torvotra.broker.util;

import android.os.Environment;

import java.text.SimpleDateFormat;

public class Constants {

    public final static String SAVED_IMAGE_DIR_PATH =
            Environment.getExternalStorageDirectory() + "/Broker/";

    public static SimpleDateFormat SDF_YMD_EEEE = new SimpleDateFormat("yyyy-MM-dd EEEE"); // 年月日星期几

}
