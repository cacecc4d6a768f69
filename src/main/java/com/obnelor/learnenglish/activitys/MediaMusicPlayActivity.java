/*
 * Plays one audio section of a title through a caching proxy and keeps a seek bar, time labels and
 * a lyric view in step with it. The activity also offers a speed dialog, previous and next section
 * buttons, a like toggle and a switch to the video activity. onCreate reads the intent extras and
 * then runs initToolbar and initViews. initViews calls initPlayer, which runs loadLyrics,
 * preparePlayer and updateLikeState in that order. Previous and next change the shared section
 * string and rerun the same three steps on the same MediaPlayer. A 100 ms self-rescheduling
 * Runnable on the handler polls the player until onDestroy clears the handler's queue.
 */
package com.obnelor.learnenglish.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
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

import com.obnelor.learnenglish.MainApplication;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.utils.LyricLoader;
import com.obnelor.learnenglish.utils.Logger;
import com.obnelor.learnenglish.utils.Md5Utils;
import com.obnelor.learnenglish.utils.ScreenUtil;
import com.obnelor.learnenglish.utils.TimeFormatter;
import com.obnelor.learnenglish.videoplayer.MusicLyricView;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;
import com.danikula.videocache.HttpProxyCacheServer;

import org.xutils.http.HttpMethod;

public class MediaMusicPlayActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "MediaMusicPlayActivity";
    // 接收intent传过来的数据
    private String videoName, section, videoNamePinyin, engName, maxSection;
    // 播放器组件
    private Toolbar toolbar;
    private RelativeLayout mainLayout;
    private LinearLayout musicLayout;
    private TextView currentTimeView, durationView;
    private SeekBar progressSeekBar;
    private ImageView changeMediaView;
    private ImageView speedView;
    private ImageView prevView, playView, nextView;
    private MusicLyricView lyricView;
    private ProgressBar loadingBar;
    private ImageView likeView;
    // 媒体播放器和代理服务
    private MediaPlayer mediaPlayer = new MediaPlayer();// 媒体播放器
    /**
     * Set in onCreate before initViews runs, because preparePlayer turns every audio address into
     * this server's URL.
     */
    private HttpProxyCacheServer proxyServer;// 代理服务器
    // handelr更新播放进度
    private Handler handler = new Handler();
    /**
     * Rebuilt on each preparePlayer call and first posted from onPrepared.
     */
    private Runnable progressUpdater;

    /**
     * PlayerConfig.speed is static, so the chosen speed outlasts this activity and is what
     * updateSpeedIcon and later applySpeed calls read. After applying it, the play/pause icon is
     * set again from isPlaying so it matches the player's real state.
     */
    private void bindSpeedOption(TextView option, final int iconId, final float speed, final AlertDialog dialog) {
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedView.setImageResource(iconId);
                PlayerConfig.speed = speed;
                PlayerConfig.applySpeed(MediaMusicPlayActivity.this, mediaPlayer);
                dialog.dismiss();
                if (mediaPlayer.isPlaying()) {
                    playView.setImageResource(R.drawable.play_rdi_btn_pause);
                } else {
                    playView.setImageResource(R.drawable.play_rdi_btn_play);
                }
            }
        });
    }

    /**
     * 检测下一段是否可以播放
     *
     * @param section 段号
     * @return 是否可以播放
     */
    private boolean canPlaySection(int section) {

        // Callers pass the zero-based index of the target section. Going from "3" to previous
        // passes 1 and is allowed at once. Going from "12" to next passes 12 and reaches the VIP
        // branch.
        if (section <= 11) {
            return true;
        } else {
            // A nonzero state refuses without a dialog. A zero state shows the dialog and allows
            // play only when it returns 0.
            if (Md5Utils.getVipState(this) != 0) {
                return false;
            } else {
                int index = Md5Utils.showVipDialog(this, "成为VIP，任意学", "想学");
                if (index == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    private void initToolbar() {
        // Only the toolbar is looked up here. Its title, action bar role and back navigation are
        // set in loadLyrics, which runs during initViews, so this must come first.
        toolbar = (Toolbar) findViewById(R.id.tl_head);
        PlayerConfig.init(this);
    }

    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.rl_main);
        musicLayout = (LinearLayout) findViewById(R.id.ll_music);
        changeMediaView = (ImageView) findViewById(R.id.img_change_media);
        progressSeekBar = (SeekBar) findViewById(R.id.music_seekbar);
        speedView = (ImageView) findViewById(R.id.img_audio_speed);
        lyricView = (MusicLyricView) findViewById(R.id.lyricview_music);
        currentTimeView = (TextView) findViewById(R.id.play_textView_time_current);
        durationView = (TextView) findViewById(R.id.play_textView_time_duration);
        playView = (ImageView) findViewById(R.id.player_iv_play);
        prevView = (ImageView) findViewById(R.id.player_iv_pre);
        nextView = (ImageView) findViewById(R.id.player_iv_next);
        likeView = (ImageView) findViewById(R.id.img_music_like);
        loadingBar = (ProgressBar) findViewById(R.id.progress_loading);
        lyricView.setMediaPlayer(mediaPlayer);

        // With no maximum section, both navigation buttons are hidden. Next would otherwise parse
        // maxSection as a number.
        if (maxSection.equals("")) {
            prevView.setVisibility(View.INVISIBLE);
            nextView.setVisibility(View.INVISIBLE);
        }
        // 绑定事件
        prevView.setOnClickListener(this);
        nextView.setOnClickListener(this);

        // The top padding is the status bar height plus 15 pixels, so the content starts below the
        // status bar.
        mainLayout.setPadding(0, (int) ScreenUtil.getStatusBarHeight(this) + 15, 0, 0);

        // Called last because initPlayer uses every view found above.
        initPlayer();
    }


    /**
     * Runs on every section change. It sets the title to the current section, installs the action
     * bar again and asks for that section's lyrics. The callback hands the returned text to
     * lyricView.setLyric.
     */
    private void loadLyrics() {
        Logger.log(TAG, "initMusicLrc is exec");
        toolbar.setTitle("Section " + section);

        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LyricLoader.load(this, videoNamePinyin, section, new HttpUtils.Callback() {
            @Override
            public void onResponse(String data) {
                Logger.log(TAG, "handleData: data is " + data);
                lyricView.setLyric(data);
            }
        });
    }

    private void preparePlayer() {
        loadingBar.setVisibility(View.VISIBLE);
        // Returns the reused player to its idle state so that a new data source can be set for the
        // next section.
        mediaPlayer.reset();
        // 获取播放地址
        String url = PlayerConfig.getAudioUrl(videoNamePinyin, section);

        // 用repeater模式来动态显示播放进度
        progressUpdater = new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // Rescheduling comes before the checks. A paused player or a zero duration only
                // skips this tick and does not stop polling.
                handler.postDelayed(this, 100);//延迟100ms，再执行
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {

                    // Guards the divisions by the duration below.
                    if (mediaPlayer.getDuration() == 0) {
                        Logger.log(TAG, "mediaPlayer.getDuration() is 0");
                        return;
                    }
                    Logger.log(TAG, "mediaPlayer.getDuration() is " + mediaPlayer.getDuration());
                    Logger.log(TAG, "mediaPlayer.getCurrentPosition() is " + mediaPlayer.getCurrentPosition());
                    // The position modulo duration, scaled to 0–99. With position 30000 and
                    // duration 120000 this gives 30000 * 100 / 120000 = 25.
                    int progress = mediaPlayer.getCurrentPosition() % mediaPlayer.getDuration() * 100 / mediaPlayer.getDuration();
                    // 更新进度条
                    progressSeekBar.setProgress(progress);
                    int duration = mediaPlayer.getDuration();
                    int current = mediaPlayer.getCurrentPosition() % mediaPlayer.getDuration();
                    // 更新解析后的歌词对象
                    lyricView.setProgress(current, duration);
                    currentTimeView.setText(TimeFormatter.format(current));
                    durationView.setText(TimeFormatter.format(duration));
                }
            }
        };
        // 定义进度条拖动监听
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Maps the bar's 0–100 value back to milliseconds. A value of 25 with a duration of
            // 120000 seeks to 25 * 120000 / 100 = 30000.
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                int playPos = progress * mediaPlayer.getDuration() / 100;
                mediaPlayer.seekTo(playPos);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // 为了避免捕获不到prepared时发出的事件，现在这里注册，保证万无一失
            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingBar.setVisibility(View.GONE);
                // Playback starts by itself once preparation finishes, which is why initPlayer
                // shows the pause icon up front.
                mp.start();
                handler.post(progressUpdater);
                // Looping replays the same section, and the modulo in the updater keeps the shown
                // time under the duration.
                mp.setLooping(true);
                // The stored speed is applied after start, so every newly prepared section plays
                // at the last chosen speed.
                PlayerConfig.applySpeed(MediaMusicPlayActivity.this, mp);// 加载进播放器设置中
            }
        });
        // 异步的方式装载媒体资源
        try {
            // Audio is played through the caching proxy's URL rather than the direct address. A
            // failure here hides the loading bar and tells the user.
            mediaPlayer.setDataSource(proxyServer.getProxyUrl(url));
            // Returns at once, and the work continues in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            loadingBar.setVisibility(View.GONE);
            Toast.makeText(this, "网络异常", Toast.LENGTH_SHORT).show();
        }
    }


    private void initPlayer() {
        musicLayout.setVisibility(View.VISIBLE);
        mainLayout.setBackgroundResource(R.drawable.bg_gradient_music_play);
        changeMediaView.setImageResource(R.drawable.video);

        // The thumb is swapped before the listeners are bound. The speed icon is chosen from the
        // stored speed.
        updateSeekBarThumb();
        updateSpeedIcon();


        playView.setImageResource(R.drawable.play_rdi_btn_pause);
        // 绑定控件
        speedView.setOnClickListener(this);
        playView.setOnClickListener(this);
        prevView.setOnClickListener(this);
        nextView.setOnClickListener(this);
        likeView.setOnClickListener(this);

        // The same three steps, in the same order, are repeated by the previous and next handlers.
        loadLyrics();
        preparePlayer();
        updateLikeState();
    }

    /*更新用户喜爱状态*/
    private void updateLikeState() {
        // Reads the locally stored like flag for this title and section. The icon reflects that
        // flag, not a server answer.
        if (HttpUtils.getLikeState(this, videoNamePinyin, section, false)) {
            likeView.setImageResource(R.mipmap.heart_select);
        } else {
            likeView.setImageResource(R.mipmap.heart);
        }
    }

    private void showSpeedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View myView = View.inflate(this, R.layout.layout_dialog, null);
        builder.setView(myView);
        AlertDialog dialog = builder.create();
        dialog.show();
        TextView speed04View = (TextView) myView.findViewById(R.id.tv_speed_04);
        bindSpeedOption(speed04View, R.mipmap.videospeed_04, 0.4f, dialog);

        TextView speed06View = (TextView) myView.findViewById(R.id.tv_speed_06);
        bindSpeedOption(speed06View, R.mipmap.videospeed_06, 0.6f, dialog);

        TextView speed08View = (TextView) myView.findViewById(R.id.tv_speed_08);
        bindSpeedOption(speed08View, R.mipmap.videospeed_08, 0.8f, dialog);

        TextView speed10View = (TextView) myView.findViewById(R.id.tv_speed_10);
        bindSpeedOption(speed10View, R.mipmap.videospeed_10, 1.0f, dialog);

        TextView speed12View = (TextView) myView.findViewById(R.id.tv_speed_12);
        bindSpeedOption(speed12View, R.mipmap.videospeed_12, 1.2f, dialog);

        TextView speed14View = (TextView) myView.findViewById(R.id.tv_speed_14);
        bindSpeedOption(speed14View, R.mipmap.videospeed_14, 1.4f, dialog);

        TextView speed16View = (TextView) myView.findViewById(R.id.tv_speed_16);
        bindSpeedOption(speed16View, R.mipmap.videospeed_16, 1.6f, dialog);

        TextView speed18View = (TextView) myView.findViewById(R.id.tv_speed_18);
        bindSpeedOption(speed18View, R.mipmap.videospeed_18, 1.8f, dialog);

        TextView speed20View = (TextView) myView.findViewById(R.id.tv_speed_20);
        bindSpeedOption(speed20View, R.mipmap.videospeed_20, 2.0f, dialog);

        // The dialog is sized after show(), to half the display width and as tall as its content.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        int width = defaultDisplay.getWidth();
        dialog.getWindow().setLayout((int) (width * 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Uses the same rule as canPlaySection past section 11: a nonzero state refuses, and a zero
     * state defers to the dialog's answer.
     */
    private boolean checkSpeedVip() {
        if (Md5Utils.getVipState(this) != 0) {
            return false;
        } else {
            int index = Md5Utils.showVipDialog(this, "成为VIP，用变速功能", "想用");
            if (index == 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    // 更新速度标签
    private void updateSpeedIcon() {
        if (speedView == null) {
            return;
        }
        // Compares floats exactly against the speeds table. If nothing matches, the icon stays as
        // it was.
        for (int i = 0; i < PlayerConfig.speeds.length; i++) {
            if (PlayerConfig.speed == PlayerConfig.speeds[i]) {
                speedView.setImageResource(PlayerConfig.speedIcons[i]);
            }
        }
    }

    /**
     * Scales to exactly width by height pixels whatever the source's aspect ratio. When the bitmap
     * carries no density, the display metrics are used so the drawable is not rescaled again.
     */
    public BitmapDrawable loadScaledDrawable(Activity activity, int resId,
                                             int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        if (drawable.getBitmap().getDensity() == Bitmap.DENSITY_NONE) {
            drawable.setTargetDensity(activity.getResources().getDisplayMetrics());
        }
        return drawable;
    }

    public void updateSeekBarThumb() {
        // A square 60×60 pixel thumb for the progress bar.
        BitmapDrawable thumb = loadScaledDrawable(MediaMusicPlayActivity.this, R.drawable.play_plybar_btn, 60, 60);
        progressSeekBar.setThumb(thumb);
    }

    @Override
    public void onClick(View view) {
        int currentSection;
        String tips;
        switch (view.getId()) {
            // The icon and local flag change first, then a DELETE or PUT request goes out. The
            // screen does not wait for the server.
            case R.id.img_music_like:
                if (HttpUtils.getLikeState(this, videoNamePinyin, section, false)) {
                    likeView.setImageResource(R.mipmap.heart);
                    HttpUtils.setLikeState(this, videoNamePinyin, section, false);
                    //向服务器发送取消请求
                    HttpUtils.sendLike(this, PlayerConfig.getLikeUrl(), HttpMethod.DELETE, videoNamePinyin, section);
                } else {
                    likeView.setImageResource(R.mipmap.heart_select);
                    HttpUtils.setLikeState(this, videoNamePinyin, section, true);
                    //向服务器发送添加请求
                    HttpUtils.sendLike(this, PlayerConfig.getLikeUrl(), HttpMethod.PUT, videoNamePinyin, section);
                }
                break;
            case R.id.img_audio_speed:
                // 记录速度点击的次数
                int speedClickedTime = HttpUtils.getSpeedClickCount(this);
                // 一开始不是会员，但是要记录点击次数，超过免费次数后提示开通会员
                if (speedClickedTime <= PlayerConfig.freeSpeedCount) {
                    showSpeedDialog();
                    HttpUtils.setSpeedClickCount(this, speedClickedTime + 1);
                } else {
                    if (!checkSpeedVip()) {
                        return;
                    } else {
                        showSpeedDialog();
                    }
                }
                break;
            case R.id.player_iv_play:
                // A player that is not playing is started whatever its state, and the icon then
                // shows pause.
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playView.setImageResource(R.drawable.play_rdi_btn_play);
                } else {
                    mediaPlayer.start();
                    playView.setImageResource(R.drawable.play_rdi_btn_pause);
                }
                break;
            case R.id.player_iv_pre:
                currentSection = Integer.parseInt(section);

                // Section "1" or lower only shows a toast and leaves the player as it is.
                if (currentSection <= 1) {
                    tips = "已经是第1段！";
                    Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
                    return;
                } else {

                    if (!canPlaySection(currentSection - 1 - 1)) {
                        return;
                    } else {
                        // The section string changes before saving and reloading, because
                        // loadLyrics and preparePlayer both read the field. Moving from "3" saves
                        // "2" and index 1.
                        section = String.valueOf(currentSection - 1);
                        HttpUtils.saveSection(MediaMusicPlayActivity.this, videoName, videoNamePinyin, section);
                        HttpUtils.saveSectionIndex(MediaMusicPlayActivity.this, videoName, currentSection - 1 - 1);
                        loadLyrics();
                        preparePlayer();
                        updateLikeState();
                    }
                }
                break;
            case R.id.player_iv_next:
                // 根据段号判断是否可以向前或者向后段
                currentSection = Integer.parseInt(section);
                // With maxSection "20", section "20" stops here with a toast. Section "19" moves
                // to "20" and saves index 19.
                if (currentSection + 1 > Integer.parseInt(maxSection)) {
                    tips = "已经是最后一段！";
                    Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (!canPlaySection(currentSection + 1 - 1)) {
                        return;
                    } else {
                        section = String.valueOf(currentSection + 1);
                        HttpUtils.saveSection(MediaMusicPlayActivity.this, videoName, videoNamePinyin, section);
                        HttpUtils.saveSectionIndex(MediaMusicPlayActivity.this, videoName, currentSection + 1 - 1);
                        loadLyrics();
                        preparePlayer();
                        updateLikeState();
                    }
                }
                break;
            case R.id.img_change_media: // 切换音视频模式
                // Hands the same five extras to PlayActivity and finishes this one, so the two
                // modes do not stack.
                PlayerConfig.fromAudioMode = true;
                Intent intent = new Intent(this, PlayActivity.class);
                intent.putExtra("section", section);
                intent.putExtra("videoName", videoName);
                intent.putExtra("videoNamePinyin", videoNamePinyin);
                intent.putExtra("engName", engName);
                intent.putExtra("maxSection", maxSection);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 接收主界面传来的数据
        Intent intent = getIntent();
        // All extras are read before setContentView and initViews, because initViews reads
        // maxSection and the later steps read section and videoNamePinyin.
        videoName = intent.getStringExtra("videoName");
        section = intent.getStringExtra("section");
        videoNamePinyin = intent.getStringExtra("videoNamePinyin");
        engName = intent.getStringExtra("engName");
        maxSection = intent.getStringExtra("maxSection");
        // 获取缓存代理服务器
        proxyServer = MainApplication.getProxyServer(this);
        setContentView(R.layout.activity_media_music_play);
        // Toolbar first, then the views. initViews goes on to start lyrics, playback and the like
        // state.
        initToolbar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-rescheduling progress updaters, which would otherwise keep this activity.
        handler.removeCallbacksAndMessages(null);
        // Once released, the player cannot be reused. The field is set to null, which the updater
        // and play handler check for.
        mediaPlayer.release();
        mediaPlayer = null;
    }


}
