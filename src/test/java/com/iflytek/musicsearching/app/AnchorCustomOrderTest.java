/*
 * Drives the custom-order screens end to end under Robolectric against the Backend rule. The tests
 * use its idle helpers to wait for each asynchronous result instead of fixed delays. open() walks
 * from the home screen to the custom-order activity, and myOrders() walks to the 我的定制 list; both
 * wait until data has arrived before they return. Tests either go through the UI or post requests
 * directly to set up server state, then check what the lists, titles and toasts show. Rows are
 * read by asking adapters for fresh views, not by looking at laid-out children.
 */
package com.iflytek.musicsearching.app;

import static org.junit.Assert.assertEquals;
import static com.iflytek.musicsearching.testsupport.Screens.rowOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.model.AnchorCommentEntity;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.componet.model.AnchorOrderEntity;
import com.iflytek.musicsearching.componet.model.MyOrderAnchorEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.CommentAnchorRequest;
import com.iflytek.musicsearching.http.request.GetMyOrderAnchorRequest;
import com.iflytek.musicsearching.http.request.SubmitAnchorOrderRequest;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.musicsearching.testsupport.Backend;
import com.iflytek.musicsearching.testsupport.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** An anchor's 定制 screen (AnchorDetailActivity), reached from 主播送: login first, the order form, 定制记录, 评论; my custom orders. */
@RunWith(RobolectricTestRunner.class)
public class AnchorCustomOrderTest {
    private static final String TEL = "13800000001";
    /** stubs/server/seed.json gives this number a recording, a refused and a completed order. */
    private static final String SEEDED_TEL = "13600000001";

    /**
     * A rule field; JUnit builds a fresh test instance for each test, so each test gets its own
     * Backend.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void loggedOutOrderLogsInThenTheOrderIsStoredAndListedUnder定制记录() throws Exception {
        final AnchorDetailActivity a = open();
        // While logged out, the order button must send the user to login for a result instead of
        // opening the form.
        a.findViewById(R.id.record_order).performClick();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.iflytek.item.action.LoginAction", login.intent.getAction());
        assertEquals(1002, login.requestCode);
        // The backend login comes before the result is delivered, so whatever the activity does on
        // RESULT_OK finds the number logged in.
        backend.logIn(TEL);
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        // Checked straight after the result, with no idling in between.
        assertEquals(View.VISIBLE, a.findViewById(R.id.post_record_layout).getVisibility());

        // The theme tags arrive asynchronously; a click before they render would find no view.
        Backend.idleUntil(tagShown(a, "表白"));
        Screens.withText(a.findViewById(R.id.post_record_layout), "表白").performClick();
        ((EditText) a.findViewById(R.id.sender_name)).setText("小明");
        ((EditText) a.findViewById(R.id.receiver_name)).setText("小红");
        ((EditText) a.findViewById(R.id.additional_info)).setText("生日快乐");
        a.findViewById(R.id.send_order).performClick();

        // The pull-to-refresh wrapper holds the real ListView, whose adapter is read.
        final ListView orders = ((PullToRefreshListView) a.findViewById(R.id.orders_list_view)).getRefreshableView();
        // the list already shows the seeded orders; the new one comes on top
        final Callable<AnchorOrderEntity> newest = () -> {
            // A negative rowOf result is read as no order row yet and gives null.
            int at = rowOf(orders.getAdapter(), AnchorOrderEntity.class);
            return at < 0 ? null : (AnchorOrderEntity) orders.getAdapter().getItem(at);
        };
        // Waits on the sender name, because the seeded orders already give the list an order row.
        Backend.idleUntil(() -> newest.call() != null && "小明".equals(newest.call().senderName));
        AnchorOrderEntity order = newest.call();
        assertEquals("表白", order.tagValue);
        assertEquals("小红", order.receiverName);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.program_pager)).getCurrentItem());

        // the next order starts without a theme: the first order's one is not sent unseen
        a.findViewById(R.id.record_order).performClick();
        ((EditText) a.findViewById(R.id.sender_name)).setText("小刚");
        ((EditText) a.findViewById(R.id.receiver_name)).setText("小丽");
        a.findViewById(R.id.send_order).performClick();
        // No tag is clicked this time, so validation stops at the theme check.
        assertEquals(a.getString(R.string.anchor_order_tag_empty), Screens.toastText());
    }

    @Test
    public void orderFormRefusesEmptyFieldsAndKeepsTextTo50Characters() throws Exception {
        // Logged in before opening, so the order button goes straight to the form.
        backend.logIn(TEL);
        final AnchorDetailActivity a = open();
        a.findViewById(R.id.record_order).performClick();
        Backend.idleUntil(tagShown(a, "生日"));
        View send = a.findViewById(R.id.send_order);

        // Each click checks one more field in a fixed order (theme, sender, receiver), and only
        // the first empty one is reported.
        send.performClick();
        assertEquals(a.getString(R.string.anchor_order_tag_empty), Screens.toastText());
        Screens.withText(a.findViewById(R.id.post_record_layout), "生日").performClick();
        send.performClick();
        assertEquals(a.getString(R.string.anchor_order_sender_empty), Screens.toastText());
        ((EditText) a.findViewById(R.id.sender_name)).setText("小明");
        send.performClick();
        assertEquals(a.getString(R.string.anchor_order_rev_empty), Screens.toastText());

        EditText text = (EditText) a.findViewById(R.id.additional_info);
        // Sixty copies of one character, made by replacing every char of a zero-filled array; the
        // field keeps only 50.
        text.setText(new String(new char[60]).replace('\0', '字'));
        assertEquals(50, text.getText().length());
    }

    @Test
    public void myCustomOrdersAreListedUnder我的定制OfThe我的Tab() throws Exception {
        backend.logIn(TEL);
        final AtomicBoolean ordered = new AtomicBoolean();
        // Places the order through the request directly, skipping the form; the error listener
        // turns any failure into a test failure.
        new SubmitAnchorOrderRequest(101, "", "1", "小明", "小红", new Response.Listener<ResponseEntity<SubmitAnchorOrderRequest.Result>>() {
            @Override public void onResponse(ResponseEntity<SubmitAnchorOrderRequest.Result> r) { ordered.set(true); }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError e) { throw new AssertionError(e); }
        }).postRequest();
        // Waits for the response before opening the list, so the new order is already on the
        // server.
        Backend.idleUntil(ordered::get);

        ListView mine = myOrders();
        int at = rowOf(mine.getAdapter(), MyOrderAnchorEntity.class);
        assertEquals("晓晓", ((MyOrderAnchorEntity) mine.getAdapter().getItem(at)).anchorpersonName);
        View row = mine.getAdapter().getView(at, null, mine);
        // The row's view is built from the adapter so the status text can be read as it is
        // displayed.
        assertEquals("排队中[1]", ((TextView) row.findViewById(R.id.check_status)).getText().toString());
    }

    @Test
    public void under我的定制TheSeededNumbersCompletedOrderPlaysAndBothFinishedOrdersAreDeleted() throws Exception {
        backend.logIn(SEEDED_TEL);
        final ListView mine = myOrders();
        // The seeded orders in list order, with the refusal reason appended by states().
        assertEquals("[录音中, 审核未通过 内容不符合要求, 已完成]", states(mine).toString());
        // The completed order is the third order row, two after the first.
        final MyOrderAnchorEntity done = (MyOrderAnchorEntity) mine.getAdapter().getItem(rowOf(mine.getAdapter(), MyOrderAnchorEntity.class) + 2);
        row(mine, "已完成").findViewById(R.id.play_status_view).performClick();
        Backend.stepUntil(() -> done.getPlayState().getPlayStatus() == PlayingState.PLAYING);
        // Stops the shared player so playback does not carry on past this point.
        PlayerCenter.gloablInstance().stop();

        for (String state : new String[] {"审核未通过", "已完成"}) {
            row(mine, state).findViewById(R.id.btn_del).performClick();
            // Each delete asks for confirmation, and the latest dialog's ok button confirms it.
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            // Each states() call rebuilds the rows from the adapter, so the wait ends once the
            // deleted row is gone.
            Backend.idleUntil(() -> !states(mine).toString().contains(state));
        }
        assertEquals("[录音中]", states(mine).toString());
        final AtomicReference<List<MyOrderAnchorEntity>> stored = new AtomicReference<>();
        // Asks the server itself, which shows the deletions were stored and not only hidden from
        // the list.
        new GetMyOrderAnchorRequest(0, 10, r -> stored.set(r.Result.entities), e -> { throw new AssertionError(e); }).postRequest();
        Backend.idleUntil(() -> stored.get() != null);
        assertEquals(1, stored.get().size());
        // The remaining order is the recording one, whose stored status is "2".
        assertEquals("2", stored.get().get(0).checkStatus);
    }

    @Test
    public void the评论PageListsTheAnchorsCommentsAndItsBoxSendsANewOneToTheTop() throws Exception {
        backend.logIn(TEL);
        AnchorDetailActivity a = open();
        ViewPager pages = (ViewPager) a.findViewById(R.id.program_pager);
        assertEquals("评论", pages.getAdapter().getPageTitle(2));
        pages.setCurrentItem(2);
        final ListView comments = ((PullToRefreshListView) a.findViewById(R.id.comments_list_view)).getRefreshableView();
        // Waits until the adapter holds at least one comment row; rows that are not comments are
        // skipped when the texts are collected.
        Backend.idleUntil(() -> rowOf(comments.getAdapter(), AnchorCommentEntity.class) >= 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            Object item = comments.getAdapter().getItem(i);
            if (item instanceof AnchorCommentEntity) texts.add(((AnchorCommentEntity) item).content);
        }
        assertEquals("[生日祝福录得真好, 声音好温柔]", texts.toString());
        final TextView title = (TextView) a.findViewById(R.id.comment_title);
        // The title counts the comments, here the two seeded ones.
        assertEquals("评论（2）", title.getText().toString());

        EditText box = (EditText) a.findViewById(R.id.comment_order);
        // An empty box is still sent, and the toast shows the reply's error message.
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Backend.idleUntilAnswered();
        assertEquals("缺少参数 commentContent", ShadowToast.getTextOfLatestToast());
        box.setText("想听你唱歌");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The count in the title rising to 3 marks the new comment's arrival.
        Backend.idleUntil(() -> "评论（3）".equals(title.getText().toString()));
        AnchorCommentEntity top = (AnchorCommentEntity) comments.getAdapter().getItem(rowOf(comments.getAdapter(), AnchorCommentEntity.class));
        assertEquals("想听你唱歌", top.content);
        // A successful send clears the box.
        assertEquals("", box.getText().toString());
    }

    @Test
    public void pullingThe评论ListDownShowsTheCommentsSentSinceEachTime() throws Exception {
        backend.logIn(TEL);
        AnchorDetailActivity a = open();
        ((ViewPager) a.findViewById(R.id.program_pager)).setCurrentItem(2);
        final TextView title = (TextView) a.findViewById(R.id.comment_title);
        Backend.idleUntil(() -> "评论（2）".equals(title.getText().toString()));
        PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.comments_list_view);
        // Each round posts one comment directly and then pulls to refresh, so the title must go 2
        // → 3 → 4.
        for (final String shown : new String[] {"评论（3）", "评论（4）"}) {
            final AtomicBoolean sent = new AtomicBoolean();
            new CommentAnchorRequest(101, "再来一首", 0, r -> sent.set(true), e -> { throw new AssertionError(e); }).postRequest();
            Backend.idleUntil(sent::get);
            list.setRefreshing();
            Backend.idleUntil(() -> shown.equals(title.getText().toString()));
        }
    }

    /** 我的 tab of the home screen, its 我的定制 page, once the list shows the user's orders. */
    private static ListView myOrders() throws Exception {
        // Opens a new home activity on each call. The pager keeps several pages as children, each
        // with a records list, so every child is scanned for the one whose adapter holds an order
        // row. The one-element array lets the lambda hand that list out.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent("com.iflytek.item.action.HomeActivityAction")).setup().get();
        home.findViewById(R.id.homepage_tab_my).performClick();
        // Runs the queued main-looper work so the tab switch finishes before the pager is read.
        shadowOf(Looper.getMainLooper()).idle();
        final ViewPager pages = (ViewPager) home.findViewById(R.id.view_pager);
        assertEquals("我的定制", pages.getAdapter().getPageTitle(2));
        pages.setCurrentItem(2);
        final ListView[] mine = new ListView[1];
        Backend.idleUntil(() -> {
            for (int i = 0; i < pages.getChildCount(); i++) {
                ListView l = ((PullToRefreshListView) pages.getChildAt(i).findViewById(R.id.records_list_view)).getRefreshableView();
                if (rowOf(l.getAdapter(), MyOrderAnchorEntity.class) >= 0) mine[0] = l;
            }
            return mine[0] != null;
        });
        return mine[0];
    }

    /** The views of the list's order rows, in list order. */
    private static List<View> orderRows(ListView list) {
        // getView with no convertView builds a new row from the adapter's current data, whether or
        // not that row is on screen.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof MyOrderAnchorEntity) rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** Each order row's state as it reads, with the refusal's reason where it shows. */
    private static List<String> states(ListView list) {
        List<String> states = new ArrayList<>();
        for (View row : orderRows(list)) {
            // The reason is added after one space only when it is visible, e.g. a refused order
            // reads "审核未通过 内容不符合要求".
            TextView reason = (TextView) row.findViewById(R.id.check_fail_reason);
            states.add(((TextView) row.findViewById(R.id.check_status)).getText()
                    + (reason.getVisibility() == View.VISIBLE ? " " + reason.getText() : ""));
        }
        return states;
    }

    /**
     * Matches the status text exactly, so "排队中[1]" would not match "排队中"; the first matching row
     * wins, and none throws.
     */
    private static View row(ListView list, String state) {
        for (View row : orderRows(list)) {
            if (((TextView) row.findViewById(R.id.check_status)).getText().toString().equals(state)) return row;
        }
        throw new AssertionError("no order reads " + state);
    }

    /** 主播送 on the home feed, its first anchor (晓晓), then 定制 there; once the screen shows the anchor and the order notes. */
    private AnchorDetailActivity open() throws Exception {
        // Each hop starts the next activity from the intent the previous one launched, through
        // Screens.start.
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent("com.iflytek.item.action.HomeActivityAction")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.home_page_new_anchor).performClick();
        Activity list = Screens.start(shadowOf(home).getNextStartedActivity());
        final ListView anchors = ((PullToRefreshListView) list.findViewById(R.id.fragment_anchor_list_listview)).getRefreshableView();
        // The anchor list fills asynchronously; the first anchor row is clicked once it exists.
        Backend.idleUntil(() -> rowOf(anchors.getAdapter(), AnchorEntity.class) >= 0);
        int first = rowOf(anchors.getAdapter(), AnchorEntity.class);
        anchors.performItemClick(anchors, first, anchors.getItemIdAtPosition(first));
        Activity detail = Screens.start(shadowOf(list).getNextStartedActivityForResult().intent);
        detail.findViewById(R.id.anchor_custom_order).performClick();
        final AnchorDetailActivity a = (AnchorDetailActivity) Screens.start(shadowOf(detail).getNextStartedActivity());
        // Returns only when both the anchor title and the order notes are filled, so tests start
        // from a loaded screen.
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                return "晓晓-24岁".equals(((TextView) a.findViewById(R.id.anchor_name_title)).getText().toString())
                        && ((TextView) a.findViewById(R.id.record_tip)).getText().length() > 0;
            }
        });
        return a;
    }

    /**
     * Wraps the tag lookup as a condition for idleUntil; a non-null result means the tag's view
     * exists in the form.
     */
    private static Callable<Boolean> tagShown(final Activity a, final String tag) {
        return new Callable<Boolean>() {
            @Override public Boolean call() { return Screens.withText(a.findViewById(R.id.post_record_layout), tag) != null; }
        };
    }

}
