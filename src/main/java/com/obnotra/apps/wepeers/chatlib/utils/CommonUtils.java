package com.obnotra.apps.wepeers.chatlib.utils;

import android.os.Environment;

public class CommonUtils {
    /**
     * Whether external storage is mounted, so that a camera picture can be saved there.
     */
    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
