/*
 * Looks up a typed name among the videos held by PlayerConfig and opens that video's page, or
 * opens a no-result page when nothing matches. onCreate pads the root below the status bar and
 * runs PlayerConfig.init, then registers the search and back listeners on the custom SearchView.
 */
package com.obnelor.learnenglish.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.ScreenUtil;
import com.obnelor.learnenglish.searchview.SearchBackListener;
import com.obnelor.learnenglish.searchview.SearchClickListener;
import com.obnelor.learnenglish.searchview.SearchView;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

public class SearchDemo extends AppCompatActivity {

    private SearchView searchView;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        searchView = (SearchView) findViewById(R.id.search_view);
        rootLayout = (RelativeLayout) findViewById(R.id.rl_main);

        rootLayout.setPadding(0, (int) ScreenUtil.getStatusBarHeight(this) + 15,0,0);
        PlayerConfig.init(this);

        searchView.setOnClickSearch(new SearchClickListener() {
            @Override
            public void onClickSearch(String string) {
                // Blank or whitespace-only input is ignored; the untrimmed string is the one
                // compared and forwarded.
                if (string.trim().length() == 0) return;
                // With no video list loaded, every search goes to the no-result page.
                if (PlayerConfig.videos == null) {
                    openNoResultPage(string);
                } else {
                    for (int i = 0; i < PlayerConfig.videos.length; i++) {
                        // Exact, case-sensitive match on the full name; the loop returns on the
                        // first match, so a name listed twice opens its first entry.
                        if (PlayerConfig.videos[i].getName().equals(string)) {
                            Intent intent = new Intent(SearchDemo.this, ToolbarActivity.class);
                            intent.putExtra("videoName", PlayerConfig.videos[i].getName());
                            intent.putExtra("videoSection", PlayerConfig.videos[i].getSection());
                            intent.putExtra("videoNamePinyin", PlayerConfig.videos[i].getPinyinname());
                            intent.putExtra("engName", PlayerConfig.videos[i].getEngname());
                            intent.putExtra("videoDesc", PlayerConfig.videos[i].getIntroduction());
                            startActivity(intent);
                            return;
                        }
                    }
                    // Reached only when no video name equals the input.
                    openNoResultPage(string);
                }
            }
        });
        searchView.setOnClickBack(new SearchBackListener() {
            @Override
            public void onClickBack() {
                SearchDemo.this.finish();
            }
        });
    }

    /**
     * Passes the searched text as videoName so the no-result page can show it and submit it.
     */
    private void openNoResultPage(String string) {
        Intent intent = new Intent(SearchDemo.this, SearchNoResultActivity.class);
        intent.putExtra("videoName",string);
        startActivity(intent);
    }
}
