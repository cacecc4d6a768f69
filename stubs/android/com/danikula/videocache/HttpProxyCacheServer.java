// Stand-in for the AndroidVideoCache library (HttpProxyCacheServer), which no registry serves.
// getProxyUrl gives the cached local file when the url is cached whole, else the url itself while
// the file is downloaded in the background into the cache dir, kept within both limits.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {

    private final File cacheDir;
    private final int maxCount;
    private final long maxSize;
    private final Set<String> loading = new HashSet<>();

    private HttpProxyCacheServer(Builder builder) {
        cacheDir = new File(builder.context.getCacheDir(), "video-cache");
        maxCount = builder.maxCount;
        maxSize = builder.maxSize;
    }

    public String getProxyUrl(String url) {
        final File file = new File(cacheDir, md5(url));
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        final String name = file.getName();
        synchronized (loading) {
            if (!loading.add(name)) {
                return url;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(url, file);
                    trim();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    synchronized (loading) {
                        loading.remove(name);
                    }
                }
            }
        }).start();
        return url;
    }

    private void download(String url, File file) throws Exception {
        cacheDir.mkdirs();
        File temp = new File(cacheDir, file.getName() + ".download");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            temp.renameTo(file);
        } finally {
            conn.disconnect();
            // a part left by a failed download or rename goes away
            temp.delete();
        }
    }

    private synchronized void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = 0;
        long size = 0;
        for (File f : files) {
            if (!f.getName().endsWith(".download")) {
                count++;
                size += f.length();
            }
        }
        for (File f : files) {
            if (count <= maxCount && size <= maxSize) {
                break;
            }
            if (f.getName().endsWith(".download")) {
                continue;
            }
            long len = f.length();
            if (f.delete()) {
                count--;
                size -= len;
            }
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static class Builder {
        private final Context context;
        private int maxCount = Integer.MAX_VALUE;
        /**
         * Unlimited here by default; the library's default limit is 512 MB.
         */
        private long maxSize = Long.MAX_VALUE;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /**
         * In the library, this and maxCacheSize each replace the other's limit, so only the last
         * call counts.
         */
        public Builder maxCacheFilesCount(int count) {
            this.maxCount = count;
            return this;
        }

        public Builder maxCacheSize(long size) {
            this.maxSize = size;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
