/*
 * Keeps images in the app's private files directory, one subfolder per eImageTypes value, named
 * after the constant. getImagePath builds a target path, saveFile copies a stream there and
 * renameFile moves a file. saveFile leaves the input stream open for the caller to close.
 */
package com.Renrivo.android.slitte.data;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * App-private image storage: one folder per image type in the app's files dir.
 */
public class FileManager {

    public enum eImageTypes { BackgroundImage, facebookProfileImage }

    public static String getImagePath(Context context, eImageTypes type, String fileName) {
        File dir = new File(context.getFilesDir(), type.name());
        // The mkdirs result is ignored because it is false when the folder already exists, so the
        // path is returned either way.
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    public static boolean saveFile(String path, InputStream in) {
        try (OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            int read;
            // Copies in 8 KB chunks until read returns -1 at end of stream; an IOException from
            // either stream makes the method return false.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }
}
