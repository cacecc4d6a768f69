/*
 * Feedback screen where the user enters advice text and an email address and sends them to the
 * server. The submit click checks both fields for blank input and validates the email with a
 * regular expression. It then builds a request URL from the stored user id and sends it through
 * HttpUtils. A reply of "1" shows a failure toast and keeps the screen open, while any other reply
 * shows success and closes the activity.
 */
package com.obnelor.learnenglish.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.utils.ScreenUtil;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdviceActivity extends AppCompatActivity implements View.OnClickListener{

    Toolbar toolbar;
    Button submitButton;
    EditText adviceEdit;
    EditText emailEdit;
    private RelativeLayout rootLayout;
    private HttpUtils request;

    private String TAG = "AdviceActivity";

    private void initToolbar(){
        toolbar = (Toolbar) findViewById(R.id.tl_head);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public boolean isEmailValid(String email) {

        boolean isValid = false;

        String expression = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        if (matcher.find()) {
            isValid = true;
        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submmit:
                String advice = adviceEdit.getText().toString();
                String email = emailEdit.getText().toString();
                String tipMsg = null;

                // Checks run in order, so only the first problem is reported. The email is
                // validated untrimmed, so a leading or trailing space makes it fail the pattern.
                if(advice.trim().equals("")){
                    tipMsg = "请填入您的意见！";
                }else if(email.trim().equals("")){
                    tipMsg = "请填入您的邮箱！";
                }else{
                    if(isEmailValid(email)){
                        request = new HttpUtils();
                        // The user id is read from the map HttpUtils.getUserInfo returns, under
                        // the key "userid", and goes into the URL with the advice and email.
                        String userId = HttpUtils.getUserInfo(this).get("userid");
                        String url = PlayerConfig.getAdviceUrl(userId, advice, email);
                        request.request(this, url, new HttpUtils.Callback() {
                            @Override
                            public void onResponse(String data) {
                                // Only the exact reply "1" counts as failure; any other string,
                                // including an empty one, is treated as success and closes the
                                // screen.
                                if(data.equals("1")){
                                    Toast.makeText(AdviceActivity.this, "提交失败, 请重试", Toast.LENGTH_LONG).show();
                                }else{
                                    Toast.makeText(AdviceActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            }
                        },false);
                    }else{
                        tipMsg = "请输入正确的邮箱！";
                    }
                }

                // tipMsg is still null when the request was sent, so that path reaches break
                // without a toast.
                if(tipMsg != null){
                    Toast.makeText(this, tipMsg, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_main);
        // Top padding is the status bar height plus 15 px, so the layout starts below the status
        // bar.
        rootLayout.setPadding(0, (int) ScreenUtil.getStatusBarHeight(this)+15, 0, 0);

        submitButton = (Button) findViewById(R.id.btn_submmit);
        adviceEdit = (EditText) findViewById(R.id.et_advice);
        emailEdit = (EditText) findViewById(R.id.et_email);
        submitButton.setOnClickListener(this);

        initToolbar();
        PlayerConfig.init(this);

    }

}
