package org.cocos2dx.lib;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {
    /**
     * The bitmap compressed at full quality; it is recycled afterwards when needRecycle is set.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle, Bitmap.CompressFormat format) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 is the top of the 0 to 100 range.
        bmp.compress(format, 100, output);
        if (needRecycle) {
            // Recycled only after compress has written out every byte.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
