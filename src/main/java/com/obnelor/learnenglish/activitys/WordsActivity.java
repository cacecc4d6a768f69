/*
 * Shows the word list for one grade and day. It builds the URL with PlayerConfig.getWordsUrl,
 * fetches it through HttpUtils, and parses the reply with Gson as a JSON array of Word. The parsed
 * array is stored in words and the adapter is refreshed. Until a reply arrives, words is null and
 * WordAdapter reports no rows.
 */
package com.obnelor.learnenglish.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelor.learnenglish.Bean.Word;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.ScreenUtil;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;
import com.google.gson.Gson;

public class WordsActivity extends AppCompatActivity {
    private String TAG = "WordsActivity";
    private ListView listView;

    private Toolbar toolbar;
    private LinearLayout contentLayout;
    private Word[] words;
    private WordAdapter adapter;
    private HttpUtils dataLoader;
    private int grade;
    private int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // If the extras are missing, grade defaults to CET-4 and day to 1.
        grade = intent.getIntExtra("grade", PlayerConfig.GRADE_CET4);
        day = intent.getIntExtra("day", 1);
        setContentView(R.layout.activity_view_words);

        contentLayout = (LinearLayout) findViewById(R.id.ll_main);
        contentLayout.setPadding(0, (int) ScreenUtil.getStatusBarHeight(this) + 15, 0, 0);

        listView = (ListView) findViewById(R.id.listView);
        toolbar = (Toolbar) findViewById(R.id.tl_head);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        PlayerConfig.init(this);
        adapter = new WordAdapter();

        listView.setDivider(null);
        listView.setDividerHeight(20);
        // The adapter is attached before any data exists, so the list starts empty and fills when
        // the callback calls notifyDataSetChanged.
        listView.setAdapter(adapter);
        dataLoader = new HttpUtils();
        String url = PlayerConfig.getWordsUrl(grade, day);
        dataLoader.request(this, url, new HttpUtils.Callback() {
            @Override
            public void onResponse(String response) {
                // The reply must be a JSON array; each element maps to a Word. A reply of "null"
                // leaves words null, so the list stays empty.
                words = new Gson().fromJson(response, Word[].class);
                adapter.notifyDataSetChanged();
            }
        }, false);
    }


    class WordAdapter extends BaseAdapter {
        public WordAdapter() {
        }

        @Override
        public int getCount() {
            // A null array counts as zero rows, so the list can be drawn before the download
            // finishes.
            return words == null ? 0 : words.length;
        }

        @Override
        public Object getItem(int position) {
            return words == null ? null : words[position];
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(WordsActivity.this, R.layout.view_item_word, null);
            }
            // Returns the blank row if the data has not arrived yet.
            if (words == null)
                return convertView;
            TextView wordText = (TextView) convertView.findViewById(R.id.tv_word);
            TextView meanText = (TextView) convertView.findViewById(R.id.tv_mean);
            wordText.setText(words[position].getWord());
            meanText.setText(words[position].getMean());
            return convertView;
        }
    }

}
