/*
 * Lists five exam grades and opens CourseDetailActivity for the one tapped, passing its
 * PlayerConfig grade constant as the "grade" extra. The displayed names and the grade constants
 * are two parallel arrays, matched by row position.
 */
package com.obnelor.learnenglish.d;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.activitys.CourseDetailActivity;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

/**
 * Course tab: one row per exam grade, each opening that grade's courses.
 */
public class CourseFragment extends Fragment {

    /**
     * NAMES[i] labels GRADES[i]: both arrays must keep the same length and order, or a row opens
     * the wrong grade or indexes past GRADES.
     */
    private static final String[] NAMES = {"CET4 四级", "CET6 六级", "KAOYAN 考研", "IELTS 雅思", "TOEFL 托福"};
    private static final int[] GRADES = {PlayerConfig.GRADE_CET4, PlayerConfig.GRADE_CET6,
            PlayerConfig.GRADE_KAOYAN, PlayerConfig.GRADE_IELTS, PlayerConfig.GRADE_TOEFL};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, container, false);
        ListView listView = (ListView) view.findViewById(R.id.lv_course_grades);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, NAMES));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                // Row 2, "KAOYAN 考研", sends PlayerConfig.GRADE_KAOYAN.
                intent.putExtra("grade", GRADES[position]);
                startActivity(intent);
            }
        });
        return view;
    }
}
