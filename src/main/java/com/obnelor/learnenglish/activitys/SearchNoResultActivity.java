/*
 * Tells the user that a searched video name is not available, and on opening sends a request for
 * that name to a URL built by PlayerConfig, ignoring the response. onCreate sets the message, the
 * toolbar with back navigation and PlayerConfig before calling submitRequest. The tell-us button
 * only changes the screen: it hides itself and replaces the message with an acknowledgement.
 */
package com.obnelor.learnenglish.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.utils.ScreenUtil;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

public class SearchNoResultActivity extends AppCompatActivity implements View.OnClickListener {

    private Button tellUsButton;
    private TextView noResultText;
    private String videoName; private Toolbar toolbar; private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoName = getIntent().getStringExtra("videoName");
        setContentView(R.layout.activity_search_no_result);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_main);
        rootLayout.setPadding(0, (int) ScreenUtil.getStatusBarHeight(this) + 15,0,0);

        // views
        tellUsButton = (Button) findViewById(R.id.btn_tell_us);
        noResultText = (TextView) findViewById(R.id.tv_no_result);

        // action
        tellUsButton.setOnClickListener(this);
        // videoName comes straight from the intent; a missing extra shows the text null in the
        // message.
        noResultText.setText("没有您想学习的 " + videoName + " (┬＿┬)");

        // toolbar
        initToolbar();

        // 初始化播放器
        PlayerConfig.init(this);
        // submit request
        submitRequest();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tl_head);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void submitRequest() {
        String url = PlayerConfig.buildRequestUrl(videoName);
        // The callback does nothing with the reply, so the request's outcome never reaches the
        // screen.
        new HttpUtils().request(this, url, new HttpUtils.Callback() {
            @Override
            public void onResponse(String response) {

            }
        }, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_tell_us) {
            // No request is sent here, since onCreate already sent it; hiding the button stops
            // repeat presses.
            tellUsButton.setVisibility(View.GONE);
            noResultText.setText("我们已经收到您的要求，学习资源已经在准备啦~~~");
        }
    }
}
