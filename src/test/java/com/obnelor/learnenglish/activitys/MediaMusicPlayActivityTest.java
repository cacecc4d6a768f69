/*
 * Tests the audio player MediaMusicPlayActivity on a 14-section video. Every media source reports
 * 20 s, so timings are predictable. The static helpers user, extras, click, text, vip, lyric and
 * playing are also used by other test classes. tearDown resets the static pay amount, speed and
 * lyric flag that the tests change.
 */
package com.obnelor.learnenglish.activitys;

import android.app.Dialog;
import android.content.*;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.*;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.gson.Gson;
import com.obnelor.learnenglish.Bean.User;
import com.obnelor.learnenglish.*;
import com.obnelor.learnenglish.utils.*;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;
import com.obnelor.learnenglish.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.net.URL;
import java.util.*;

import backend.BackendServer;

import static com.obnelor.learnenglish.TestSupport.*;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class MediaMusicPlayActivityTest {
    static final String PART1 = "In part 1, the little prince looks at the desert.";
    static BackendServer backend;
    private MediaMusicPlayActivity a;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        // MediaInfo(20000, 0) gives each source a 20000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    @After
    public void tearDown() {
        backend.stop();
        MyVip.payFen = 0;
        PlayerConfig.speed = 1.0f;
        PlayerConfig.lyricVisible = true;
    }

    /** Logs in through the backend; a VIP has paid, confirmed by the backend. */
    static void user(boolean vip) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Fetches the login reply from the backend, parses it as a User and stores it as the app's
        // logged-in user.
        HttpUtils.saveUser(c, new Gson().fromJson(new Scanner(new URL(
                PlayerConfig.getLoginUrl("13800000001", "p")).openStream()).next(), User.class));
        if (!vip) return;
        // Sets a pay amount of 1200 fen, and a default PayResp drives the payment-result screen.
        // The wait ends once the VIP flag is stored.
        MyVip.payFen = 1200;
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(new PayResp());
        waitUntil(() -> VipPrefs.get(c, PlayerConfig.vipKey));
    }

    public static Intent extras(String section) {
        return new Intent().putExtra("videoName", "小王子").putExtra("videoNamePinyin", "xiaowangzi")
                .putExtra("engName", "Prince").putExtra("section", section).putExtra("maxSection", "14");
    }

    static void click(View v) {
        v.performClick();
        // Runs the work the click posted to the main looper before the caller checks results.
        idleMainLooper();
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static AlertDialog vip(String message) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, text(d.findViewById(android.R.id.message)));
        return d;
    }

    static void lyric(View v, String first) throws Exception {
        // Reads the view's private lyrics list. Each entry is a String[] whose index 2 holds the
        // line text, and the wait ends when the first line matches.
        waitUntil(() -> getField(v, "lyrics") != null
                && first.equals(((List<String[]>) getField(v, "lyrics")).get(0)[2]));
    }

    /** Played through the proxy: the url while caching, else the cached copy. */
    static void playing(String url, String played, boolean cached) throws Exception {
        HttpProxyCacheServer p = MainApplication.getProxyServer(RuntimeEnvironment.getApplication());
        waitUntil(() -> !p.getProxyUrl(url).equals(url));
        // A cached file must be the source played. Before caching finishes, the remote URL is also
        // accepted, because the player may have taken it while the download was still running.
        assertTrue(played.equals(p.getProxyUrl(url)) || !cached && played.equals(url));
    }

    private ActivityController<MediaMusicPlayActivity> start(String section) {
        ActivityController<MediaMusicPlayActivity> c =
                Robolectric.buildActivity(MediaMusicPlayActivity.class, extras(section)).setup();
        a = c.get();
        return c;
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private int icon(int id) {
        // Compares icons by the resource id the drawable was created from.
        return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
    }

    private void at(String s, boolean cached) throws Exception {
        assertEquals("Section " + s, ((Toolbar) v(R.id.tl_head)).getTitle());
        // Reads the private player and its shadow's data source to see which URL or file it was
        // given.
        MediaPlayer mp = getField(a, "mediaPlayer");
        playing(PlayerConfig.getAudioUrl("xiaowangzi", s),
                getField(shadowOf(mp).getDataSource(), "dataSource"), cached);
    }

    @Test
    public void playsProxiedAudioWithLyricAndTogglesPlayLikeAndMedia() throws Exception {
        user(false);
        ActivityController<MediaMusicPlayActivity> c = start("1");
        lyric(v(R.id.lyricview_music), PART1);
        at("1", false);
        MediaPlayer mp = getField(a, "mediaPlayer");
        // After 5 of 20 seconds, progress is 5/20 × 100 = 25.
        idleMainLooper(5, SECONDS);
        assertTrue(mp.isPlaying() && mp.isLooping());
        assertEquals("0:05", text(v(R.id.play_textView_time_current)));
        assertEquals("0:20", text(v(R.id.play_textView_time_duration)));
        assertEquals(25, ((SeekBar) v(R.id.music_seekbar)).getProgress());

        click(v(R.id.player_iv_play));
        assertFalse(mp.isPlaying());
        click(v(R.id.player_iv_play));
        assertTrue(mp.isPlaying());

        click(v(R.id.img_music_like));
        assertEquals(R.mipmap.heart_select, icon(R.id.img_music_like));
        // Likes are stored on the backend as "user|pinyin|section", and a second click removes
        // them.
        waitUntil(() -> backend.likes().contains("13800000001|xiaowangzi|1"));
        click(v(R.id.img_music_like));
        assertEquals(R.mipmap.heart, icon(R.id.img_music_like));
        waitUntil(() -> backend.likes().isEmpty());

        // Switching to video starts PlayActivity and finishes this screen.
        click(v(R.id.img_change_media));
        assertEquals(PlayActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        android.os.Handler ticks = getField(a, "handler");
        // The progress runnable stays scheduled until destroy removes it.
        assertTrue(ticks.hasCallbacks(getField(a, "progressUpdater")));
        c.pause().stop().destroy();
        assertFalse(ticks.hasCallbacks(getField(a, "progressUpdater")));
    }

    @Test
    public void speedDialogIsFreeForFirstOpeningsThenOnlyForVip() throws Exception {
        user(false);
        start("1");
        // The loop opens the dialog freeSpeedCount + 1 times, and every one of those openings must
        // be free.
        for (int i = 0; i <= PlayerConfig.freeSpeedCount; i++) {
            click(v(R.id.img_audio_speed));
            Dialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(d.isShowing());
            click(d.findViewById(R.id.tv_speed_14));
            assertFalse(d.isShowing());
        }
        assertEquals(1.4f, PlayerConfig.speed, 0);
        assertEquals(R.mipmap.videospeed_14, icon(R.id.img_audio_speed));
        click(v(R.id.img_audio_speed));
        // The next opening shows no speed dialog and shows the VIP prompt instead, whose button
        // opens MyVip.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(vip("成为VIP，用变速功能").getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(MyVip.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        user(true);
        click(v(R.id.img_audio_speed));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void sectionsStepWithinRangeAndPastTwelveNeedVip() throws Exception {
        // No user is stored: sections up to 12 play without login.
        start("1");
        click(v(R.id.player_iv_pre));
        assertEquals("已经是第1段！", ShadowToast.getTextOfLatestToast());
        click(v(R.id.player_iv_next));
        at("2", false);
        lyric(v(R.id.lyricview_music), "In part 2, the rose looks at a small planet.");
        // The stored index is zero-based (1 for section 2), and the history gets an entry for
        // section 2.
        assertEquals(1, HttpUtils.getSectionIndex(a, "小王子"));
        assertTrue(new HttpUtils().getViewHistory(a).containsValue("xiaowangzi_小王子_2"));
        click(v(R.id.player_iv_pre));
        // Section 1 was played before, so it must now come from the local cache.
        at("1", true);

        // Starting at 11, the first step reaches 12 and the second tries 13. Without a user, that
        // shows the login dialog and stays at 12.
        start("11");
        click(v(R.id.player_iv_next));
        click(v(R.id.player_iv_next));
        at("12", false);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_login_phone));
        user(false);
        // Logged in without VIP, the step to 13 shows the VIP prompt and stays at 12.
        click(v(R.id.player_iv_next));
        at("12", false);
        vip("成为VIP，任意学");
        user(true);
        // As a VIP, the steps reach 13 and then 14, and a further step only shows the last-section
        // toast.
        click(v(R.id.player_iv_next));
        click(v(R.id.player_iv_next));
        at("14", false);
        click(v(R.id.player_iv_next));
        assertEquals("已经是最后一段！", ShadowToast.getTextOfLatestToast());
    }
}
