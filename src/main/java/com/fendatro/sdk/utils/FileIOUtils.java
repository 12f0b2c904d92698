/*
 * Keeps one shared instance that saves, reads and deletes UTF-8 text files in the app's private
 * files directory, each named by a FileIODriver. Save and read log a failure instead of throwing;
 * read returns null for a missing file or a failed read.
 */
package com.fendatro.sdk.utils;

import android.content.Context;

import com.fendatro.sdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Saves, reads and deletes text files in the app's files directory.
 */
public class FileIOUtils {
    private static final FileIOUtils INSTANCE = new FileIOUtils();

    public static FileIOUtils getInstance() {
        return INSTANCE;
    }

    /** Replaces the file's text with the driver's content. */
    public void save(Context context, FileIODriver driver) {
        // MODE_PRIVATE truncates an existing file, so the write replaces its text instead of
        // appending.
        try (FileOutputStream out = context.openFileOutput(driver.getFileName(), Context.MODE_PRIVATE)) {
            // String.valueOf turns a null content into the text "null" instead of failing.
            out.write(String.valueOf(driver.getFileContent()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.e("save " + driver.getFileName() + " failed: " + e);
        }
    }

    /** The file's text, or null when there is no such file. */
    public String read(Context context, FileIODriver driver) {
        File file = new File(context.getFilesDir(), driver.getFileName());
        if (!file.isFile()) return null;
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) text.write(buf, 0, n);
            return text.toString("UTF-8");
        } catch (Exception e) {
            Log.e("read " + driver.getFileName() + " failed: " + e);
            return null;
        }
    }

    public boolean delete(Context context, FileIODriver driver) {
        return context.deleteFile(driver.getFileName());
    }
}
