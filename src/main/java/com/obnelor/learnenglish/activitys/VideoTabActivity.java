/*
 * Shows one chosen video section as two tabs backed by a ViewPager. onCreate reads section,
 * videoName and videoNamePinyin from the intent and sets the toolbar title, then builds the tabs,
 * the pager and the caption download in that order. Tab clicks move the pager, page swipes select
 * the tab, and the shown page is kept in the static currentPage. loadCaption stores the caption
 * file locally if it is missing or empty and refreshes the pager adapter once the download
 * answers.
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
import android.widget.TextView;
import android.widget.Toast;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.adapter.SectionPagerAdapter;
import com.obnelor.learnenglish.utils.FileUtil;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.utils.Logger;
import com.obnelor.learnenglish.utils.MenuUtil;
import com.obnelor.learnenglish.utils.NetworkUtil;
import com.obnelor.learnenglish.utils.UrlUtil;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import java.io.File;
import java.util.ArrayList;

/**
 * 选择了一个视频后，对视频进行看视频、逐句练习
 */
public class VideoTabActivity extends AppCompatActivity {
    private String tag = "VideoTabActivity";
    private String section;
    private String videoName;
    private String videoNamePinyin;
    private String title;
    /**
     * Static, so all instances share it. It is updated only when a page is selected and is not
     * reset in onCreate.
     */
    public static int currentPage;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SectionPagerAdapter adapter;
    /**
     * Index 0 and 1 label the two tabs in initTabs, and the same list is handed to
     * SectionPagerAdapter, so it must be filled before either init method runs.
     */
    private ArrayList<String> titles = new ArrayList<>();

    private void initTabs() {
        tabLayout = (TabLayout) findViewById(R.id.tab_title);
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.item_toolbar1));
        // addTab has already placed the custom view in the tab strip, which is why the
        // activity-wide lookup finds its TextView.
        TextView tvSub1 = (TextView) findViewById(R.id.tv_toolbar1);
        tvSub1.setText(titles.get(0));

        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.item_toolbar2));
        TextView tvSub2 = (TextView) findViewById(R.id.tv_toolbar2);
        tvSub2.setText(titles.get(1));
        // Covers tab to page; the reverse direction, page to tab, is handled by the listener in
        // initViewPager.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    private void initViewPager() {
        adapter = new SectionPagerAdapter(
                getSupportFragmentManager(),
                titles, videoName, section, videoNamePinyin, "", "");
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage and the highlighted tab in step when the user swipes.
                currentPage=position;
                tabLayout.getTabAt(position).select();
            }
        });
    }
    public void loadCaption(){
        String newUrl = PlayerConfig.getCaptionUrl(videoNamePinyin,section);
        // The local name is derived from the caption URL through UrlUtil.toFileName, inside the
        // "Caption" folder.
        String filePath = FileUtil.getFilePath(VideoTabActivity.this, "Caption", UrlUtil.toFileName(newUrl),"");

        File file = new File(filePath);
        // A non-empty file is reused with no request. A zero-length file counts as missing and is
        // deleted so that the download writes it afresh.
        if (file.exists() && file.length() != 0) {
            return;
        }
        file.delete();
        if (NetworkUtil.isAvailable(VideoTabActivity.this)) {
            new HttpUtils().download(filePath, newUrl, new HttpUtils.Callback() {
                @Override
                public void onResponse(String data) {
                    Logger.log(tag, "initLrc: callback func is exec, data is " + data);
                    // Refreshing the adapter lets the pages pick up the caption that has just been
                    // downloaded.
                    adapter.notifyDataSetChanged();
                }
            });
        }
        else{
            // Without a network only a toast is shown; nothing retries later.
            Logger.log(tag,"initLrc: network is abnormal");
            Toast.makeText(VideoTabActivity.this,"网络异常",Toast.LENGTH_LONG).show();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        section = intent.getStringExtra("section");
        videoName= intent.getStringExtra("videoName");
        videoNamePinyin=intent.getStringExtra("videoNamePinyin");
        setContentView(R.layout.activity_video_tab);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tl_head);
        // For example, videoName "Lesson" and section "2" give the title "Lesson Section2", with
        // no space before the number.
        title = videoName + " Section" + section;
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        titles.add("看视频");
        titles.add("逐句练习");
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        initTabs();
        initViewPager();
        // Runs last because the download callback uses adapter, which initViewPager creates.
        loadCaption();
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // 强制显示菜单图标
        MenuUtil.showIcons(featureId, menu);
        return super.onMenuOpened(featureId, menu);
    }

    // 使toolbar的返回键才能生效
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button finishes the activity; the item is still passed on to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
