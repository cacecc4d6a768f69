/*
 * Shows the video catalog and a search row. Each time the view is created, the catalog is fetched,
 * parsed into PlayerConfig.videos, and the list is refreshed; VideoAdapter reads that shared
 * static array directly, so the list, the click handler and SearchDemo all see the same entries. A
 * tapped video opens ToolbarActivity with its fields as extras.
 */
package com.obnelor.learnenglish.d;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnelor.learnenglish.Bean.XinWen_toutiao;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.activitys.SearchDemo;
import com.obnelor.learnenglish.activitys.ToolbarActivity;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

/**
 * Home tab: the video catalog from the server (kept in PlayerConfig.videos for the search) and a
 * search row.
 */
public class HomeFragment extends Fragment {

    /**
     * Kept as a field so the request callback can refresh the list once the catalog arrives.
     */
    private VideoAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.tv_home_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchDemo.class));
            }
        });

        adapter = new VideoAdapter();
        ListView listView = (ListView) view.findViewById(R.id.lv_home_videos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Rows index PlayerConfig.videos directly; the array is replaced only in the
                // response callback, followed at once by notifyDataSetChanged, so positions match
                // what is drawn.
                XinWen_toutiao.VideoInfo video = PlayerConfig.videos[position];
                // The same extras SearchDemo sends for a found video.
                Intent intent = new Intent(getActivity(), ToolbarActivity.class);
                intent.putExtra("videoName", video.getName());
                intent.putExtra("videoSection", video.getSection());
                intent.putExtra("videoNamePinyin", video.getPinyinname());
                intent.putExtra("engName", video.getEngname());
                intent.putExtra("videoDesc", video.getIntroduction());
                startActivity(intent);
            }
        });

        // Requested again every time the view is created; each reply replaces the whole shared
        // array.
        new HttpUtils().request(getActivity(), PlayerConfig.getVideosUrl(), new HttpUtils.Callback() {
            @Override
            public void onResponse(String response) {
                // The reply must be a JSON array of catalog entries.
                PlayerConfig.videos = new Gson().fromJson(response, XinWen_toutiao.VideoInfo[].class);
                adapter.notifyDataSetChanged();
            }
        }, false);
        return view;
    }

    class VideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Before the first reply the array is null and the list shows nothing.
            return PlayerConfig.videos == null ? 0 : PlayerConfig.videos.length;
        }

        @Override
        public Object getItem(int position) {
            return PlayerConfig.videos[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            // Chinese name on the first line, English name on the second.
            XinWen_toutiao.VideoInfo video = PlayerConfig.videos[position];
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(video.getName());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(video.getEngname());
            return convertView;
        }
    }
}
