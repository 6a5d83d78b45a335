/*
 * Keeps one Bitmap in a process-wide static field, which is null until set; each set replaces the
 * earlier image.
 */
package com.zalmedor.hz07.ezcloud.object;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public class CameraPicture {
    private static Bitmap dataGambar;

    @Nullable
    public static Bitmap getDataGambar() {
        return dataGambar;
    }

    public static void setDataGambar(Bitmap data_gambar) {
        dataGambar = data_gambar;
    }
}
