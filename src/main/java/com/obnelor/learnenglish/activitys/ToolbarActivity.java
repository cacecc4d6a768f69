/*
 * Shows the sections of one video as a grid, with its description and a toolbar title. The video's
 * name, section count, pinyin name, English name and description come from the launching intent's
 * extras. setupGrid makes one item per section, "0" up to count minus one, and hands them with the
 * names to GridAdapter, which also receives item clicks. Each time the screen resumes, the grid is
 * redrawn.
 */
package com.obnelor.learnenglish.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.adapter.GridAdapter;
import com.obnelor.learnenglish.utils.ScreenUtil;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import java.util.ArrayList;

public class ToolbarActivity extends AppCompatActivity {
    String engName;
    String videoDesc;
    String videoName;
    String videoNamePinyin;
    String videoSection;
    private LinearLayout mainLayout;
    private GridAdapter gridAdapter;
    private GridView gridView;
    private TextView descText;
    ArrayList<String> items = new ArrayList<>();

    private void setupGrid() {
        // videoSection must be a decimal string; "5" gives items "0" to "4". A missing or
        // non-numeric extra makes parseInt throw, and "0" gives an empty grid.
        int section = Integer.parseInt(this.videoSection);
        for (int i = 0; i < section; i++) {
            this.items.add(String.valueOf(i));
        }
        this.gridAdapter = new GridAdapter(this, this.items, this.videoName, this.videoNamePinyin, this.engName);
        this.gridView = ((GridView) findViewById(R.id.gv_planet));
        this.gridView.setAdapter(this.gridAdapter);
        // The same adapter object supplies the cells and handles taps on them.
        this.gridView.setOnItemClickListener(this.gridAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.videoName = intent.getStringExtra("videoName");
        this.videoSection = intent.getStringExtra("videoSection");
        this.videoNamePinyin = intent.getStringExtra("videoNamePinyin");
        this.engName = intent.getStringExtra("engName");
        this.videoDesc = intent.getStringExtra("videoDesc");
        setContentView(R.layout.activity_toolbar);
        this.mainLayout = ((LinearLayout) findViewById(R.id.ll_main));
        this.descText = ((TextView) findViewById(R.id.tv_desc));
        // Top padding is the height ScreenUtil reports for the status bar, cut to int, plus 15,
        // keeping the content below the bar.
        this.mainLayout.setPadding(0, (int) ScreenUtil.getStatusBarHeight(this) + 15, 0, 0);
        this.descText.setText(this.videoDesc);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tl_head);
        // For engName "Lesson" and videoName "课程" the title reads "Lesson(课程)".
        toolbar.setTitle(this.engName + "(" + this.videoName + ")");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolbarActivity.this.finish();
            }
        });
        // Must run after setContentView, because it looks up the grid view in that layout.
        setupGrid();
        PlayerConfig.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the grid each time the screen shows again, so the mark moves to the last
        // section reached.
        if (this.gridAdapter != null) {
            this.gridAdapter.notifyDataSetChanged();
        }
    }
}
