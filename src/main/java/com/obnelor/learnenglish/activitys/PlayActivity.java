/*
 * Hosts a two-tab screen for one video section: a ViewPager filled by SectionPagerAdapter with the
 * video's intent extras, linked to a TabLayout whose tabs use custom title views. onCreate reads
 * the extras, puts the section in a static field, and then runs initToolbar, initTabs and
 * initPager in that order, so the tabs exist before the pager listener selects them. A button
 * switches to MediaMusicPlayActivity with the same extras and closes this screen.
 */
package com.obnelor.learnenglish.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.adapter.SectionPagerAdapter;
import com.obnelor.learnenglish.utils.MenuUtil;
import com.obnelor.learnenglish.utils.ScreenUtil;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import java.util.ArrayList;

public class PlayActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ArrayList<String> titles = new ArrayList<>();
    private SectionPagerAdapter pagerAdapter;
    private RelativeLayout rootLayout;

    private ImageView changeMediaView;

    private String videoName;
    private String videoNamePinyin;
    private String engName;
    private String maxSection;
    /**
     * Public and static, so other classes can read it; each onCreate overwrites it from the
     * intent.
     */
    public static String section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        videoName = intent.getStringExtra("videoName");
        section = intent.getStringExtra("section");
        videoNamePinyin = intent.getStringExtra("videoNamePinyin");
        engName = intent.getStringExtra("engName");
        maxSection = intent.getStringExtra("maxSection");
        setContentView(R.layout.activity_play);

        // Titles are added before initTabs and initPager, which both read this list by index.
        titles.add("看视频");
        titles.add("逐句听");

        // The pager is looked up before initTabs, because the tab listener there wraps it.
        viewPager = (ViewPager) findViewById(R.id.vp_content);

        initToolbar();
        initTabs();
        initPager();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tl_head);
        // PlayerConfig is initialised before the adapter and click handler that read its values.
        PlayerConfig.init(this);
        setSupportActionBar(toolbar);
    }

    private void initTabs() {

        changeMediaView = (ImageView) findViewById(R.id.img_change_media);
        changeMediaView.setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tab_title);
        rootLayout = (RelativeLayout) findViewById(R.id.ll_main);

        rootLayout.setPadding(0, (int) ScreenUtil.getStatusBarHeight(this) + 15,0,0);

//      TabLayout指示器添加TabItem
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.item_toolbar1));
        ((TextView)findViewById(R.id.tv_toolbar1)).setText(titles.get(0));

        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.item_toolbar2));
        ((TextView)findViewById(R.id.tv_toolbar2)).setText(titles.get(1));

//      给TabLayout绑定ViewPager
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    private void initPager() {
        pagerAdapter = new SectionPagerAdapter(
                getSupportFragmentManager(),
                titles, videoName, section, videoNamePinyin, engName, maxSection);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // getTabAt returns null for an index with no tab; the two pages line up with the
                // two tabs added in initTabs.
                tabLayout.getTabAt(position).select();
            }
        });
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Lets MenuUtil adjust the opened menu before the default handling runs.
        MenuUtil.showIcons(featureId, menu);
        return super.onMenuOpened(featureId, menu);
    }

//    给home按钮设置返回上一个Activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes on the home arrow but still passes the item on to the superclass.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_change_media) {
            // Clears resumeOnStart and forwards the current section and video extras, then closes
            // this screen so back does not return here.
            PlayerConfig.resumeOnStart = false;
            Intent intent = new Intent(this, MediaMusicPlayActivity.class);
            intent.putExtra("section",section);
            intent.putExtra("videoName", videoName);
            intent.putExtra("videoNamePinyin",videoNamePinyin);
            intent.putExtra("engName",engName);
            intent.putExtra("maxSection", maxSection);
            startActivity(intent);
            finish();
        }
    }
}
