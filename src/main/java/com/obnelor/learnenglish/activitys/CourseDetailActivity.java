/*
 * Shows the courses for one exam grade as day tabs with swipeable pages. onCreate reads the grade
 * from the launching intent, titles the toolbar, then requests the course list for that grade.
 * Only when the reply arrives does it parse the JSON into CourseInfo entries, add one tab per day
 * up to the highest day found, and attach a CoursePagerAdapter to the ViewPager. Tabs and pages
 * are linked both ways, so tapping a tab moves the pager and swiping selects the tab.
 */
package com.obnelor.learnenglish.activitys;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.obnelor.learnenglish.Bean.CourseInfo;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.adapter.CoursePagerAdapter;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.utils.ScreenUtil;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;
import com.google.gson.Gson;

public class CourseDetailActivity extends AppCompatActivity{

    private LinearLayout rootLayout;
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private CoursePagerAdapter pagerAdapter;

    private String TAG = "CourseDetailActivity";
    /**
     * Stays null until the server reply is parsed; both initTabs and initViewPager read it, so
     * neither may run before then.
     */
    private CourseInfo[] courseInfos;
    private HttpUtils request = new HttpUtils();

    private int grade;

    private void initToolbar(){
        toolbar = (Toolbar) findViewById(R.id.tl_head);
        // A grade that matches none of the five constants, such as a missing extra, leaves the
        // toolbar title unchanged.
        if(grade == PlayerConfig.GRADE_CET4){
            toolbar.setTitle("四级课程");
        }else if(grade == PlayerConfig.GRADE_CET6){
            toolbar.setTitle("六级课程");
        }else if(grade == PlayerConfig.GRADE_KAOYAN){
            toolbar.setTitle("考研课程");
        }else if(grade == PlayerConfig.GRADE_IELTS){
            toolbar.setTitle("雅思课程");
        }else if(grade == PlayerConfig.GRADE_TOEFL){
            toolbar.setTitle("托福课程");
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initTabs(){
        tabLayout = (TabLayout)findViewById(R.id.tab_title);
        //add tabs

        int maxDay = 0;
        // The tab count is the largest day value, not the number of distinct days. Entries for
        // days 1, 2 and 5 yield five tabs, DAY 1 to DAY 5, and an empty array yields none.
        for(CourseInfo courseInfo : courseInfos){
            if(maxDay < courseInfo.getDay()){
                maxDay = courseInfo.getDay();
            }
        }

        for(int i=1; i<=maxDay; i++){
            String tabName = "DAY " + i;
            tabLayout.addTab(tabLayout.newTab().setText(tabName));
        }

        //add viewpager
        viewPager = (ViewPager)findViewById(R.id.vp_content);

        //set viewpager on listen
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

    }

    private void initViewPager(){
        // The adapter receives every entry plus the grade and decides on its own which pages to
        // build from them.
        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager(), courseInfos, grade);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Together with the tab listener added in initTabs, this keeps tab and page
                // selection in step in both directions.
                tabLayout.getTabAt(position).select();
            }
        });
        viewPager.setOffscreenPageLimit(0);           //禁止切换tab时预加载另一个页面
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The grade defaults to 0 when the launching intent carries no "grade" extra.
        grade = getIntent().getIntExtra("grade", 0);

        setContentView(R.layout.activity_course_detail);
        rootLayout = (LinearLayout) findViewById(R.id.ll_main);
        rootLayout.setPadding(0, (int) ScreenUtil.getStatusBarHeight(this)+15, 0, 0);

        PlayerConfig.init(this);
        initToolbar();


        //fetch course information from server
        String url = PlayerConfig.getCourseUrl(grade);
        request.request(this, url, new HttpUtils.Callback() {
            @Override
            public void onResponse(String data) {

                // initTabs must run first because it looks up viewPager, which initViewPager then
                // uses to attach the adapter.
                courseInfos = new Gson().fromJson(data, CourseInfo[].class);

                initTabs();
                initViewPager();
            }
        }, false);
    }

}
