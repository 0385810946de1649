/*
 * Lazily created singleton whose only method decodes an input stream into a Bitmap and always
 * closes the stream afterwards.
 */
package com.priravan.sdk.ad.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片转换工具
 */
public class BitmapUtil {

    private static BitmapUtil instance;

    public static synchronized BitmapUtil getInstance() {
        if (instance == null) {
            instance = new BitmapUtil();
        }
        return instance;
    }

    private BitmapUtil() {
    }

    /**
     * 把输入流解码成Bitmap，读完后关闭流；无法解码时返回null
     */
    public Bitmap InputStream2Bitmap(InputStream is) {
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            // The finally block runs whether decoding returns or throws. A failed close is only
            // logged, so a decoded bitmap is still returned.
            try {
                is.close();
            } catch (IOException e) {
                Logger.e(e);
            }
        }
    }
}
