/*
 * Holds process-wide settings shared by the player screens as plain mutable statics with no
 * synchronization. They cover the current playback speed with its selectable steps and icons,
 * display toggles, the VIP flag name and value, and the loaded video catalog. URL builders add
 * each endpoint path to serverUrl. User-entered values pass through encode, while pinyin, section,
 * grade and numbers are inserted as given.
 */
package com.obnelor.learnenglish.videoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;
import android.view.WindowManager;

import com.obnelor.learnenglish.Bean.XinWen_toutiao;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * App-wide player settings and the backend URLs (serverUrl + path).
 */
public class PlayerConfig {
    private static final String TAG = "PlayerConfig";

    public static final int GRADE_KAOYAN = 1;
    public static final int GRADE_IELTS = 2;
    public static final int GRADE_TOEFL = 3;
    public static final int GRADE_CET4 = 4;
    /**
     * The grade codes go into the course and words URLs as given; the numbering skips 5, so CET6
     * is 6.
     */
    public static final int GRADE_CET6 = 6;

    public static float speed = 1.0f;
    /**
     * speeds and speedIcons are parallel arrays: index 3 is 1.0f and videospeed_10, so both must
     * keep the same length and order.
     */
    public static float[] speeds = {0.4f, 0.6f, 0.8f, 1.0f, 1.2f, 1.4f, 1.6f, 1.8f, 2.0f};
    public static int[] speedIcons = {R.mipmap.videospeed_04, R.mipmap.videospeed_06, R.mipmap.videospeed_08,
            R.mipmap.videospeed_10, R.mipmap.videospeed_12, R.mipmap.videospeed_14, R.mipmap.videospeed_16,
            R.mipmap.videospeed_18, R.mipmap.videospeed_20};
    public static int freeSpeedCount = 3;
    public static boolean lyricVisible = true;
    public static boolean useVideoPlayer = true;
    public static boolean fromAudioMode;
    public static boolean resumeOnStart;
    public static String vipKey = "vip";
    /**
     * VipPrefs.get reads a missing key as false, so while this is true, only a stored true passes
     * the gates in Md5Utils and NetworkUtil.
     */
    public static boolean vipValue = true;
    // The video catalog, null until HomeFragment has loaded it.
    public static XinWen_toutiao.VideoInfo[] videos;
    // Set from R.string.server_url when the application starts.
    public static String serverUrl = "http://localhost:8090/";

    // Content is drawn under a translucent status bar; callers pad their root view.
    public static void init(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void applySpeed(Context context, MediaPlayer mp) {
        // PlaybackParams exists only from API 23 (M), so on older devices the speed setting is not
        // applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        try {
            mp.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (IllegalStateException e) {
            // The player is not prepared yet (or already released).
            Logger.log(TAG, "applySpeed: " + e);
        }
    }

    public static int getVersionCode(Context context) {
        try {
            // Returns 0 only if the package cannot be found, which is not expected for the app's
            // own package.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(TAG, "getVersionCode: " + e);
            return 0;
        }
    }

    private static String encode(String value) {
        try {
            // URLEncoder turns a space into "+" and "&" into "%26", so free text such as advice
            // cannot break the query string.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    public static String getVersionUrl() {
        return serverUrl + "version";
    }

    public static String getApkUrl() {
        return serverUrl + "app-release.apk";
    }

    public static String getVideosUrl() {
        return serverUrl + "videos";
    }

    public static String getCourseUrl(int grade) {
        // grade is one of the GRADE_ codes: GRADE_CET4 gives course?grade=4 after serverUrl.
        return serverUrl + "course?grade=" + grade;
    }

    public static String getWordsUrl(int grade, int day) {
        return serverUrl + "words?grade=" + grade + "&day=" + day;
    }

    public static String getAdviceUrl(String userId, String advice, String email) {
        return serverUrl + "advice?userid=" + encode(userId) + "&advice=" + encode(advice) + "&email=" + encode(email);
    }

    public static String getInviteUrl(String userId, String phone) {
        return serverUrl + "invite?userid=" + encode(userId) + "&phone=" + encode(phone);
    }

    public static String getLikeUrl() {
        return serverUrl + "like";
    }

    public static String getVipUrl(String userid, String period, String token) {
        return serverUrl + "vip?userid=" + encode(userid) + "&period=" + encode(period) + "&token=" + encode(token);
    }

    public static String buildRequestUrl(String videoName) {
        return serverUrl + "request?name=" + encode(videoName);
    }

    public static String getAudioUrl(String pinyin, String section) {
        // pinyin and section go into the path unencoded: ("abc", "3") gives audio/abc/3.mp3 after
        // serverUrl.
        return serverUrl + "audio/" + pinyin + "/" + section + ".mp3";
    }

    public static String buildVideoUrl(String pinyin, String section) {
        return serverUrl + "video/" + pinyin + "/" + section + ".mp4";
    }

    public static String getCaptionUrl(String pinyin, String section) {
        // LyricLoader builds its cache file name from this URL, so changing the URL's shape also
        // changes the cache names.
        return serverUrl + "lyric/" + pinyin + "/" + section + ".lrc";
    }

    public static String getLoginUrl(String phone, String password) {
        return serverUrl + "login?phone=" + encode(phone) + "&password=" + encode(password);
    }

    public static String getOrderUrl(String userid, int fen) {
        // fen is inserted as a plain integer, so 990 gives &fen=990.
        return serverUrl + "order?userid=" + encode(userid) + "&fen=" + fen;
    }
}
