package com.garbelix.photoselector.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The local copies of picked pictures, in the app's cache, which uploads read.
 */
public final class PickedFiles {
    private PickedFiles() {
    }

    /**
     * A new file for a picked picture of this name.
     */
    public static File newFile(Context context, String name) {
        // The nanoTime prefix keeps two picks of one name apart, e.g. 912345678_crop.jpeg and
        // 912399001_crop.jpeg.
        File file = new File(new File(context.getCacheDir(), "ops_picked"), System.nanoTime() + "_" + name);
        // The ops_picked folder is made on first use.
        file.getParentFile().mkdirs();
        return file;
    }

    /**
     * A new file holding what the uri holds.
     */
    public static File copy(Context context, Uri uri, String name) throws IOException {
        File file = newFile(context, name);
        // Both streams close when the copy ends or fails; the file stays as written so far.
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }
}
