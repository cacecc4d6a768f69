/*
 * Runs at launch: it calls PlayerConfig.init, asks for any missing storage permissions on Android
 * 6.0 and later, then checks the stored user id. A non-empty id opens MainActivity and closes this
 * screen at once. An empty id shows the splash layout, where close goes straight to the main
 * screen and both login and register open the LoginHelper dialog, which opens the main screen on
 * success. A denied permission brings up a dialog that cannot be dismissed by tapping outside it;
 * its buttons either close this activity or open system settings.
 */
package com.obnelor.learnenglish.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.utils.Logger;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import java.util.ArrayList;

public class SplashActivity extends Activity implements View.OnClickListener {
    private String TAG = "SplashActivity";
    private TextView login, register;
    private ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        PlayerConfig.init(this);

        // The request is asynchronous, so the login check below runs before the user has answered.
        requestStoragePermissions();

        // 获取本地是否有登录信息
        String phone = HttpUtils.getUserInfo(this).get("userid");
        Logger.log(TAG, "phone is " + phone);
        // An empty stored user id means not logged in. No layout is set on the logged-in path, which
        // finishes at once.
        if (!phone.equals("")) {
            // 已登录
            startMainActivity();
            finish();
        } else {
            // 未登录
            setContentView(R.layout.splash1);
            close = (ImageView) findViewById(R.id.img_close);
            login = (TextView) findViewById(R.id.tv_login);//登陆键
            register = (TextView) findViewById(R.id.tv_regis);//注册键
            close.setOnClickListener(this);
            login.setOnClickListener(this);
            register.setOnClickListener(this);
        }

    }


    /**
     * 启动主界面
     */
    private void startMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }


    /**
     * 申请存储读写权限，请求码按位记录缺少的权限
     */
    private void requestStoragePermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions;
            int writeExternalStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readExternalStorage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            // Bit mask of the missing permissions, also used as the request code: write alone
            // gives 1, read alone gives 2, both give 1 + 2 = 3.
            int select = 0;

            ArrayList<String> permissionsList = new ArrayList<>();
            if (writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                select += 1;
            }
            if (readExternalStorage != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                select += 2;
            }
            if (select > 0) {
                // Copies the list into an array whose length equals the number of missing
                // permissions, one or two.
                permissions = new String[permissionsList.size()];
                for (int i = 0; i < permissionsList.size(); i++) {
                    permissions[i] = permissionsList.get(i);
                }
                // Nothing is requested when both are already granted, because select stays 0.
                requestPermissions(permissions, select);
            }

        }
    }

    /**
     * 权限获取结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        // The request code is not checked, so every denied entry counts; two denials show two
        // stacked dialogs.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResult[i] != PackageManager.PERMISSION_GRANTED) {//用户未赋予权限
                showPermissionDialog();//引导用户前往设置打开权限
            }
        }
    }


    /**
     * 当权限没有被允许时，提示用户手动打开权限
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        // The user must press one of the two buttons to leave the dialog.
        builder.setCancelable(false);
        builder.setTitle("权限未开启");
        builder.setMessage("影响使用，是否打开权限?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel closes the splash screen without entering the app.
                SplashActivity.this.finish();
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转系统设置来允许应用相关权限
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {//根据SDK版本跳转系统设置页
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                }
            }
        });
        builder.create().show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_close:
                // Close skips login and goes to the main screen anyway.
                startMainActivity();
                finish();
                break;
            case R.id.tv_login:
            // Login and register share one path: both open the same login dialog.
            case R.id.tv_regis:
                new LoginHelper(this).showLogin(new LoginHelper.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        // The main screen opens only from the success callback; if login never
                        // succeeds, the splash stays.
                        finish();
                        startMainActivity();
                    }
                });
                break;
            default:
                break;
        }
    }
}
