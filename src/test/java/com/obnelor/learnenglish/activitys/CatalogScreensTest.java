/*
 * Tests search, the no-result page, the section grid in ToolbarActivity and the view history. All
 * of them read the static PlayerConfig.videos catalog, which setUp loads from
 * HomeFragmentTest.CATALOG. tearDown clears that catalog and restores useVideoPlayer because both
 * are static and would leak into other tests. video(i) builds the intent a catalog entry would
 * open the grid with. opened(i) flattens a started intent into "Class name section/max pinyin eng"
 * so one string comparison checks every extra.
 */
package com.obnelor.learnenglish.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnelor.learnenglish.Bean.XinWen_toutiao;
import com.obnelor.learnenglish.R;
import com.obnelor.learnenglish.TestSupport;
import com.obnelor.learnenglish.d.HomeFragmentTest;
import com.obnelor.learnenglish.utils.HttpUtils;
import com.obnelor.learnenglish.videoplayer.PlayerConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static com.obnelor.learnenglish.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CatalogScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private BackendServer backend;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PlayerConfig.videos = new Gson().fromJson(HomeFragmentTest.CATALOG, XinWen_toutiao.VideoInfo[].class);
    }

    @After
    public void tearDown() {
        if (backend != null) backend.stop();
        PlayerConfig.videos = null;
        PlayerConfig.useVideoPlayer = true;
    }

    /**
     * These extra keys are the ones ToolbarActivity reads. Section is the entry's section count,
     * not a chosen section.
     */
    private static Intent video(int i) {
        XinWen_toutiao.VideoInfo v = PlayerConfig.videos[i];
        return new Intent().putExtra("videoName", v.getName()).putExtra("videoSection", v.getSection())
                .putExtra("videoNamePinyin", v.getPinyinname()).putExtra("engName", v.getEngname())
                .putExtra("videoDesc", v.getIntroduction());
    }

    private static String opened(Intent i) {
        // The regex drops everything up to the last dot, turning ".activitys.PlayActivity" into
        // "PlayActivity".
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + i.getStringExtra("videoName")
                + " " + i.getStringExtra("section") + "/" + i.getStringExtra("maxSection") + " "
                + i.getStringExtra("videoNamePinyin") + " " + i.getStringExtra("engName");
    }

    private static TextView row(AbsListView list, int position, int id) {
        // Asks the adapter for a fresh row view instead of a laid-out child, so any position can
        // be read whether or not it is on screen.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void searchOpensTheExactNameElseNoResultAndIgnoresBlank() {
        SearchDemo search = Robolectric.buildActivity(SearchDemo.class).setup().get();
        EditText field = (EditText) search.findViewById(R.id.et_search);
        // An exact catalog name opens the grid with that entry's section count (2) and
        // description.
        field.setText("龟兔赛跑");
        search.findViewById(R.id.tv_search_go).performClick();
        Intent i = shadowOf(search).getNextStartedActivity();
        assertEquals("ToolbarActivity 龟兔赛跑 2 Slow and steady wins.", i.getComponent().getShortClassName()
                .replaceAll(".*\\.", "") + " " + i.getStringExtra("videoName") + " "
                + i.getStringExtra("videoSection") + " " + i.getStringExtra("videoDesc"));

        // A partial name is not a match, and the keyboard search action behaves the same as the
        // search button.
        field.setText("龟兔");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        i = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchNoResultActivity.class.getName() + " 龟兔",
                i.getComponent().getClassName() + " " + i.getStringExtra("videoName"));

        // Whitespace-only input starts nothing.
        field.setText("  ");
        search.findViewById(R.id.tv_search_go).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());

        // With no catalog loaded, even an exact name leads to the no-result page rather than
        // failing.
        PlayerConfig.videos = null;
        field.setText("龟兔赛跑");
        search.findViewById(R.id.tv_search_go).performClick();
        assertEquals(SearchNoResultActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearIconEmptiesTheSearchField() {
        SearchDemo search = Robolectric.buildActivity(SearchDemo.class).setup().get();
        EditText field = (EditText) search.findViewById(R.id.et_search);
        field.requestFocus();
        field.setText("龟兔");
        long t = SystemClock.uptimeMillis();
        // The touch lands 5 px left of where the right padding begins, the spot the field treats
        // as its clear icon. The y value of 5 is near the top edge.
        float x = field.getWidth() - field.getPaddingRight() - 5;
        field.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void noResultSendsTheWishAndTellUsThanks() throws Exception {
        backend = HomeFragmentTest.backend(tmp);
        SearchNoResultActivity page = Robolectric.buildActivity(SearchNoResultActivity.class,
                new Intent(app, SearchNoResultActivity.class).putExtra("videoName", "小猪 & Co")).setup().get();
        TextView text = (TextView) page.findViewById(R.id.tv_no_result);
        assertEquals("没有您想学习的 小猪 & Co (┬＿┬)", text.getText().toString());
        // The wish is sent to the backend automatically when the page opens, before the button is
        // pressed. The wait is needed because sending is asynchronous.
        waitUntil(() -> backend.wishes().contains("小猪 & Co"));

        // The button hides itself and replaces the message text.
        page.findViewById(R.id.btn_tell_us).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.btn_tell_us).getVisibility());
        assertEquals("我们已经收到您的要求，学习资源已经在准备啦~~~", text.getText().toString());
    }

    @Test
    public void sectionGridOpensThePlayerRecordsAndMarksTheSection() {
        ActivityController<ToolbarActivity> c = Robolectric.buildActivity(ToolbarActivity.class,
                video(0).setClass(app, ToolbarActivity.class)).setup();
        ToolbarActivity screen = c.get();
        assertEquals("Three Little Pigs(三只小猪)", ((Toolbar) screen.findViewById(R.id.tl_head)).getTitle());
        assertEquals("Three pigs build houses.", ((TextView) screen.findViewById(R.id.tv_desc)).getText());
        AbsListView grid = (AbsListView) screen.findViewById(R.id.gv_planet);
        // One cell per section, labelled from 1, so position 3 shows "Section 4".
        assertEquals(4, grid.getCount());
        assertEquals("Section 4", row(grid, 3, R.id.tv_grid_section).getText());

        // Clicking position 2 opens section 3 of 4. It writes a history value of
        // pinyin_name_section and stores the zero-based index 2 for that video.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("PlayActivity 三只小猪 3/4 sanzhixiaozhu Three Little Pigs",
                opened(shadowOf(screen).getNextStartedActivity()));
        assertEquals("[sanzhixiaozhu_三只小猪_3]", new HttpUtils().getViewHistory(app).values().toString());
        assertEquals(2, HttpUtils.getSectionIndex(app, "三只小猪"));

        // The lifecycle round trip makes the grid re-read the saved index, and idling the looper
        // runs the posted redraw. The clicked cell turns yellow and the others keep colour 0.
        c.pause().stop().restart().start().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(app.getResources().getColor(R.color.yellow_normal),
                ((ColorDrawable) grid.getChildAt(2).getBackground()).getColor());
        assertEquals(0, ((ColorDrawable) grid.getChildAt(1).getBackground()).getColor());
    }

    @Test
    public void gridOpensSectionsFromThirteenForAVipOnly() throws Exception {
        // A video with 14 sections. Position 12 is section 13, the first one that needs VIP.
        backend = TestSupport.startBackend();
        ToolbarActivity screen = Robolectric.buildActivity(ToolbarActivity.class, new Intent(app, ToolbarActivity.class)
                .putExtra("videoName", "小王子").putExtra("videoSection", "14")
                .putExtra("videoNamePinyin", "xiaowangzi").putExtra("engName", "Prince")).setup().get();
        AbsListView grid = (AbsListView) screen.findViewById(R.id.gv_planet);
        // With no stored user, the click shows the login dialog.
        grid.performItemClick(null, 12, 12);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.et_login_phone));
        // Logged in without VIP, the click shows the VIP prompt, starts nothing and leaves the
        // history empty.
        MediaMusicPlayActivityTest.user(false);
        grid.performItemClick(null, 12, 12);
        MediaMusicPlayActivityTest.vip("成为VIP，任意学");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertTrue(new HttpUtils().getViewHistory(app).isEmpty());

        MediaMusicPlayActivityTest.user(true);
        grid.performItemClick(null, 12, 12);
        assertEquals("PlayActivity 小王子 13/14 xiaowangzi Prince", opened(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void historyListsNewestFirstAndOpensThePlayerFromTheCatalog() throws Exception {
        // The 5 ms gap gives the two saves different timestamps, and the newest-first order
        // depends on that.
        HttpUtils.saveSection(app, "三只小猪", "sanzhixiaozhu", "2");
        Thread.sleep(5);
        HttpUtils.saveSection(app, "龟兔赛跑", "guitusaipao", "1");
        ViewHistoryActivity history = Robolectric.buildActivity(ViewHistoryActivity.class).setup().get();
        AbsListView list = (AbsListView) history.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        // Rows read "name  Section n" with two spaces, newest first.
        assertEquals("龟兔赛跑  Section 1", row(list, 0, R.id.tv_video).getText());
        assertEquals("三只小猪  Section 2", row(list, 1, R.id.tv_video).getText());
        // The time is shown as yyyy-MM-dd HH:mm.
        assertTrue(row(list, 1, R.id.tv_time).getText().toString().matches("\\d{4}(-\\d\\d){2} \\d\\d:\\d\\d"));

        // Position 1 is the older entry. The "4" in 2/4 is the section count taken from the
        // catalog, since the history holds only the section.
        list.performItemClick(null, 1, 1);
        assertEquals("PlayActivity 三只小猪 2/4 sanzhixiaozhu Three Little Pigs",
                opened(shadowOf(history).getNextStartedActivity()));
    }

    @Test
    public void emptyHistoryShowsNothingAndAVideoMissingFromTheCatalogOpensNothing() {
        assertEquals(0, ((AbsListView) Robolectric.buildActivity(ViewHistoryActivity.class).setup().get()
                .findViewById(R.id.listView)).getCount());
        // The name is not in the catalog, so clicking its history row starts nothing.
        HttpUtils.saveSection(app, "白雪公主", "baixuegongzhu", "1");
        ViewHistoryActivity history = Robolectric.buildActivity(ViewHistoryActivity.class).setup().get();
        ((AbsListView) history.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void audioModeOpensTheMusicPlayerFromGridAndHistory() throws Exception {
        // Audio mode sends grid and history clicks to MediaMusicPlayActivity instead of
        // PlayActivity.
        PlayerConfig.useVideoPlayer = false;
        ToolbarActivity screen = Robolectric.buildActivity(ToolbarActivity.class,
                video(1).setClass(app, ToolbarActivity.class)).setup().get();
        AbsListView grid = (AbsListView) screen.findViewById(R.id.gv_planet);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("MediaMusicPlayActivity 龟兔赛跑 1/2 guitusaipao The Tortoise and the Hare",
                opened(shadowOf(screen).getNextStartedActivity()));

        // The history entry written by the grid click above is reopened, also in audio mode.
        ViewHistoryActivity history = Robolectric.buildActivity(ViewHistoryActivity.class).setup().get();
        ((AbsListView) history.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertEquals("MediaMusicPlayActivity 龟兔赛跑 1/2 guitusaipao The Tortoise and the Hare",
                opened(shadowOf(history).getNextStartedActivity()));
    }
}
