/*
 * Wraps xUtils GET and any-method requests with small callbacks, and keeps local state in two
 * SharedPreferences files. app_state holds the user id and token, per-section like flags, the
 * speed click count and the last section indexes; view_history holds one entry per saved section.
 * Network results reach the caller's Callback only on success. A failure ends in a log line (plus
 * an optional toast for request), so a caller waiting on the callback never hears back. sendLike
 * reads the stored id and token, so saveUser must have run for the request to carry them.
 */
package com.obnelor.learnenglish.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.obnelor.learnenglish.Bean.User;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP through xUtils (callbacks arrive on the main thread) and the app's local state in
 * SharedPreferences: the user, like flags, speed click count, sections reached and the history.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";
    /**
     * Every accessor below shares this file; prefixes such as like_ and section_ keep the
     * different kinds of keys apart.
     */
    private static final String PREFS = "app_state";
    // Learning history: key = time in epoch millis, value = "pinyin_videoName_section".
    private static final String HISTORY_PREFS = "view_history";

    /**
     * Receives the response body from request, or the saved file path from download; it is never
     * called on failure.
     */
    public interface Callback {
        void onResponse(String response);
    }

    /** An xUtils callback that needs no cancel or finish handling. */
    private abstract static class Reply<T> implements org.xutils.common.Callback.CommonCallback<T> {
        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** GET url; the body goes to cb. On failure a toast when showError, else only a log line. */
    public void request(final Context ctx, final String url, final Callback cb, final boolean showError) {
        x.http().get(new RequestParams(url), new Reply<String>() {
            @Override
            public void onSuccess(String result) {
                // cb must be non-null; the body is passed as is, including an empty string.
                cb.onResponse(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.log(TAG, "request " + url + " failed: " + ex);
                if (showError) {
                    Toast.makeText(ctx, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Saves url to path, then cb.onResponse(path). */
    public void download(final String path, final String url, final Callback cb) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(path);
        x.http().get(params, new Reply<File>() {
            @Override
            public void onSuccess(File result) {
                // Passes back the requested path rather than the File xUtils returns, so the
                // caller gets the same string it supplied.
                cb.onResponse(path);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.log(TAG, "download " + url + " failed: " + ex);
            }
        });
    }

    /** The history entries, oldest first. */
    public Map<String, String> getViewHistory(Context ctx) {
        Map<String, ?> all = ctx.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE).getAll();
        // A TreeMap compares the keys as strings, which matches numeric order only while they have
        // the same length, as same-digit-count millisecond timestamps do; "1234567890123" sorts
        // before "1234567890124".
        Map<String, String> records = new TreeMap<String, String>();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // String.valueOf accepts any stored type, so a non-string value in this file becomes
            // its text instead of failing a cast.
            records.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return records;
    }

    public static HashMap<String, String> getUserInfo(Context ctx) {
        SharedPreferences sp = prefs(ctx);
        HashMap<String, String> map = new HashMap<String, String>();
        // Missing values come back as "", never null, so callers such as Md5Utils.getVipState can
        // call isEmpty on them directly.
        map.put("userid", sp.getString("userid", ""));
        map.put("token", sp.getString("token", ""));
        return map;
    }

    public static void saveUser(Context ctx, User user) {
        // apply writes to disk asynchronously, but reads through the same preferences instance see
        // the new values at once.
        prefs(ctx).edit()
                .putString("userid", user.getUserid())
                .putString("token", user.getToken())
                .apply();
    }

    public static boolean getLikeState(Context ctx, String pinyin, String section, boolean def) {
        // Key example: pinyin "abc" and section "2" give like_abc_2; def is returned until
        // setLikeState has stored a value for that pair.
        return prefs(ctx).getBoolean("like_" + pinyin + "_" + section, def);
    }

    public static void setLikeState(Context ctx, String pinyin, String section, boolean liked) {
        prefs(ctx).edit().putBoolean("like_" + pinyin + "_" + section, liked).apply();
    }

    /** Tells the server about a like (PUT) or its removal (DELETE). */
    public static void sendLike(Context ctx, final String url, HttpMethod method, String pinyin, String section) {
        // The id and token come from getUserInfo, so both are empty strings when no user has been
        // saved.
        HashMap<String, String> user = getUserInfo(ctx);
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("userid", user.get("userid"));
        params.addQueryStringParameter("token", user.get("token"));
        params.addQueryStringParameter("video", pinyin);
        params.addQueryStringParameter("section", section);
        // The result is only logged; this method never touches the locally stored like flag.
        x.http().request(method, params, new Reply<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.log(TAG, "sendLike: " + result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.log(TAG, "sendLike " + url + " failed: " + ex);
            }
        });
    }

    public static int getSpeedClickCount(Context ctx) {
        // Returns 0 until setSpeedClickCount has stored a count.
        return prefs(ctx).getInt("speed_click_count", 0);
    }

    public static void setSpeedClickCount(Context ctx, int count) {
        prefs(ctx).edit().putInt("speed_click_count", count).apply();
    }

    /** Adds a history entry: now-millis -> "pinyin_videoName_section". */
    public static void saveSection(Context ctx, String videoName, String pinyin, String section) {
        // Each call adds a new key, so entries build up and nothing here removes them. Two calls
        // in the same millisecond share a key, and the later one overwrites the earlier.
        ctx.getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE).edit()
                .putString(String.valueOf(System.currentTimeMillis()), pinyin + "_" + videoName + "_" + section)
                .apply();
    }

    public static void saveSectionIndex(Context ctx, String videoName, int index) {
        // Stored in app_state under section_<videoName>, apart from the history file.
        prefs(ctx).edit().putInt("section_" + videoName, index).apply();
    }

    /** The last section index reached in videoName, -1 when none. */
    public static int getSectionIndex(Context ctx, String videoName) {
        return prefs(ctx).getInt("section_" + videoName, -1);
    }
}
