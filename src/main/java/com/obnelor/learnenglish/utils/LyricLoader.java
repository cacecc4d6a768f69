package com.obnelor.learnenglish.utils;

import android.content.Context;

import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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
        String path = FileUtil.getFilePath(ctx, "Caption", UrlUtil.toFileName(url), "");
        File file = new File(path);
        if (file.exists() && file.length() > 0) {
            cb.onResponse(read(path));
            return;
        }
        new HttpUtils().download(path, url, new HttpUtils.Callback() {
            @Override
            public void onResponse(String savedPath) {
                cb.onResponse(read(savedPath));
            }
        });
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
