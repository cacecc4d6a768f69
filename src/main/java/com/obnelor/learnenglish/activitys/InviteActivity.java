/*
 * Lets a user submit a phone number to the server as an invitation. The submit click checks that
 * the input is exactly eleven digits and continues only when Md5Utils.getVipState returns 0. It
 * rejects a number equal to the user's own id, then sends the user id and phone through HttpUtils.
 * The reply code picks the message: "1", "2" and "3" show an error in the tip view, while "0"
 * hides the tip, shows a success toast and closes the screen.
 */
package com.obnelor.learnenglish.activitys;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.utils.Logger;
import com.obnelor.learnenglish.utils.Md5Utils;
import com.obnelor.learnenglish.utils.ScreenUtil;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InviteActivity extends AppCompatActivity implements View.OnClickListener{

    private LinearLayout rootLayout;
    Toolbar toolbar;
    Button submitButton;
    EditText phoneEdit;
    private TextView tipView;

    private HttpUtils request;

    private String TAG = "InviteActivity";

    /**
     * Counts chars, so "13800000000" passes, while a leading space or separator makes the string
     * longer and fail.
     */
    private boolean isValidLength(String str){
        return str.length() == 11;
    }

    /**
     * matches needs the whole string to fit [0-9]*, which also accepts an empty string; the length
     * check in onClick rules that case out.
     */
    private boolean isDigitsOnly(String str){
        String regular = "[0-9]*";
        Pattern pattern = Pattern.compile(regular);
        Matcher matcher = pattern.matcher(str);
        if(matcher.matches()){
            return true;
        }else{
            return false;
        }
    }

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

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.btn_submmit:
                String phone = phoneEdit.getText().toString();
                // Both checks together require exactly 11 ASCII digits. For example, "1380000000a"
                // passes the length test but fails the digit test.
                if(!isValidLength(phone) || !isDigitsOnly(phone)){
                    Toast.makeText(this, "请填入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Any nonzero state ends the click silently: no toast, no tip and no request.
                int status = Md5Utils.getVipState(this);
                if(status != 0) return;

                request = new HttpUtils();
                String userId = HttpUtils.getUserInfo(this).get("userid");

                // An exact string match with the stored user id stops the click with a visible
                // tip, and no request is sent.
                if(userId.equals(phone)){
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText("不能与自己手机号相同");
                    return;
                }

                String url = PlayerConfig.getInviteUrl(userId, phone);
                request.request(this, url, new HttpUtils.Callback() {
                    @Override
                    public void onResponse(String data) {
                        Logger.log(TAG, "onClick: data is " + data);
                        // Each error code leaves the tip view visible with its message. A reply
                        // outside "0" to "3" changes nothing on screen.
                        if(data.equals("1")){
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setText("提交失败, 请重试");
                        }else if(data.equals("2")){
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setText("您不能被多次邀请");
                        }else if(data.equals("3")){
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setText("该用户不存在");
                        }else if(data.equals("0")){
                            // Clears and hides the tip so an earlier error message does not remain
                            // once the submission succeeds.
                            tipView.setText("");
                            tipView.setVisibility(View.GONE);
                            Toast.makeText(InviteActivity.this, "提交成功", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                },false);
                break;
            case R.id.tl_head:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);

        rootLayout = (LinearLayout) findViewById(R.id.ll_main);
        // Top padding is the status bar height plus 15 px, so the content starts below the status
        // bar.
        rootLayout.setPadding(0, (int) ScreenUtil.getStatusBarHeight(this)+15, 0, 0);
        submitButton = (Button) findViewById(R.id.btn_submmit);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        tipView = (TextView) findViewById(R.id.tv_tip);
        submitButton.setOnClickListener(this);

        initToolbar();
        PlayerConfig.init(this);

    }

}
