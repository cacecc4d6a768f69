/*
 * Serves the two pages of one section. WatchFragment registers MediaUpdateReceiver for commands
 * and CaptionUpdateReceiver for status, sends command 0 with the section's video URL, and then
 * broadcasts the play position every 500 ms so the caption follows. SentenceFragment loads the
 * same caption text, lists its lines, and on a click broadcasts command 8 with the line's start
 * time in milliseconds. Both build the URL with PlayerConfig.buildVideoUrl from the pinyin name
 * and section, and both fragments must share one activity for the broadcasts to meet.
 */
package com.obnelor.learnenglish.adapter;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.utils.LyricLoader;
import com.obnelor.learnenglish.videoplayer.CaptionUpdateReceiver;
import com.obnelor.learnenglish.videoplayer.LyricParser;
import com.obnelor.learnenglish.videoplayer.LyricView;
import com.obnelor.learnenglish.videoplayer.MediaUpdateReceiver;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import java.util.ArrayList;

/**
 * The two pages of one video section: page 0 plays the video with its caption, page 1 lists the
 * caption lines and starts the video at the line clicked. Both pages talk to the player through
 * broadcasts: commands go out as ACTION_COMMAND (to MediaUpdateReceiver), status as "ACTION_STATUS".
 */
public class SectionPagerAdapter extends FragmentPagerAdapter {

    /** Action of the command broadcasts that the watch page's MediaUpdateReceiver executes. */
    public static final String ACTION_COMMAND = "ACTION_COMMAND";

    /**
     * Page titles; their count is the page count.
     */
    private ArrayList<String> titles;
    private String section;
    private String videoNamePinyin;

    public SectionPagerAdapter(FragmentManager fm, ArrayList<String> titles, String videoName, String section,
                               String videoNamePinyin, String engName, String maxSection) {
        super(fm);
        this.titles = titles;
        this.section = section;
        this.videoNamePinyin = videoNamePinyin;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gives a SentenceFragment, so titles longer than two add more
        // caption pages.
        Fragment fragment = position == 0 ? new WatchFragment() : new SentenceFragment();
        Bundle args = new Bundle();
        args.putString("videoNamePinyin", videoNamePinyin);
        args.putString("section", section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    /**
     * Plays the section's video and shows its caption in step with it.
     */
    public static class WatchFragment extends Fragment {

        /**
         * Created in onCreateView; progressTask reads it, so the task must not run before the view
         * exists.
         */
        private VideoView videoView;
        private MediaUpdateReceiver mediaReceiver;
        private CaptionUpdateReceiver captionReceiver;
        /**
         * Handler on the thread that creates the fragment, so progressTask runs on the main thread
         * next to the VideoView.
         */
        private Handler handler = new Handler();

        // Reports the playing position every 500 ms so the caption follows the video.
        private Runnable progressTask = new Runnable() {
            @Override
            public void run() {
                // Status 7 is sent only while playing; the task still reschedules itself when
                // paused, so the caption resumes with playback.
                if (videoView.isPlaying()) {
                    Intent intent = new Intent("ACTION_STATUS");
                    intent.putExtra("status", 7);
                    intent.putExtra("current", videoView.getCurrentPosition());
                    intent.putExtra("duration", videoView.getDuration());
                    getActivity().sendBroadcast(intent);
                }
                // Reposts itself indefinitely; only removeCallbacks in onDestroyView stops it.
                handler.postDelayed(this, 500);
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_watch, container, false);
            videoView = (VideoView) view.findViewById(R.id.video_view);
            final LyricView lyricView = (LyricView) view.findViewById(R.id.lyric_view);
            String pinyin = getArguments().getString("videoNamePinyin");
            String section = getArguments().getString("section");

            // Both receivers are registered on the activity and must be unregistered in
            // onDestroyView, which pairs with this method.
            mediaReceiver = new MediaUpdateReceiver(getActivity(), videoView);
            getActivity().registerReceiver(mediaReceiver, new IntentFilter(ACTION_COMMAND));
            captionReceiver = new CaptionUpdateReceiver(lyricView);
            getActivity().registerReceiver(captionReceiver, new IntentFilter("ACTION_STATUS"));

            // The caption text is loaded on its own; until it arrives, status broadcasts reach a
            // LyricView that holds nothing.
            LyricLoader.load(getActivity(), pinyin, section, new HttpUtils.Callback() {
                @Override
                public void onResponse(String response) {
                    lyricView.setLyric(response);
                }
            });

            // Sent only after both receivers are registered, so MediaUpdateReceiver is already
            // listening for this first command.
            Intent play = new Intent(ACTION_COMMAND);
            play.putExtra("cmd", 0);
            play.putExtra("path", PlayerConfig.buildVideoUrl(pinyin, section));
            getActivity().sendBroadcast(play);
            // Starts the status polling at once; the first run usually finds the video not yet
            // playing and only reschedules.
            handler.post(progressTask);
            return view;
        }

        @Override
        public void onDestroyView() {
            // Callbacks are removed first so no status broadcast is sent for a view that is going
            // away.
            handler.removeCallbacks(progressTask);
            getActivity().unregisterReceiver(mediaReceiver);
            getActivity().unregisterReceiver(captionReceiver);
            super.onDestroyView();
        }
    }

    /**
     * The caption lines of the section; a click plays the video from that line.
     */
    public static class SentenceFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_sentence, container, false);
            String pinyin = getArguments().getString("videoNamePinyin");
            String section = getArguments().getString("section");
            final String videoUrl = PlayerConfig.buildVideoUrl(pinyin, section);
            // Parsed lines share indices with the adapter's rows; both are filled together once
            // the captions load, and until then the list is empty and no click can occur.
            final ArrayList<String[]> lines = new ArrayList<>();
            final ArrayAdapter<String> adapter =
                    new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());

            ListView listView = (ListView) view.findViewById(R.id.lv_sentence);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Each parsed line holds minutes, seconds and text, in that order.
                    String[] line = lines.get(position);
                    Intent intent = new Intent(ACTION_COMMAND);
                    intent.putExtra("cmd", 8);
                    // At least 1 ms: the receiver ignores a zero position (a first line within the first second).
                    intent.putExtra("current", Math.max(1, (Integer.parseInt(line[0]) * 60 + Integer.parseInt(line[1])) * 1000));
                    intent.putExtra("path", videoUrl);
                    intent.putExtra("flag", false);
                    getActivity().sendBroadcast(intent);
                }
            });

            LyricLoader.load(getActivity(), pinyin, section, new HttpUtils.Callback() {
                @Override
                public void onResponse(String response) {
                    ArrayList<String[]> parsed = LyricParser.parse(response);
                    // A null parse leaves the list as it was.
                    if (parsed == null) return;
                    // Both lists are cleared first, so a repeated load replaces the rows instead
                    // of appending them twice.
                    lines.clear();
                    lines.addAll(parsed);
                    adapter.clear();
                    for (String[] line : parsed) {
                        adapter.add(line[2]);
                    }
                }
            });
            return view;
        }
    }
}
