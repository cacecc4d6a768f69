/*
 * Builds the contacts tab and wires two rows to start InviteActivity and AdviceActivity; it keeps
 * no state and passes no extras.
 */
package com.obnelor.learnenglish.d;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.activitys.AdviceActivity;
import com.obnelor.learnenglish.activitys.InviteActivity;

/**
 * Contacts tab: invite a friend and send feedback.
 */
public class ContactsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        // Each row starts its activity on top of the host activity, with no result expected.
        view.findViewById(R.id.tv_contacts_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InviteActivity.class));
            }
        });
        view.findViewById(R.id.tv_contacts_advice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AdviceActivity.class));
            }
        });
        return view;
    }
}
