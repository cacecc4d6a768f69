/*
 * Pages a grade's courses by day. The constructor scans the courses once for the highest day,
 * which sets the page count; each page's fragment is built on demand from just the courses of its
 * day, passed with the grade and day through the fragment's arguments. A course row opens the
 * player through GridAdapter.openSection, and the words row opens WordsActivity for that grade and
 * day.
 */
package com.obnelor.learnenglish.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obnelor.learnenglish.Bean.CourseInfo;
import com.obnelor.learnenglish.Bean.DayCourseInfos;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.activitys.WordsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per course day, DAY 1 up to the highest day in the courses. Each page lists that
 * day's courses and opens the day's word list.
 */
public class CoursePagerAdapter extends FragmentPagerAdapter {

    private CourseInfo[] courseInfos;
    private int grade;
    /**
     * Highest day number found, or 0 for an empty array, which gives no pages at all.
     */
    private int maxDay;

    public CoursePagerAdapter(FragmentManager fm, CourseInfo[] courseInfos, int grade) {
        super(fm);
        this.courseInfos = courseInfos;
        this.grade = grade;
        // Days are not checked for gaps: courses on days 1 and 3 give three pages, and DAY 2 lists
        // nothing.
        for (CourseInfo courseInfo : courseInfos) {
            if (maxDay < courseInfo.getDay()) {
                maxDay = courseInfo.getDay();
            }
        }
    }

    @Override
    public int getCount() {
        return maxDay;
    }

    @Override
    public Fragment getItem(int position) {
        // Page positions are zero-based and days one-based: position 0 is DAY 1.
        int day = position + 1;
        // Rescans all courses for each page; the list keeps the array's order, which the row
        // positions below rely on.
        ArrayList<CourseInfo> dayCourses = new ArrayList<>();
        for (CourseInfo courseInfo : courseInfos) {
            if (courseInfo.getDay() == day) {
                dayCourses.add(courseInfo);
            }
        }
        DayCourseInfos dayCourseInfos = new DayCourseInfos();
        dayCourseInfos.setDayCourseInfos(dayCourses);
        Bundle args = new Bundle();
        // Wrapped in DayCourseInfos so the list travels in the arguments Bundle, which the
        // framework keeps when it recreates the fragment.
        args.putSerializable("dayCourseInfos", dayCourseInfos);
        args.putInt("grade", grade);
        args.putInt("day", day);
        CourseDayFragment fragment = new CourseDayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "DAY " + (position + 1);
    }

    /**
     * The courses of one day; a course opens the player on its section.
     */
    public static class CourseDayFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_course_day, container, false);
            Bundle args = getArguments();
            final int grade = args.getInt("grade");
            final int day = args.getInt("day");
            // Rows are built in this list's order, so a row position indexes this list directly.
            final List<CourseInfo> courses =
                    ((DayCourseInfos) args.getSerializable("dayCourseInfos")).getDayCourseInfos();

            ArrayList<String> rows = new ArrayList<>();
            for (CourseInfo course : courses) {
                // For example "name  pinyin  Section 3": two spaces between the parts.
                rows.add(course.getNameChn() + "  " + course.getNamePinyin() + "  Section " + course.getSection());
            }
            ListView listView = (ListView) view.findViewById(R.id.lv_course_day);
            listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    CourseInfo course = courses.get(position);
                    // No section stepping from a course: maxSection stays empty.
                    GridAdapter.openSection(getActivity(), course.getNameChn(), course.getNamePinyin(), "",
                            course.getSection() - 1, "");
                }
            });

            view.findViewById(R.id.tv_course_words).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the words of the whole day, not of the clicked course.
                    Intent intent = new Intent(getActivity(), WordsActivity.class);
                    intent.putExtra("grade", grade);
                    intent.putExtra("day", day);
                    startActivity(intent);
                }
            });
            return view;
        }
    }
}
