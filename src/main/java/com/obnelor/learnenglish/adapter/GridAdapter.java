/*
 * Shows the sections of one video as a grid and opens the player on a tapped section. Only the
 * size of the item list matters: labels come from positions. The highlighted cell is the saved
 * section index that openSection writes, so the mark follows the last section opened. openSection
 * is shared with CoursePagerAdapter and does the VIP check, the saving and the choice of player.
 */
package com.obnelor.learnenglish.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.activitys.MediaMusicPlayActivity;
import com.obnelor.learnenglish.activitys.PlayActivity;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.utils.Md5Utils;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import java.util.ArrayList;

/**
 * The sections of one video as a grid. Item i is "Section i+1"; the last section opened stands
 * out. A click records the section and opens the player on it; from Section 13 on only for a VIP.
 */
public class GridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    /**
     * Only its size is used: for the cell count and as the maxSection extra.
     */
    private ArrayList<String> items;
    private String videoName;
    private String videoNamePinyin;
    private String engName;

    public GridAdapter(Context context, ArrayList<String> items, String videoName, String videoNamePinyin, String engName) {
        this.context = context;
        this.items = items;
        this.videoName = videoName;
        this.videoNamePinyin = videoNamePinyin;
        this.engName = engName;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid, parent, false);
        }
        TextView sectionText = (TextView) convertView.findViewById(R.id.tv_grid_section);
        // The label comes from the position, not from the item string.
        sectionText.setText("Section " + (position + 1));
        // Read on every call, so notifyDataSetChanged moves the mark to the last section opened.
        if (position == HttpUtils.getSectionIndex(context, videoName)) {
            sectionText.setBackgroundResource(R.color.yellow_normal);
        } else {
            sectionText.setBackgroundResource(R.color.none);
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // maxSection is the item count as text: a grid of 20 items sends "20".
        openSection(context, videoName, videoNamePinyin, engName, position, String.valueOf(items.size()));
    }

    /**
     * Records section index+1 of the video (history and last section reached) and opens the video
     * or the audio player on it. Past index 11 the players' rule holds: the login dialog for nobody
     * logged in, the VIP dialog for a user who is no VIP, and nothing opens.
     */
    static void openSection(Context context, String videoName, String videoNamePinyin, String engName,
                            int index, String maxSection) {
        // Short-circuit order: showVipDialog runs only when getVipState returns 0, and a nonzero
        // result from either ends the call before anything is saved. Index 11, Section 12, is the
        // last one that skips the check.
        if (index > 11 && (Md5Utils.getVipState(context) != 0
                || Md5Utils.showVipDialog(context, "成为VIP，任意学", "想学") != 0)) {
            return;
        }
        // Index 0 becomes the section string "1".
        String section = String.valueOf(index + 1);
        HttpUtils.saveSection(context, videoName, videoNamePinyin, section);
        // Both saves happen before the player starts, so a later notifyDataSetChanged on the grid
        // marks this section.
        HttpUtils.saveSectionIndex(context, videoName, index);
        // PlayerConfig.useVideoPlayer picks the video player or the audio player; both receive the
        // same extras.
        Intent intent = new Intent(context,
                PlayerConfig.useVideoPlayer ? PlayActivity.class : MediaMusicPlayActivity.class);
        intent.putExtra("section", section);
        intent.putExtra("videoName", videoName);
        intent.putExtra("videoNamePinyin", videoNamePinyin);
        intent.putExtra("engName", engName);
        intent.putExtra("maxSection", maxSection);
        context.startActivity(intent);
    }
}
