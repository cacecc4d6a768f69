/*
 * Tests MainActivity's tab pager, its network and permission dialogs, the back-press toast, and
 * the self-update flow. In that flow the backend returns "code_md5", the app downloads the apk to
 * files/Apk/app-release.apk, checks its MD5 and offers to install. press() idles the main looper
 * after clicking so that follow-up dialogs and activity starts posted by the click run. logged()
 * searches the log lines under the MainActivity tag.
 */
package com.obnelor.learnenglish.activitys;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.d.ContactsFragment;
import com.obnelor.learnenglish.d.CourseFragment;
import com.obnelor.learnenglish.d.HomeFragment;
import com.obnelor.learnenglish.d.SettingsFragment;
import com.obnelor.learnenglish.utils.Md5Utils;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;
import com.obnelor.learnenglish.viewpager.ContentViewPager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import backend.BackendServer;

import static com.obnelor.learnenglish.TestSupport.startBackend;
import static com.obnelor.learnenglish.TestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
        PlayerConfig.videos = null;
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String message(AlertDialog d) {
        return ((android.widget.TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(AlertDialog d) {
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void radioButtonsSwitchTheLockedPager() {
        MainActivity main = start();
        ContentViewPager pager = main.findViewById(R.id.content_viewpager);
        int[] ids = {R.id.rb_first, R.id.rb_course, R.id.rb_xinwen, R.id.rb_shezhi};
        Class<?>[] pages = {HomeFragment.class, CourseFragment.class, ContactsFragment.class, SettingsFragment.class};
        // Going from last to first means every click changes the page; starting at 0 would make
        // the first click a no-op.
        for (int i = 3; i >= 0; i--) {
            main.findViewById(ids[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(pages[i], ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getClass());
        }
        // The pager consumes no touch, so swiping is off and only the radio buttons switch pages.
        assertFalse(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    @Test
    public void withoutNetworkShowsDialogAndReceiverToasts() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline at startup.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = start();
        assertEquals("当前网络不可用，是否打开网络设置?", message((AlertDialog) ShadowDialog.getLatestDialog()));

        // The broadcast reaches the connectivity receiver registered during setup.
        main.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedStoragePermissionShowsDialog() {
        MainActivity main = start();
        // Storage permission is requested with code 3 at startup, and no dialog appears until a
        // result arrives.
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(ShadowDialog.getLatestDialog());
        // One denied permission among the two is enough to bring up the dialog.
        main.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED});
        assertEquals("影响使用，是否打开权限?", message((AlertDialog) ShadowDialog.getLatestDialog()));
    }

    @Test
    public void singleBackPressOnlyShowsToast() {
        MainActivity main = start();
        // A second press within two seconds would call System.exit(0), so it is not made here.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
        File served = new File("stubs/backend/data/app-release.apk");
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Apk/app-release.apk");
        apk.getParentFile().mkdirs();
        // The stale contents prove the download overwrites an existing apk instead of reusing it.
        Files.write(apk.toPath(), "stale".getBytes());
        backend = startBackend();
        MainActivity main = start();
        // The version check and the download run in the background.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("5秒安装新版本?", message(dialog));
        // Matching MD5s mean the served file arrived whole.
        assertEquals(Md5Utils.getFileMd5(served.getPath()), Md5Utils.getFileMd5(apk.getPath()));

        // Confirming the install asks for the install-unknown-apps permission, and confirming that
        // opens the corresponding settings screen.
        press(dialog);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("1秒开启更新权限？", message(ask));
        press(ask);
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, request.getAction());
        // Cleared so the next assertion sees only activities started afterwards.
        shadowOf(main).clearNextStartedActivities();
        main.onActivityResult(10000, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Settings returns cancelled even when the user allowed installs there.
        shadowOf(main.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once installs are allowed, result code 10000 launches the installer through the
        // FileProvider content URI, even though the result is cancelled.
        main.onActivityResult(10000, Activity.RESULT_CANCELED, null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.obnelor.learnenglish.fileprovider/apk/app-release.apk", install.getDataString());
    }

    @Test
    public void sameCodeOrWrongMd5ShowsNothing() throws Exception {
        File data = tmp.newFolder(), apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Apk/app-release.apk");
        Files.copy(new File("stubs/backend/data/app-release.apk").toPath(), new File(data, "app-release.apk").toPath());
        // A version code of 1 is what this test treats as the same as the installed app's code, so
        // no update is offered.
        Files.write(new File(data, "version.txt").toPath(), "1".getBytes());
        apk.getParentFile().mkdirs();
        // A file matching the served MD5 would be offered at once if the code counted as newer.
        Files.copy(new File(data, "app-release.apk").toPath(), apk.toPath());
        backend = BackendServer.start(8090, data);
        MainActivity main = start();
        // The log line shows the raw "code_md5" reply, which proves the check ran before the
        // absence of a dialog is asserted.
        waitUntil(() -> logged("getVersionFromServer: 1_"));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(apk.exists());

        // The private handler is called by reflection with a higher code and an MD5 the download
        // cannot match. The mismatch deletes the downloaded apk and shows no dialog.
        Method handle = MainActivity.class.getDeclaredMethod("handleVersionInfo", String.class);
        handle.setAccessible(true);
        handle.invoke(main, "2_0123456789abcdef0123456789abcdef");
        waitUntil(() -> logged("downloaded md5"));
        assertFalse(apk.exists());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
