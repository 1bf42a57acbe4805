/*
 * Drives the home feed, search, song picker, column, discover and web screens under Robolectric.
 * Each test starts an activity from its intent action, then polls through Backend until the
 * asynchronously loaded adapters fill, and only then asserts on rows, started intents and results.
 * Several tests chain screens: the intent that one activity records as started next is passed to
 * start() to open the following screen. The global player is stopped after every test because it
 * outlives the activities.
 */
package com.iflytek.musicsearching.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.iflytek.musicsearching.testsupport.Screens.rowOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.model.DiangeEntity;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.componet.newhome.BigDiscoverEntity;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.musicsearching.testsupport.Backend;
import com.iflytek.musicsearching.testsupport.Bytes;
import com.iflytek.musicsearching.testsupport.Screens;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The home feed, search, picker, column, discover and web screens, started by their actions, on the seeded backend. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The song numbers, titles, keywords and counts asserted below are the data this rule seeds
     * and serves.
     */
    @Rule public Backend backend = new Backend();

    @After
    public void stopPlayer() {
        // PlayerCenter is a process-wide singleton, so a preview started in one test would
        // otherwise still be playing in the next.
        PlayerCenter.gloablInstance().stop();
    }

    private static Activity start(Class<? extends Activity> type, Intent intent) {
        // setup() drives create, start, resume and visible, so the layout exists and the first
        // loads have been requested before a test looks up views.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent action(String action) {
        return new Intent(action);
    }

    /** The view the list shows at a list position. */
    private static View row(ListView list, int position) {
        // populateItems makes the list create its child views from the adapter without a real
        // layout. getChildAt indexes visible children only, so the first visible position is
        // subtracted: position 3 with first visible 0 is child 3.
        shadowOf(list).populateItems();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static ListView pullList(Activity a, int id) {
        // Adapters, headers and footers live on the inner ListView, not on the pull-to-refresh
        // wrapper.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** The home screen as the splash starts it, once its hot songs have arrived. */
    private static Activity feed() throws Exception {
        final Activity home = start(HomePageActivity.class, action("com.iflytek.item.action.HomeActivityAction"));
        // The null check matters because the adapter may not be set on the first poll. Waiting for
        // at least one row means the hot songs have been loaded and bound.
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                ListAdapter hot = ((ListView) home.findViewById(R.id.hot_song)).getAdapter();
                return hot != null && hot.getCount() > 0;
            }
        });
        return home;
    }

    @Test
    public void hotSongPreviewPlaysAndSendsToTheDiangeScreen() throws Exception {
        Activity home = feed();
        ListView hot = (ListView) home.findViewById(R.id.hot_song);
        // The title check ties the later s003 assertion back to this same first hot song.
        final SongEntity song = (SongEntity) hot.getAdapter().getItem(0);
        assertEquals("月亮代表祝福", song.songName);

        row(hot, 0).findViewById(R.id.play_view).performClick();
        // The state is read from the song entity that the adapter holds, so the test sees what the
        // row itself reports once playback starts.
        Backend.stepUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return song.getPlayState().getPlayStatus() == PlayingState.PLAYING; }
        });

        // The row is looked up again rather than reused, so the click reaches the child view the
        // list currently shows after the play-state change.
        row(hot, 0).findViewById(R.id.send_song_view).performClick();
        Intent diange = shadowOf(home).getNextStartedActivity();
        assertEquals("com.iflytek.item.action.DiangePreivew", diange.getAction());
        // The task travels as a Serializable extra; its song number must be the hot song's.
        DiangeEntity task = (DiangeEntity) diange.getSerializableExtra("AppDefine.Diange.DiangeTaskExtra");
        assertEquals("s003", task.resinfo.songinfo.songNo);

        // the preview opens on the recommended scene: its greetings, and its song column behind 换首歌
        final DiangeActivity preview = (DiangeActivity) start(DiangeActivity.class, diange);
        // The greeting arrives after the preview loads its recommended scene, so the test waits
        // for it on the controller's entity.
        Backend.runUntil(() -> preview.getDiangeController().getDiangeEntity().resinfo.greetinginfo != null);
        assertEquals("g002", preview.getDiangeController().getDiangeEntity().resinfo.greetinginfo.greetingNo);
        preview.findViewById(R.id.new_preview_songinfo_verticalbreak).performClick();
        // The song choice is started for a result; that pending intent is opened as the picker
        // screen.
        Activity picker = start(FragmentStackActivity.class, shadowOf(preview).getNextStartedActivityForResult().intent);
        final ListView songs = pullList(picker, R.id.search_song_list_view);
        // rowOf gives a non-negative position only once some row is a SongEntity, which skips
        // header and loading rows.
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return rowOf(songs.getAdapter(), SongEntity.class) >= 0; }
        });
    }

    @Test
    public void typedSearchFindsTheSeededSong() throws Exception {
        Activity search = start(FragmentStackActivity.class, action("com.iflytek.item.action.SearchActivity"));
        ((EditText) search.findViewById(R.id.search_search_keyword)).setText("月亮");
        // The search is triggered by the text change itself, so the list only has to be found and
        // waited on.
        final ListView list = pullList(search, R.id.search_song_list_view);
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return rowOf(list.getAdapter(), SongEntity.class) >= 0; }
        });
        // The same rowOf position is used to read the item, so header rows before it are skipped.
        SongEntity found = (SongEntity) list.getAdapter().getItem(rowOf(list.getAdapter(), SongEntity.class));
        assertEquals("s003", found.songNo);
    }

    @Test
    public void aKeywordChangedBeforeTheFirstAnswerShowsTheNewKeywordsSongs() throws Exception {
        Activity search = start(FragmentStackActivity.class, action("com.iflytek.item.action.SearchActivity"));
        EditText keyword = (EditText) search.findViewById(R.id.search_search_keyword);
        // The first keyword has no hits and the second does. The hidden warning afterwards shows
        // that the empty answer to the superseded keyword was not displayed over the new results.
        keyword.setText("无此歌");
        keyword.setText("月亮");
        final ListView list = pullList(search, R.id.search_song_list_view);
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return rowOf(list.getAdapter(), SongEntity.class) >= 0; }
        });
        assertEquals(View.GONE, search.findViewById(R.id.warning_state_layout).getVisibility());
    }

    @Test
    public void searchWithoutHitsShowsTheServersMessage() throws Exception {
        final Activity search = start(FragmentStackActivity.class, action("com.iflytek.item.action.SearchActivity"));
        ((EditText) search.findViewById(R.id.search_search_keyword)).setText("无此歌");
        // With no hits the screen shows the warning layout instead of rows, so its visibility is
        // what the test waits on.
        final View warning = search.findViewById(R.id.warning_state_layout);
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return warning.getVisibility() == View.VISIBLE; }
        });
        assertEquals("没有找到与“无此歌”相关的歌曲",
                ((TextView) search.findViewById(R.id.warning_state_textView)).getText().toString());
        // The retry button stays hidden for this message.
        assertEquals(View.GONE, search.findViewById(R.id.warning_refresh_button).getVisibility());
    }

    @Test
    public void songPickerReturnsTheChosenSong() throws Exception {
        // The picker gets a column program number and a greeting name as extras and lists the
        // songs for them.
        Intent pick = action("com.iflytek.item.action.preview.SearchActivity")
                .putExtra("AppDefine.IntentExtra.SEARCH_TEXT_INFO", "1001000003")
                .putExtra("AppDefine.IntentExtra.SEARCH_TEXT_INFO_GREETING_NAME", "友情");
        Activity picker = start(FragmentStackActivity.class, pick);
        final ListView list = pullList(picker, R.id.search_song_list_view);
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return rowOf(list.getAdapter(), SongEntity.class) >= 0; }
        });
        // Send on the first song row returns the choice to the caller instead of starting another
        // screen.
        row(list, rowOf(list.getAdapter(), SongEntity.class)).findViewById(R.id.send_song_view).performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        SongEntity chosen = (SongEntity) shadowOf(picker).getResultIntent()
                .getSerializableExtra("AppDefine.IntentExtra.SELECT_SONG_ENTITY_INTO");
        // The first song the picker lists for this program is s002.
        assertEquals("s002", chosen.songNo);
    }

    @Test
    public void columnDetailListsTheColumnsSongs() throws Exception {
        // Only progNo and title are filled in, which is enough for the detail screen to load the
        // column's songs.
        SongColumnEntity column = new SongColumnEntity();
        column.progNo = "1001000001";
        column.title = "热门祝福";
        Activity detail = start(FragmentStackActivity.class, action("com.iflytek.item.action.ColumnDetailActivity")
                .putExtra("AppDefine.IntentExtra.COLUMN_ENTITY_INFO", column));
        final ListView list = pullList(detail, R.id.column_song_list_view);
        Backend.idleUntil(new Callable<Boolean>() {
            // Header and footer rows are subtracted so that only song rows count toward the three
            // expected.
            @Override public Boolean call() { return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 3; }
        });
        StringBuilder songs = new StringBuilder();
        // Songs sit after the header rows in adapter positions; with one header they are positions
        // 1 to 3. The expected string keeps the order the server returns.
        for (int i = 0; i < 3; i++) songs.append(((SongEntity) list.getAdapter().getItem(i + list.getHeaderViewsCount())).songNo).append(' ');
        assertEquals("s003 s001 s002 ", songs.toString());
    }

    @Test
    public void columnDetailWithoutAColumnCloses() {
        // Without the column extra the screen finishes during setup.
        Activity detail = start(FragmentStackActivity.class, action("com.iflytek.item.action.ColumnDetailActivity"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void searchTabOpensTheSearchWithAHotKeywordAndShowsTheShareApps() throws Exception {
        // The hot songs are not needed here, so the home screen is started without waiting for the
        // feed.
        final Activity home = start(HomePageActivity.class, action("com.iflytek.item.action.HomeActivityAction"));
        home.findViewById(R.id.homepage_tab_search).performClick();
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                // The grid is null until the search tab has been inflated, hence the null check.
                GridView words = (GridView) home.findViewById(R.id.search_hot_keyword_list);
                return words != null && words.getAdapter().getCount() > 0;
            }
        });
        GridView words = (GridView) home.findViewById(R.id.search_hot_keyword_list);
        // The grid has no laid-out children, so the first cell is built straight from its adapter.
        // Clicking its keyword starts a search carrying that keyword.
        words.getAdapter().getView(0, null, words).findViewById(R.id.keyword).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals("com.iflytek.item.action.SearchActivity", search.getAction());
        assertEquals("生日快乐", search.getStringExtra("AppDefine.IntentExtra.SEARCH_TEXT_INFO"));

        // The recommend button reveals the share panel, whose grid lists five apps.
        home.findViewById(R.id.app_recommend_btn).performClick();
        GridView apps = (GridView) home.findViewById(R.id.share_app_grid);
        assertEquals(View.VISIBLE, home.findViewById(R.id.share_app_view).getVisibility());
        assertEquals(5, apps.getAdapter().getCount());
    }

    @Test
    public void allColumnsOpenFromTheMoreCellAndLeadToAColumn() throws Exception {
        Activity home = feed();
        AdapterView<?> strip = (AdapterView<?>) home.findViewById(R.id.hot_song_columns);
        // The last cell of the column strip is the more entry: four columns plus more puts it at
        // position 4. The view argument is null; only the position and id are passed.
        int more = strip.getAdapter().getCount() - 1;
        strip.performItemClick(null, more, more);
        Intent all = shadowOf(home).getNextStartedActivity();
        assertEquals("com.iflytek.item.action.SongColumnsAction", all.getAction());

        Activity columns = start(FragmentStackActivity.class, all);
        final ListView list = pullList(columns, R.id.song_column_list_view);
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return rowOf(list.getAdapter(), SongColumnEntity.class) >= 0; }
        });
        int first = rowOf(list.getAdapter(), SongColumnEntity.class);
        // The rows from the first column up to the footer are the three seeded columns.
        assertEquals(3, list.getAdapter().getCount() - first - list.getFooterViewsCount());
        // Clicking the first column starts the detail screen with that column attached as an
        // extra.
        list.performItemClick(row(list, first), first, first);
        Intent detail = shadowOf(columns).getNextStartedActivity();
        assertEquals("com.iflytek.item.action.ColumnDetailActivity", detail.getAction());
        assertEquals("1001000001", ((SongColumnEntity) detail.getSerializableExtra("AppDefine.IntentExtra.COLUMN_ENTITY_INFO")).progNo);
    }

    @Test
    public void discoverItemOpensItsPageAndThePagesLinkSendsTheSong() throws Exception {
        Activity home = feed();
        // isShown is true only if the view and all its ancestors are visible, so the discover
        // section must be on screen in the feed.
        assertTrue(home.findViewById(R.id.big_discover_more_tv).isShown());
        home.findViewById(R.id.big_discover_more_tv).performClick();
        Intent more = shadowOf(home).getNextStartedActivity();
        assertEquals("com.iflytek.item.action.BigDiscoverAction", more.getAction());

        Activity discover = start(BigDiscoverActivity.class, more);
        final ListView list = pullList(discover, R.id.fragment_discover_content_listview);
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return rowOf(list.getAdapter(), BigDiscoverEntity.class) >= 0; }
        });
        int first = rowOf(list.getAdapter(), BigDiscoverEntity.class);
        assertEquals("今日推荐", ((BigDiscoverEntity) list.getAdapter().getItem(first)).title);
        // Clicking a discover item starts the web screen, whose intent is opened next.
        list.performItemClick(row(list, first), first, first);

        Activity web = start(FragmentStackActivity.class, shadowOf(discover).getNextStartedActivity());
        WebView view = (WebView) web.findViewById(R.id.webView);
        // The page HTML is fetched through page(), and the regex captures the first href using the
        // zxdgcallback scheme.
        Matcher link = Pattern.compile("href=\"(zxdgcallback:[^\"]*)\"").matcher(page(web));
        assertTrue(link.find());
        // In attribute values the HTML carries & as &amp;, so it is unescaped the way a WebView
        // would before the URL reaches the client. The client reports the URL as handled and
        // starts the send screen.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1).replace("&amp;", "&")));
        Intent send = shadowOf(web).getNextStartedActivity();
        assertEquals("com.iflytek.item.action.DiangeSend", send.getAction());
        assertEquals("s002", ((DiangeEntity) send.getSerializableExtra("AppDefine.Diange.DiangeTaskExtra")).resinfo.songinfo.songNo);
    }

    @Test
    public void bannerAndResearchEntriesOpenTheirPages() throws Exception {
        Activity home = feed();
        // The banner is found by walking the decor view for an ImageView tagged with the column of
        // that title.
        ImageView banner = Screens.find(home.getWindow().getDecorView(), ImageView.class, v -> v.getTag() instanceof SongColumnEntity
                && "友情岁月".equals(((SongColumnEntity) v.getTag()).title));
        banner.performClick();
        // The banner opens a web screen whose page carries the column title as a heading.
        assertTrue(page(start(FragmentStackActivity.class, shadowOf(home).getNextStartedActivity())).contains("<h3>友情岁月</h3>"));

        home.findViewById(R.id.user_research).performClick();
        assertTrue(page(start(FragmentStackActivity.class, shadowOf(home).getNextStartedActivity())).contains("通讯录"));
    }

    /** What the web screen's WebView was asked to load, fetched from the server (Robolectric's WebView loads nothing). */
    private static String page(Activity web) throws Exception {
        // A screen that finished during setup has no page to read, so this is checked first.
        assertFalse(web.isFinishing());
        // The last URL handed to the WebView is opened directly and its body decoded as UTF-8.
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        return new String(Bytes.read(new URL(url).openStream()), StandardCharsets.UTF_8);
    }
}
