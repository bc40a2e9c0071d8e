package com.melvovio.app.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.melvovio.app.utils.image.StreamUtils;

public class FileUtils {

    /**
     * Copies the file over the destination, making its folder when needed.
     *
     * @return whether the destination now holds all of the source's bytes
     */
    public static boolean copyFile(File source, File destination) throws IOException {
        File folder = destination.getParentFile();
        if (folder != null && !folder.exists()) {
            folder.mkdirs();
        }
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(destination);
            try {
                StreamUtils.copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return destination.length() == source.length();
    }
}
