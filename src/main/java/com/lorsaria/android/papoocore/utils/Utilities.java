/*
 * Decodes a bitmap from a file in the app's assets.
 */
package com.lorsaria.android.papoocore.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

class Utilities {
    /**
     * str is a path relative to the assets root; the result is null when the file cannot be opened
     * or BitmapFactory cannot decode it.
     */
    public static Bitmap getBitmapFromAssets(Context context, String str) {
        Log.i("bitmap", "getBitmapFromAssets: " + str);
        Bitmap bitmap = null;
        try {
            AssetManager am = context.getAssets();
            InputStream is = am.open(str);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }
}
