/*
 * Builds absolute paths under the app's private files directory and creates the subfolder first,
 * so callers can write straight to the returned path.
 */
package com.obnelor.learnenglish.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /** files-dir/dir/name + ext; dir is created. */
    public static String getFilePath(Context ctx, String dir, String name, String ext) {
        File folder = new File(ctx.getFilesDir(), dir);
        folder.mkdirs();
        // ext is appended verbatim and needs its own dot; name "a" with ext ".lrc" gives
        // .../dir/a.lrc.
        return folder.getAbsolutePath() + "/" + name + ext;
    }
}
