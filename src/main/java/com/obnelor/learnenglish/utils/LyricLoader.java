/*
 * Delivers a section's LRC caption text through a callback. It reads the text from a cache file
 * under the Caption folder when that file is non-empty. Otherwise it fetches the text over HTTP,
 * saves it and then hands it on. The file name comes from the caption URL via UrlUtil.toFileName,
 * so the same pinyin and section always map to the same file. On a network failure the callback is
 * never called.
 */
package com.obnelor.learnenglish.utils;

import android.content.Context;

import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The caption text of a section, from the cached file (shared with VideoTabActivity's download)
 * or downloaded there first.
 */
public class LyricLoader {
    private static final String TAG = "LyricLoader";

    public static void load(Context ctx, String pinyin, String section, final HttpUtils.Callback cb) {
        String url = PlayerConfig.getCaptionUrl(pinyin, section);
        final String path = FileUtil.getFilePath(ctx, "Caption", UrlUtil.toFileName(url), "");
        File file = new File(path);
        // An empty file counts as missing, so a zero-length file triggers a fresh fetch instead of
        // yielding empty text.
        if (file.exists() && file.length() > 0) {
            // The cache path answers synchronously before load returns, while the network path
            // answers later; a read error gives null, which is passed on as is.
            cb.onResponse(read(path));
            return;
        }
        // Fetched as text, not as a file download: xUtils cancels an earlier download to the same
        // path, so the two pages loading one caption at once would lose it.
        new HttpUtils().request(ctx, url, new HttpUtils.Callback() {
            @Override
            public void onResponse(String text) {
                // The file is written before the callback, so a caller that reloads at once finds
                // it cached. A failed write is only logged, and the text is still delivered.
                write(path, text);
                cb.onResponse(text);
            }
        }, false);
    }

    private static void write(String path, String text) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                // Encoding explicitly as UTF-8 matches the decoding in read, whatever the platform
                // default is.
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Logger.log(TAG, "write " + path + ": " + e);
        }
    }

    private static String read(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.log(TAG, "read " + path + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
