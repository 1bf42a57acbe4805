/*
 * Drives the anchor list and an anchor's detail screen against the local BackendServer that the
 * Backend rule runs. Each screen is built by hand from the intent that the previous screen fired,
 * so the test delivers results back with receiveResult and advances the main looper itself.
 * Backend.idleUntil runs the looper until a condition holds, and that is how every wait on a
 * network answer works. The items helper reads typed rows out of the PullToRefreshListView
 * adapters. serverShows asks the server directly, so the praise counts are checked on both sides.
 */
package com.iflytek.musicsearching.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.componet.model.AnchorRecordEntity;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.LoadAnchorByIdRequest;
import com.iflytek.musicsearching.testsupport.Backend;
import com.iflytek.musicsearching.testsupport.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/** The anchor list ("主播送", opened as the home feed's new-anchor entry opens it) and an anchor's detail. */
@RunWith(RobolectricTestRunner.class)
public class AnchorListAndDetailTest {
    private static final String TEL = "13800000001";
    /**
     * Used for requests the test posts itself: any Volley error throws, so a failed lookup shows
     * up as a test failure instead of leaving the response empty.
     */
    private static final Response.ErrorListener FAIL = new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError e) { throw new AssertionError(e); }
    };

    /**
     * Gives each test its own server through backend.server and a login helper; the retry test
     * swaps backend.server for a fresh instance.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void listShowsTheSeededAnchors() throws Exception {
        Activity list = openList();
        List<String> names = new ArrayList<>();
        // Only AnchorEntity rows are kept, so any other item types in the adapter do not affect
        // the name order compared below.
        for (AnchorEntity a : items(list, R.id.fragment_anchor_list_listview, AnchorEntity.class)) names.add(a.name);
        assertEquals("[晓晓, 大海]", names.toString());
    }

    @Test
    public void retryAfterAFailedLoadShowsTheAnchors() throws Exception {
        // With the server stopped before the list opens, the first load fails and the warning
        // layout appears.
        backend.server.stop();
        final Activity list = open();
        final View failed = list.findViewById(R.id.warning_state_layout);
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return failed.getVisibility() == View.VISIBLE; }
        });
        // The restarted server can listen on a different port, so every base URL is pointed at it
        // before the retry button is pressed.
        backend.server = BackendServer.start(0);
        String host = "127.0.0.1:" + backend.server.port();
        RequestController.UrlConfig.updateBaseUrl(host, host, host, host);
        list.findViewById(R.id.warning_refresh_button).performClick();
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                // Two rows means the retry reloaded both seeded anchors.
                return items(list, R.id.fragment_anchor_list_listview, AnchorEntity.class).size() == 2;
            }
        });
    }

    @Test
    public void praiseAndUnpraiseCountOnTheServerAndTheCountGoesBackToTheList() throws Exception {
        backend.logIn(TEL);
        Activity list = openList();
        ShadowActivity.IntentForResult open = openFirstAnchor(list);
        // Built from a copy, so the detail screen cannot change open.intent, which receiveResult
        // later uses to match the request.
        final Activity detail = Robolectric.buildActivity(FragmentStackActivity.class, new Intent(open.intent)).setup().get();
        final TextView count = (TextView) detail.findViewById(R.id.praise_number);
        // 10 is the first anchor's seeded count; taps made before it appears would act on an
        // unloaded screen.
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return "10".equals(count.getText().toString()); }
        });

        // each tap waits for the app to have the answer: the screen ignores a tap while its praise is in flight
        detail.findViewById(R.id.anchor_prase_btn).performClick();
        Backend.idleUntilAnswered();
        // Each tap toggles: 10 becomes 11 with status "1", the next tap goes back to 10 with "2",
        // and the third returns to 11 with "1".
        serverShows(11, "1");
        detail.findViewById(R.id.anchor_prase_btn).performClick();
        Backend.idleUntilAnswered();
        serverShows(10, "2");
        detail.findViewById(R.id.anchor_prase_btn).performClick();
        Backend.idleUntilAnswered();
        serverShows(11, "1");

        detail.findViewById(R.id.back_btn).performClick();
        // No framework launched these activities, so the detail's result intent is handed to the
        // list by hand, matched by the original request intent.
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // Lets the list apply the result before its first row is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(11, items(list, R.id.fragment_anchor_list_listview, AnchorEntity.class).get(0).praiseNumber);
    }

    @Test
    public void aRecordTypeTagFiltersTheRecordingsAnd点歌OpensTheSendScreen() throws Exception {
        Activity list = openList();
        final Activity detail = Robolectric.buildActivity(FragmentStackActivity.class, openFirstAnchor(list).intent)
                .setup().get();
        // Before any tag is chosen, the first anchor lists a single record.
        Backend.idleUntil(recordsAre(detail, "[生日祝福]"));

        // Tapping the tag reloads the records, and only the one carrying that tag remains.
        Screens.withText(detail.findViewById(R.id.anchor_order_tag_gv), "祝福").performClick();
        Backend.idleUntil(recordsAre(detail, "[新年快乐]"));

        ListView records = ((PullToRefreshListView) detail.findViewById(R.id.anchor_record_list)).getRefreshableView();
        // The 点歌 button on a record row starts the send screen and passes the task as a
        // serializable extra.
        Screens.withText(records, "点歌").performClick();
        Intent send = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.iflytek.item.action.DiangeSend", send.getAction());
        assertNotNull(send.getSerializableExtra("AppDefine.Diange.DiangeTaskExtra"));
    }

    /** Starts the list with the intent ActivityJumper.startAnchorList (the new-anchor entry) sends. */
    private Activity openList() throws Exception {
        // Fails by never returning if the list stays empty; openList is used only where the server
        // is up.
        final Activity list = open();
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                return !items(list, R.id.fragment_anchor_list_listview, AnchorEntity.class).isEmpty();
            }
        });
        return list;
    }

    private Activity open() {
        // A bare Activity fires the jump, so the intent is exactly what
        // ActivityJumper.startAnchorList builds; the assertion checks that it resolves to
        // FragmentStackActivity.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityJumper.startAnchorList(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(FragmentStackActivity.class.getName(), Screens.activityFor(intent));
        return Robolectric.buildActivity(FragmentStackActivity.class, intent).setup().get();
    }

    /**
     * Clicks the first row whose item is an AnchorEntity and returns the for-result request it
     * started. If there is no such row, nothing is started and the action check fails.
     */
    private static ShadowActivity.IntentForResult openFirstAnchor(Activity list) {
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.fragment_anchor_list_listview)).getRefreshableView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItem(i) instanceof AnchorEntity) {
                rows.performItemClick(rows, i, rows.getAdapter().getItemId(i));
                break;
            }
        }
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        assertEquals("com.iflytek.item.action.AnchorDetailNewActivity", open.intent.getAction());
        return open;
    }

    /**
     * Compares the titles' toString form, for example "[生日祝福]", so both order and count must
     * match.
     */
    private static Callable<Boolean> recordsAre(final Activity detail, final String titles) {
        return new Callable<Boolean>() {
            @Override public Boolean call() {
                List<String> list = new ArrayList<>();
                for (AnchorRecordEntity r : items(detail, R.id.anchor_record_list, AnchorRecordEntity.class)) list.add(r.title);
                return titles.equals(list.toString());
            }
        };
    }

    /**
     * The null check sits in the loop condition, so a list without an adapter yet yields an empty
     * result and callers keep waiting.
     */
    private static <T> List<T> items(Activity a, int listId, Class<T> type) {
        ListView list = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
        List<T> found = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) found.add(type.cast(list.getAdapter().getItem(i)));
        }
        return found;
    }

    /** Asks the server for anchor 101 until it reports this count and status. */
    private void serverShows(final long praiseNumber, final String praiseStatus) throws Exception {
        // The whole request repeats in the outer wait, because the server may not yet reflect the
        // last tap; got is cleared each round so the inner wait sees only the new answer.
        final AtomicReference<AnchorEntity> got = new AtomicReference<>();
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                got.set(null);
                new LoadAnchorByIdRequest(101, new Response.Listener<ResponseEntity<LoadAnchorByIdRequest.Result>>() {
                    @Override public void onResponse(ResponseEntity<LoadAnchorByIdRequest.Result> r) { got.set(r.Result.entity); }
                }, FAIL).postRequest();
                Backend.idleUntil(new Callable<Boolean>() {
                    @Override public Boolean call() { return got.get() != null; }
                });
                return got.get().praiseNumber == praiseNumber && praiseStatus.equals(got.get().praiseStatus);
            }
        });
    }
}
