/*
 * Plays one numbered section of a video through a local caching proxy, with a lyric overlay kept
 * in step with playback, a seek bar the user can drag, and buttons for pause, like, lyrics, speed,
 * next section and switching to the music player. onCreate reads the video identity and section
 * from the intent, then runs initToolbar so PlayerConfig is ready, then initViews, which binds
 * views and calls setupUi to start playback, read the like state and load lyrics. A Handler polls
 * the VideoView every 500 ms and pushes the position to the seek bar and the lyric view. The
 * section field is shared state: the next-section branch advances it and reruns startVideo,
 * loadLyrics and updateLikeState so all three follow the new section.
 */
package com.obnelor.learnenglish.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.obnelor.learnenglish.MainApplication;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.utils.ImageUtil;
import com.obnelor.learnenglish.utils.LikeAnimator;
import com.obnelor.learnenglish.utils.Logger;
import com.obnelor.learnenglish.utils.LyricLoader;
import com.obnelor.learnenglish.utils.NetworkUtil;
import com.obnelor.learnenglish.utils.ScreenUtil;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;
import com.obnelor.learnenglish.videoplayer.VideoLyricView;
import com.danikula.videocache.HttpProxyCacheServer;

import org.xutils.http.HttpMethod;

public class MediaVideoPlayActivity extends AppCompatActivity implements View.OnClickListener {

    /*
    * text 上标识状态，是由 状态1 <---> 状态2 切换的
    * */
    private VideoView videoView;
    /**
     * Obtained once in onCreate from MainApplication; startVideo passes each section URL through
     * it, so the VideoView plays the proxy's URL rather than the remote one.
     */
    private HttpProxyCacheServer proxyServer;
    /**
     * These intent extras are kept so they can be forwarded unchanged to MediaMusicPlayActivity.
     */
    private String videoName;
    private String videoNamePinyin;
    /**
     * Kept as a string and parsed each time next is pressed; a missing or non-numeric extra makes
     * Integer.parseInt throw there.
     */
    private String maxSection;
    private String engName;
    private VideoLyricView lyricView;
    private SeekBar seekBar;
    /**
     * Current section number as a decimal string; the next-section branch rewrites it, and
     * startVideo, loadLyrics and updateLikeState read it.
     */
    private String section;

    private ImageView changeMediaView;

    private TextView speedText, nextText, likeText, lyricText;

    private LinearLayout playButtonLayout;
    private RelativeLayout rootLayout;
    private Toolbar toolbar; private ProgressBar loadingBar;
    private String tag = "MediaVideoPlayActivity";
    /**
     * handler carries the progress polling runnable; onDestroy removes everything queued on it.
     */
    private Handler handler = new Handler(); private Handler slideHandler = new Handler();
    private Runnable runnable;
    private boolean isPlaying = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        videoName = intent.getStringExtra("videoName");
        section = intent.getStringExtra("section");
        videoNamePinyin = intent.getStringExtra("videoNamePinyin");
        engName = intent.getStringExtra("engName");
        maxSection = intent.getStringExtra("maxSection");
        proxyServer = MainApplication.getProxyServer(this);

        // The layout must be set before initToolbar and initViews, since both look up views by id.
        setContentView(R.layout.activity_media_video_play);

        //初始化参数
        initToolbar();
        // initToolbar must run first: it assigns toolbar, which loadLyrics uses, and calls
        // PlayerConfig.init, whose lyricVisible and speed the UI setup reads.
        initViews();
    }

    private void initToolbar() {
//        Toolbar初始化
        toolbar = (Toolbar) findViewById(R.id.tl_head);
        PlayerConfig.init(this);
    }

    private void initViews() {

        rootLayout = (RelativeLayout) findViewById(R.id.rl_main);

        playButtonLayout = (LinearLayout) findViewById(R.id.img_play);
        seekBar = (SeekBar) findViewById(R.id.vc_play);
        lyricView = (VideoLyricView) findViewById(R.id.lyricview);
        videoView = (VideoView) findViewById(R.id.video_view);

        speedText = (TextView) findViewById(R.id.tv_speed);
        likeText = (TextView) findViewById(R.id.tv_like);
        lyricText = (TextView) findViewById(R.id.tv_lyric);
        nextText = (TextView) findViewById(R.id.tv_next);
        changeMediaView = (ImageView) findViewById(R.id.img_change_media);

        loadingBar = (ProgressBar) findViewById(R.id.progress_loading);

        // Hands the lyric view a reference to the player it overlays.
        lyricView.setVideoView(videoView);

        playButtonLayout.setOnClickListener(this);
        likeText.setOnClickListener(this);
        changeMediaView.setOnClickListener(this);
        speedText.setOnClickListener(this);

        // Moves content below the status bar: its height plus 15 px, so a 63 px bar gives 78 px of
        // top padding.
        rootLayout.setPadding(0, (int) ScreenUtil.getStatusBarHeight(this) + 15,0,0);

        setupUi();

    }

    /**
     * Applies the stored lyric visibility at startup: visible shows the hide icon and label,
     * hidden shows the show ones; the tv_lyric click branch flips the flag and applies the same
     * two states.
     */
    private void updateLyricToggle() {
        // 显示隐藏歌词
        lyricText.setOnClickListener(this);
        if (PlayerConfig.lyricVisible) {
            setIconText(R.mipmap.player_lyric_close,lyricText,"隐藏");
            lyricView.setVisibility(View.VISIBLE);
        } else {
            setIconText(R.mipmap.player_lyric_expand,lyricText,"显示");
            // INVISIBLE rather than GONE keeps the lyric view's space in the layout, so the other
            // controls do not shift when it toggles.
            lyricView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the next-button icon, then syncs the speed button icon with the current
     * PlayerConfig.speed.
     */
    private void initNextButton() {
        ImageUtil.setIcon(this, R.mipmap.next, 120, 120, nextText);
        updateSpeedIcon();
    }

    /**
     * Starts or restarts playback of the current section: shows the spinner, builds the 500 ms
     * progress poll, points the VideoView at the proxied URL and registers the info, prepared and
     * seek listeners. It runs at setup, on next section and after a speed choice, and always reads
     * the section field at call time.
     */
    private void startVideo() {

        loadingBar.setVisibility(View.VISIBLE);
        // 动态读取进度
        runnable = new Runnable() {
            @Override
            public void run() {
                // Reposts itself first, so the loop keeps running even when the duration check
                // below returns early.
                handler.postDelayed(this, 500);
                // Duration reads 0 until the media is prepared; returning then avoids dividing by
                // zero.
                if (videoView.getDuration() == 0) return;

                // Converts the position to a 0-100 percentage for the seek bar's default max of
                // 100; 30000 ms into a 120000 ms clip gives 25.
                int position = videoView.getCurrentPosition()
                        * 100 / videoView.getDuration();
                seekBar.setProgress(position);

                int duration = videoView.getDuration();
                int currentPosition = videoView.getCurrentPosition();

                // 更新歌词
                lyricView.setProgress(currentPosition, duration);
            }
        };

        // 播放视频
        String url = PlayerConfig.buildVideoUrl(videoNamePinyin, section);
        videoView.setVideoPath(proxyServer.getProxyUrl(url));

        // Called before the media is prepared; VideoView begins playing once the media is ready.
        videoView.start();
        handler.post(runnable);


        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Each info event turns looping on and reapplies the configured speed to the
                // MediaPlayer; returning false marks the event as not consumed.
                mp.setLooping(true);
                PlayerConfig.applySpeed(MediaVideoPlayActivity.this, mp);
                return false;
            }
        });


        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // Once the media is ready, the spinner is hidden and the play-button overlay fades
                // out.
                loadingBar.setVisibility(View.GONE);

                playButtonLayout.animate()
                        .alpha(0f)
                        .start();

            }
        });

        //        SeekBar进度事件
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Converts the 0-100 bar position back to milliseconds: 40 on a 120000 ms clip
                // seeks to 48000.
                progress = videoView.getDuration() * progress / 100;
                videoView.seekTo(progress);
            }
        });
    }

    /**
     * Installs the like animation on the button, then shows a filled or empty heart from the
     * locally stored like flag for this video and section, with not liked as the default.
     */
    private void updateLikeState() {

        LikeAnimator.setup(this, likeText);

        boolean isLike = HttpUtils.getLikeState(this, videoNamePinyin, section, false);
        ImageUtil.setIcon(this,isLike ? R.mipmap.heart_icon_select:R.mipmap.heart_icon,120,120,likeText);
    }

    /**
     * Titles the toolbar with the current section and installs it as the action bar with back
     * finishing the activity. It then fetches the section's lyrics asynchronously and hands the
     * text to the lyric view when the callback fires.
     */
    private void loadLyrics() {

        Logger.log(tag, "initMvLrc: Section is " + section);

        toolbar.setTitle("Section " + section);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LyricLoader.load(this, videoNamePinyin, section, new HttpUtils.Callback() {
            @Override
            public void onResponse(final String response) {
                lyricView.setLyric(response);
            }
        });
    }

    /**
     * Sets the black background and wires the next button, then runs each setup step; all of them
     * read the section and PlayerConfig state prepared in onCreate.
     */
    private void setupUi() {

        rootLayout.setBackgroundResource(R.color.black);

//        下一段
        nextText.setOnClickListener(this);

//        歌词显示
        updateLyricToggle();

//        下一段
        initNextButton();

//        视频播放
        startVideo();

//        喜爱状态
        updateLikeState();

//        加载歌词
        loadLyrics();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler stops the 500 ms poll, which otherwise reposts itself indefinitely.
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
    }

    /**
     * Takes a zero-based section index; indices up to 11 play without a check, and later ones
     * depend on NetworkUtil.checkAccess with the VIP key and value from PlayerConfig.
     */
    private boolean canPlaySection(int theSection) {
        if (theSection <= 11) {
            return true;
        }

        return NetworkUtil.checkAccess(this,
                PlayerConfig.vipKey, PlayerConfig.vipValue);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_play:
                // Toggles on the player's actual state rather than the isPlaying field; the
                // overlay is shown while paused and faded out while playing.
                if (videoView.isPlaying()) {
                    playButtonLayout.animate().alpha(1f).start();
                    videoView.pause();
                    isPlaying = false;
                } else {
                    playButtonLayout.animate().alpha(0f).start();
                    videoView.start();
                    isPlaying = true;
                }
                break;
            case R.id.tv_like:
                HttpMethod httpMethod;
                String likeUrl;
                // The stored like flag decides the direction: liked becomes unliked with DELETE,
                // otherwise it becomes liked with PUT. The icon and local flag change before the
                // server request is sent, so the screen updates without waiting for the network.
                if (HttpUtils.getLikeState(this, videoNamePinyin, section, false)) {
                    ImageUtil.setIcon(this,R.mipmap.heart_icon,120,120,likeText);
                    HttpUtils.setLikeState(this, videoNamePinyin, section, false);
                    httpMethod = HttpMethod.DELETE;
                    likeUrl = PlayerConfig.getLikeUrl();
                } else {
                    ImageUtil.setIcon(this,R.mipmap.heart_icon_select,120,120,likeText);
                    HttpUtils.setLikeState(this, videoNamePinyin, section, true);
                    httpMethod = HttpMethod.PUT;
                    likeUrl = PlayerConfig.getLikeUrl();
                }
//              更新服务器端数据
                HttpUtils.sendLike(this, likeUrl, httpMethod, videoNamePinyin, section);
                break;
            case R.id.tv_lyric:
                // Flips the shared PlayerConfig flag, which updateLyricToggle reads the next time
                // the screen is set up.
                if (PlayerConfig.lyricVisible) {
                    PlayerConfig.lyricVisible = false;
                    setIconText(R.mipmap.player_lyric_expand,lyricText,"显示");
                    lyricView.setVisibility(View.INVISIBLE);
                } else {
                    PlayerConfig.lyricVisible = true;
                    setIconText(R.mipmap.player_lyric_close,lyricText,"隐藏");
                    lyricView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_next:

                /*
                * 实现下一段功能
                * 第一步，sectionInt前进一步，从1到2，并判断有无越界，直接退出
                * 第二步，sectionInt判断是否可以播放
                */

                int lastSectionInt = Integer.parseInt(section);
                // From section 3 with maxSection 10, sectionInt is 4; from 10 it would be 11, so
                // the toast shows and nothing changes.
                int sectionInt = lastSectionInt + 1;
                if (sectionInt > Integer.parseInt(maxSection))   {
                    Toast.makeText(this, "已经是最后一段！", Toast.LENGTH_SHORT).show();
                    return;
                }
                int sectionIndex = sectionInt - 1;
                // The access check takes the zero-based index of the section being entered. For
                // example, entering section 12 (index 11) passes freely, and section 13 needs access.
                if (!canPlaySection(sectionIndex)) {
                    return;
                }
                // The field advances only after both checks pass, so a refused section leaves
                // playback on the current one.
                section = String.valueOf(sectionInt);

                // Stores the new section string and its zero-based index under the video name
                // before playback, lyrics and like state reload.
                HttpUtils.saveSection(this, videoName, videoNamePinyin, section);
                HttpUtils.saveSectionIndex(this, videoName, sectionIndex);
                // These three calls read the updated section field, so they must follow the
                // assignment above.
                startVideo();
                loadLyrics();
                updateLikeState();

                break;
            case R.id.tv_speed:

                // While the stored count is at or below freeSpeedCount, the dialog opens and the
                // count is bumped. For example, with a start of 0 and a limit of 3, four openings
                // are free. After that, each opening is gated by checkSpeedAccess.
                int speedCount = HttpUtils.getSpeedClickCount(this);
                if (speedCount <= PlayerConfig.freeSpeedCount) {
                    showSpeedDialog(this);
                    HttpUtils.setSpeedClickCount(this, speedCount + 1);
                } else {
                    // After the free openings the dialog opens only when checkSpeedAccess returns
                    // true, and the count is no longer increased.
                    if (NetworkUtil.checkSpeedAccess(this)) {
                        showSpeedDialog(this);
                    }
                }
                break;

            case R.id.img_change_media:
                // Clears resumeOnStart and hands the same section and video extras to the music
                // player; finish removes this screen, so back does not return to the video.
                PlayerConfig.resumeOnStart = false;
                Intent intent = new Intent(this, MediaMusicPlayActivity.class);
                intent.putExtra("section",section);
                intent.putExtra("videoName", videoName);
                intent.putExtra("videoNamePinyin",videoNamePinyin);
                intent.putExtra("engName",engName);
                intent.putExtra("maxSection", maxSection);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * Returns early if speedText is not bound yet. speeds and speedIcons are parallel arrays
     * matched by index.
     */
    private void updateSpeedIcon() {
        if (speedText == null) return;
        for (int i = 0; i < PlayerConfig.speeds.length; i++) {
            // Exact float comparison: if speed is not exactly one of speeds, the icon
            // is left unchanged.
            if (PlayerConfig.speed == PlayerConfig.speeds[i]) {
                ImageUtil.setIcon(this, PlayerConfig.speedIcons[i], 100, 100, speedText);
            }
        }
    }

    /**
     * Builds a dialog from layout_dialog with one option for each speed from 0.4x to 2.0x in 0.2
     * steps, each bound to its own icon and value.
     */
    public void showSpeedDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = View.inflate(context, R.layout.layout_dialog, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        bindSpeedOption((TextView) view.findViewById(R.id.tv_speed_04), R.mipmap.videospeed_04, 0.4f, dialog);
        bindSpeedOption((TextView) view.findViewById(R.id.tv_speed_06), R.mipmap.videospeed_06, 0.6f, dialog);
        bindSpeedOption((TextView) view.findViewById(R.id.tv_speed_08), R.mipmap.videospeed_08, 0.8f, dialog);
        bindSpeedOption((TextView) view.findViewById(R.id.tv_speed_10), R.mipmap.videospeed_10, 1.0f, dialog);
        bindSpeedOption((TextView) view.findViewById(R.id.tv_speed_12), R.mipmap.videospeed_12, 1.2f, dialog);
        bindSpeedOption((TextView) view.findViewById(R.id.tv_speed_14), R.mipmap.videospeed_14, 1.4f, dialog);
        bindSpeedOption((TextView) view.findViewById(R.id.tv_speed_16), R.mipmap.videospeed_16, 1.6f, dialog);
        bindSpeedOption((TextView) view.findViewById(R.id.tv_speed_18), R.mipmap.videospeed_18, 1.8f, dialog);
        bindSpeedOption((TextView) view.findViewById(R.id.tv_speed_20), R.mipmap.videospeed_20, 2.0f, dialog);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        // Sizing is done after show(), since the dialog window applies its own layout when shown.
        // The width is half the screen (1080 px gives 540), and the height wraps the content.
        dialog.getWindow().setLayout((int)(width*0.5),ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Choosing an option updates the speed button icon, stores the speed in PlayerConfig, closes
     * the dialog and restarts playback, so the info listener's applySpeed picks up the new value.
     */
    private void bindSpeedOption(TextView tv, final int iconRes, final float speed, final AlertDialog dialog) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageUtil.setIcon(MediaVideoPlayActivity.this, iconRes, 100, 100, speedText);
                PlayerConfig.speed = speed;
                dialog.dismiss();
                if (videoView != null) startVideo();
            }
        });
    }

    /**
     * Sets an 80x80 icon and a text label together, as used by the lyric toggle.
     */
    private void setIconText(int resId, TextView tv, String text) {
        ImageUtil.setIcon(this, resId, 80, 80, tv);
        tv.setText(text);
    }
}
