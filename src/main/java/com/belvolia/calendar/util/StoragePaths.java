package com.belvolia.calendar.util;

import android.os.Environment;

import java.io.File;

public class StoragePaths {

    /**
     * 保存图片的目录，不存在时创建
     */
    public static String getImageDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "calendar/images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
