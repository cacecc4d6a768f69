/*
 * Lists the saved viewing history and reopens a chosen entry in a player at its recorded section.
 * loadRecords turns the map from HttpUtils.getViewHistory into ViewBean rows; each key is a
 * millisecond timestamp string and each value is "pinyin_name_section". The list shows the records
 * in reverse order: both HistoryAdapter and onItemClick map position p to index lastIndex - p. A
 * click looks up the entry in PlayerConfig.videos by pinyin name to get its English name and
 * highest section, then starts PlayActivity or MediaMusicPlayActivity depending on
 * PlayerConfig.useVideoPlayer.
 */
package com.obnelor.learnenglish.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelor.learnenglish.Bean.ViewBean;
import com.obnelor.learnenglish.Bean.XinWen_toutiao;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.ScreenUtil;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class ViewHistoryActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private String TAG = "ViewHistoryActivity";
    private ListView listView;

    private Toolbar toolbar;
    private LinearLayout contentLayout;
    private ArrayList<ViewBean> records;
    private HistoryAdapter adapter;

    /**
     * Replaces the records field with a fresh list and also returns that same list.
     */
    public ArrayList<ViewBean> loadRecords() {
        records = new ArrayList<ViewBean>();
        Map<String, String> recordsMap = new HttpUtils().getViewHistory(this);
        // A null or empty history yields an empty list, and the screen shows no rows.
        if (recordsMap == null || recordsMap.size() == 0)
            return records;
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // Record order is the map's key iteration order, which the list then displays reversed.
        Iterator<String> iterator = recordsMap.keySet().iterator();
        while (iterator.hasNext()) {
            String time = iterator.next();
            // The key is parsed as epoch milliseconds and formatted as "yyyy-MM-dd HH:mm" in the
            // default time zone. A non-numeric key throws NumberFormatException.
            String timestr = sd.format(new Date(Long.parseLong(time)));
            String str = recordsMap.get(time);
            // A value "p_n_3" gives pinyin "p", name "n" and section "3". A value with fewer than
            // three parts throws, and an extra underscore inside the pinyin shifts the later
            // fields.
            String[] strings = str.split("_");
            String videoNamePinyin = strings[0];
            String videoName = strings[1];
            String section = strings[2];
            records.add(new ViewBean(timestr, videoName, videoNamePinyin, section));
        }
        return records;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_history);

        contentLayout = (LinearLayout) findViewById(R.id.ll_main);
        contentLayout.setPadding(0, (int) ScreenUtil.getStatusBarHeight(this) + 15, 0, 0);

        listView = (ListView) findViewById(R.id.listView);
        toolbar = (Toolbar) findViewById(R.id.tl_head);
        toolbar.setTitle("学习记录");
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        records = loadRecords();
        // Must come after loadRecords, because the adapter's constructor captures records.size() -
        // 1.
        adapter = new HistoryAdapter();

        listView.setDivider(null);
        listView.setDividerHeight(20);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        PlayerConfig.init(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same reverse mapping as the adapter. With 3 records, position 0 reads index 2 and
        // position 2 reads index 0.
        int lastIndex = records.size() - 1;
        String videoNamePinyin = records.get(lastIndex - position).getVideoNamePinyin();
        String section = records.get(lastIndex - position).getSection();
        String videoName = records.get(lastIndex - position).getVideoName();
        String videoEngName = "";
        String maxSection = "";
        // With no video catalog loaded, the click is ignored.
        if (PlayerConfig.videos == null || PlayerConfig.videos.length == 0)
            return;
        // The loop does not stop at the first match, so if several entries share the pinyin name,
        // the last one wins.
        for (XinWen_toutiao.VideoInfo info : PlayerConfig.videos) {
            if (info.getPinyinname().equals(videoNamePinyin)) {
                videoEngName = info.getEngname();
                maxSection = info.getSection();
            }
        }
        // A history entry whose video is not in the catalog cannot be opened, so the click does
        // nothing.
        if (videoEngName.equals("") || maxSection.equals("")) {
            return;
        }
        Intent intent;
        if (PlayerConfig.useVideoPlayer)
            intent = new Intent(this, PlayActivity.class);
        else
            intent = new Intent(this, MediaMusicPlayActivity.class);

        // section is the recorded section and maxSection comes from the catalog; both are passed
        // as strings.
        intent.putExtra("section", section);
        intent.putExtra("videoName", videoName);
        intent.putExtra("videoNamePinyin", videoNamePinyin);
        intent.putExtra("engName", videoEngName);
        intent.putExtra("maxSection", maxSection);
        startActivity(intent);
        // 添加动画
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
    }

    class HistoryAdapter extends BaseAdapter {
        /**
         * Fixed when the adapter is built; it matches records only while the list keeps that size.
         */
        int lastIndex;

        public HistoryAdapter() {
            lastIndex = records.size() - 1;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(lastIndex - position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the record's real index in records, not the row position.
            return lastIndex - position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when there is no recycled view to reuse.
            if (convertView == null) {
                convertView = View.inflate(ViewHistoryActivity.this, R.layout.view_item, null);
            }
            TextView timeText = (TextView) convertView.findViewById(R.id.tv_time);
            TextView videoNameText = (TextView) convertView.findViewById(R.id.tv_video);

            timeText.setText(records.get(lastIndex - position).getTime());
            // Row text is the name, two spaces, then "Section " and the number, for example "n
            // Section 3".
            StringBuffer buffer = new StringBuffer(records.get(lastIndex - position).getVideoName());
            buffer.append("  ");
            buffer.append("Section ").append(records.get(lastIndex - position).getSection());
            videoNameText.setText(buffer.toString());
            return convertView;
        }
    }


}
