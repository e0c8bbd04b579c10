/*
 * Reads whole files as UTF-8 text and derives the wall-clock boot time; only getFirstBootTime
 * needs the shared instance.
 */
package com.ralneza.nps.Helper;

import android.content.Context;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileHelper {
    private static FileHelper helper;

    /**
     * Lazily creates one shared instance; the context argument is not kept.
     */
    public static FileHelper getInstance(Context context) {
        if (helper == null) {
            helper = new FileHelper();
        }
        return helper;
    }

    /**
     * The file's text, or "" when it cannot be read.
     */
    public static String getStringFromFile(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The wall-clock time at which the device last booted.
     */
    public long getFirstBootTime() {
        // Now minus the time since boot: for example, now 10,000,000 with 3,600,000 up gives
        // 6,400,000. A change of the wall clock moves the result.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
