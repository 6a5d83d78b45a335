/*
 * Saves one Java-serialized object per file in the app's private internal storage and reads it
 * back. writeObject overwrites the named file, and readObject returns the last object written
 * there as a plain Object.
 */
package com.zalmedor.hz07.ezcloud.helper;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class InternalStorageHelper {
    public static void writeObject(Context context, String fileName, Object obj) throws IOException {
        FileOutputStream fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(fOut);
        oos.writeObject(obj);
        oos.close();
        fOut.close();
    }

    public static Object readObject(Context context, String fileName) throws IOException, ClassNotFoundException {
        FileInputStream fis = context.openFileInput(fileName);
        try {
            ObjectInputStream ois = new ObjectInputStream(fis);
            return ois.readObject();
        } finally {
            // Closing the file stream here also covers the case where the ObjectInputStream
            // constructor throws on a bad stream header.
            fis.close();
        }
    }
}
