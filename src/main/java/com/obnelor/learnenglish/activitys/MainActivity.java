/*
 * Hosts the app's main screen. On creation it warns when the network is unavailable, registers a
 * connectivity-change receiver for its own lifetime, builds four fragment pages switched by a
 * radio group, asks the server for the newest version, initializes the player config and requests
 * storage permissions. The update path runs from checkVersionFromServer to handleVersionInfo,
 * which reuses or downloads an APK at apkPath and checks its MD5 before showInstallDialog.
 * startInstall then branches by Android version, possibly detouring through the unknown-sources
 * settings screen and onActivityResult before installApk. apkPath and requestCode are the state
 * those steps share, and back must be pressed twice within two seconds to exit.
 */
package com.obnelor.learnenglish.activitys;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obnelor.learnenglish.BroadCastReceiver.MyReceiver;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.d.ContactsFragment;
import com.obnelor.learnenglish.d.CourseFragment;
import com.obnelor.learnenglish.d.HomeFragment;
import com.obnelor.learnenglish.d.SettingsFragment;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.utils.FileUtil;
import com.obnelor.learnenglish.utils.Logger;
import com.obnelor.learnenglish.utils.Md5Utils;
import com.obnelor.learnenglish.utils.NetworkUtil;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;
import com.obnelor.learnenglish.viewpager.ContentViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * One client serves both the version request and the APK download.
     */
    HttpUtils httpClient = new HttpUtils();
    private String logTag = "MainActivity";
    private List<Fragment> fragments = null;
    private ContentViewPager viewPager;
    private RadioGroup radioGroup;
    private MyReceiver receiver;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at zero,
     * so the first press always shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Location of the APK to install, set in handleVersionInfo before any download and again in
     * startInstall, and read by installApk, so it must hold a path before the install dialog's
     * button is used.
     */
    private String apkPath;
    /**
     * Assigned only in requestInstallPermission (to 10000); onActivityResult compares against it
     * to recognise the return from the unknown-sources settings screen.
     */
    private int requestCode;

    // 解析版本信息，判断是否安装最新版本
    private void handleVersionInfo(String data) {
        Logger.debug(logTag, "isInstallNewApk: data is " + data);
        // data为格式化后的服务器端版本数据：versionCode_md5
        String[] vers = data.split("_");
        // Example: "12_abc" gives server code 12 and md5 "abc"; a local code of 11 takes the
        // update path, while 12 or more returns. The first field must be a decimal number and a
        // second field must exist, or parsing throws.
        long code_server = Long.parseLong(vers[0]);
        final String md5_server = vers[1];
        long code_local = PlayerConfig.getVersionCode(this);
        if (code_local >= code_server) { // 本地版本比服务器版本新或者一样不需要更新
            return;
        } else {
            // The path comes from a fixed folder and file name, so a file downloaded earlier is
            // found again at the same place on the next check.
            apkPath = FileUtil.getFilePath(this, "Apk", "app-release", ".apk");
            File apk = new File(apkPath);
            // An existing file is reused only when its MD5 matches the server's; otherwise it is
            // deleted so the download writes to an empty path.
            if (apk.exists()) {
                String md5_local = Md5Utils.getFileMd5(apkPath);
                Logger.debug(logTag, "isInstallNewApk: md5 is " + md5_local);
                if (md5_local.equals(md5_server)) {
                    showInstallDialog();
                    return;
                } else {
                    apk.delete();
                }
            }

            String url = PlayerConfig.getApkUrl();
            final String downloadPath = apkPath;
            // md5_server and downloadPath are final so the anonymous callback can capture them.
            httpClient.download(downloadPath, url, new HttpUtils.Callback() {
                @Override
                public void onResponse(String s) {
                    // The downloaded file is hashed again before installation is offered; a
                    // mismatch deletes it, so the next check downloads afresh.
                    String md5_download = Md5Utils.getFileMd5(downloadPath);
                    Logger.debug(logTag, "isInstallNewApk: downloaded md5 is " + md5_download);
                    if (md5_server.equals(md5_download)) {
                        showInstallDialog();
                    } else {
                        new File(downloadPath).delete();
                    }
                }
            });
        }
    }

    /**
     * Fetches the server's versionCode_md5 string and hands it to handleVersionInfo, which decides
     * whether to update.
     */
    private void checkVersionFromServer() {
        String url = PlayerConfig.getVersionUrl(); // 获取最新版本与md5
        httpClient.request(this, url, new HttpUtils.Callback() {
            @Override
            public void onResponse(String data) {
                Logger.debug(logTag, "getVersionFromServer: " + data);
                handleVersionInfo(data);
            }
        }, false);
    }

    /**
     * Offers to install the file at apkPath; cancelling closes this activity, not just the dialog.
     */
    private void showInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("安装新版本");
        builder.setMessage("5秒安装新版本?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg) {
                finish();
            }
        });
        builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg) {
                // startInstall reassigns apkPath to the same value it already holds here.
                startInstall(MainActivity.this, apkPath);
            }
        });
        builder.create().show();
    }

    /**
     * The list order fixes page indexes 0 to 3, which the radio-group listener in initViewPager
     * relies on.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new CourseFragment());
        fragments.add(new ContactsFragment());
        fragments.add(new SettingsFragment());
    }

    private void initViewPager() {
        // Returns without building pages if initFragments has not run.
        if (fragments == null) {
            return;
        }
        viewPager = (ContentViewPager) findViewById(R.id.content_viewpager);
        radioGroup = (RadioGroup)findViewById(R.id.content_radiogroup);

        viewPager.setOffscreenPageLimit(2);
        // getCount and getItem both read the same list and return the prebuilt instances by
        // position, so a fragment added to the list becomes a page, though the radio group also
        // needs a matching case.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button maps to one page index; an unlisted id leaves the page unchanged.
                switch(checkedId) {
                    case R.id.rb_first:
                        viewPager.setCurrentItem(0);
                        break;
                    case R.id.rb_course:
                        viewPager.setCurrentItem(1);
                        break;
                    case R.id.rb_xinwen:
                        viewPager.setCurrentItem(2);
                        break;
                    case R.id.rb_shezhi:
                        viewPager.setCurrentItem(3);
                        break;
                }
            }
        });
        // Checking the first button fires the listener above, which shows page 0 at startup.
        radioGroup.check(R.id.rb_first);
    }

    private void checkNetworkState() {
        if (NetworkUtil.isAvailable(this)) {
            return;  // Network is available
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle("网络状态提醒");
        builder.setMessage("当前网络不可用，是否打开网络设置?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg) {
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg) {
                // Above API 10 the general settings screen opens; older versions open wireless
                // settings.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }
        });
        builder.create().show();
    }

    @Override
    public Resources getResources() {
        //禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        // A configuration reset to default values, including a font scale of 1, replaces the
        // resources' configuration every time resources are requested, so text size ignores the
        // system font setting.
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return resources;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Installs only when the result comes from the request made in requestInstallPermission
        // and the permission is now granted; returning without granting does nothing.
        if (requestCode == this.requestCode && getPackageManager().canRequestPackageInstalls()) {
            installApk();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The network dialog is only shown, not waited on, so setup continues while it is open.
        checkNetworkState();

        // 通过代码注册接收网络变化广播
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        receiver = new MyReceiver();
        // Registered here and unregistered in onDestroy, tying the receiver to this activity's
        // lifetime.
        registerReceiver(receiver, intentFilter);

        // 主页等页面
        initFragments();
        // 切换页面的事件
        // radiobtn设定初始页面
        initViewPager();


        checkVersionFromServer();

        PlayerConfig.init(this);
        requestStoragePermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: presses at 10,000 ms and 11,500 ms differ by 1,500, so the second exits; a
            // press at 12,500 ms instead shows the toast again and restarts the two-second window.
            if ((System.currentTimeMillis() - lastBackPressTime) > (2 * 1000)) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                // System.exit ends the whole process after finish closes the activity.
                System.exit(0);
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // 根据Android 6.0 后的新权限机制，在运行时进行权限检查
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean hasWriteStoragePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean hasReadStoragePermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // This local shadows the field; bit 1 marks write and bit 2 marks read, so both
            // missing gives 3, and nothing is requested while it stays 0.
            int requestCode = 0;
            List<String> permissions = new ArrayList<>();
            if (!hasWriteStoragePermission) {
                requestCode |= 1;
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (!hasReadStoragePermission) {
                requestCode |= 2;
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (requestCode > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 判断是否获取权限成功
        for (int i = 0; i < permissions.length; i++) {
            // Each denied permission opens its own dialog, so denying both shows two.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // 没有获取到权限，提示去设置中开启
                showPermissionDialog();
            }
        }
    }

    /**
     * Not cancellable, so the user must choose: cancel closes the activity, settings opens a
     * settings screen.
     */
    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setCancelable(false); // 禁止点空白处取消消息提示
        builder.setTitle("权限未开启");
        builder.setMessage("影响使用，是否打开权限?");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg) {
                finish();
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                }
            }
        });
        builder.create().show();
    }

    /**
     * Three cases by API level: 26 and above without install permission asks for it and returns;
     * below 24 installs directly from a file Uri; otherwise, 24 and 25 or 26 and above with
     * permission, falls through to installApk.
     */
    public void startInstall(Context context, String path) {
        // 安装apk
        apkPath = path;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8 需要新权限:allow installed unkown app
            if (!getPackageManager().canRequestPackageInstalls()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("开启安装权限");
                builder.setMessage("1秒开启更新权限？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg) {
                        finish();
                    }
                });
                builder.setPositiveButton("开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg) {
                        requestInstallPermission();
                    }
                });
                builder.create().show();
                return;
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // Android 7.0以下直接使用文件Uri
            Intent installApk = new Intent(Intent.ACTION_VIEW);
            installApk.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            // NEW_TASK is set because context may be any Context, not only an activity.
            installApk.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installApk);
            return;
        }

        installApk();
    }

    private void requestInstallPermission() {
        requestCode = 10000;
        // The package URI targets this app's own entry in the unknown-sources settings.
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // The result arrives in onActivityResult, which resumes installation when the permission
        // was granted.
        startActivityForResult(intent, requestCode);
    }

    private void installApk() {
        /**
         * 7.0及其以上通过FileProvider安装
         */
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the installer open the content Uri, which it could not read
        // otherwise.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority string must match a FileProvider configured for this app, and apkPath must
        // lie in a path that provider exposes, or getUriForFile throws.
        Uri data = FileProvider.getUriForFile(MainActivity.this, "com.obnelor.learnenglish.fileprovider", new File(apkPath));
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(data, type);
        startActivity(intent);
    }
}
