/*
 * Builds the settings tab; its only row starts ViewHistoryActivity, with no extras and no state
 * kept.
 */
package com.obnelor.learnenglish.d;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.activitys.ViewHistoryActivity;

/**
 * Settings tab: the learning history.
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // The row opens the history on top of the host activity.
        view.findViewById(R.id.tv_settings_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ViewHistoryActivity.class));
            }
        });
        return view;
    }
}
