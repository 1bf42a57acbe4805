package com.iflytek.musicsearching.app;

import static org.junit.Assert.assertEquals;
import static com.iflytek.musicsearching.testsupport.Screens.rowOf;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import com.iflytek.musicsearching.http.request.SubmitAnchorOrderRequest;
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
import java.util.concurrent.atomic.AtomicBoolean;

/** An anchor's 定制 screen (AnchorDetailActivity), reached from 主播送: login first, the order form, 定制记录, 评论; my custom orders. */
@RunWith(RobolectricTestRunner.class)
public class AnchorCustomOrderTest {
    private static final String TEL = "13800000001";

    @Rule
    public Backend backend = new Backend();

    @Test
    public void loggedOutOrderLogsInThenTheOrderIsStoredAndListedUnder定制记录() throws Exception {
        final AnchorDetailActivity a = open();
        a.findViewById(R.id.record_order).performClick();
        ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.iflytek.item.action.LoginAction", login.intent.getAction());
        assertEquals(1002, login.requestCode);
        backend.logIn(TEL);
        shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        assertEquals(View.VISIBLE, a.findViewById(R.id.post_record_layout).getVisibility());

        Backend.idleUntil(tagShown(a, "表白"));
        Screens.withText(a.findViewById(R.id.post_record_layout), "表白").performClick();
        ((EditText) a.findViewById(R.id.sender_name)).setText("小明");
        ((EditText) a.findViewById(R.id.receiver_name)).setText("小红");
        ((EditText) a.findViewById(R.id.additional_info)).setText("生日快乐");
        a.findViewById(R.id.send_order).performClick();

        final ListView orders = ((PullToRefreshListView) a.findViewById(R.id.orders_list_view)).getRefreshableView();
        Backend.idleUntil(() -> rowOf(orders.getAdapter(), AnchorOrderEntity.class) >= 0);
        AnchorOrderEntity order = (AnchorOrderEntity) orders.getAdapter().getItem(rowOf(orders.getAdapter(), AnchorOrderEntity.class));
        assertEquals("表白", order.tagValue);
        assertEquals("小明", order.senderName);
        assertEquals("小红", order.receiverName);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.program_pager)).getCurrentItem());
    }

    @Test
    public void orderFormRefusesEmptyFieldsAndKeepsTextTo50Characters() throws Exception {
        backend.logIn(TEL);
        final AnchorDetailActivity a = open();
        a.findViewById(R.id.record_order).performClick();
        Backend.idleUntil(tagShown(a, "生日"));
        View send = a.findViewById(R.id.send_order);

        send.performClick();
        assertEquals(a.getString(R.string.anchor_order_tag_empty), Screens.toastText());
        Screens.withText(a.findViewById(R.id.post_record_layout), "生日").performClick();
        send.performClick();
        assertEquals(a.getString(R.string.anchor_order_sender_empty), Screens.toastText());
        ((EditText) a.findViewById(R.id.sender_name)).setText("小明");
        send.performClick();
        assertEquals(a.getString(R.string.anchor_order_rev_empty), Screens.toastText());

        EditText text = (EditText) a.findViewById(R.id.additional_info);
        text.setText(new String(new char[60]).replace('\0', '字'));
        assertEquals(50, text.getText().length());
    }

    @Test
    public void myCustomOrdersAreListedUnder我的定制OfThe我的Tab() throws Exception {
        backend.logIn(TEL);
        final AtomicBoolean ordered = new AtomicBoolean();
        new SubmitAnchorOrderRequest(101, "", "1", "小明", "小红", new Response.Listener<ResponseEntity<SubmitAnchorOrderRequest.Result>>() {
            @Override public void onResponse(ResponseEntity<SubmitAnchorOrderRequest.Result> r) { ordered.set(true); }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError e) { throw new AssertionError(e); }
        }).postRequest();
        Backend.idleUntil(ordered::get);

        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent("com.iflytek.item.action.HomeActivityAction")).setup().get();
        home.findViewById(R.id.homepage_tab_my).performClick();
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
        int at = rowOf(mine[0].getAdapter(), MyOrderAnchorEntity.class);
        assertEquals("晓晓", ((MyOrderAnchorEntity) mine[0].getAdapter().getItem(at)).anchorpersonName);
        View row = mine[0].getAdapter().getView(at, null, mine[0]);
        assertEquals("排队中[1]", ((TextView) row.findViewById(R.id.check_status)).getText().toString());
    }

    @Test
    public void the评论PageListsTheAnchorsComments() throws Exception {
        AnchorDetailActivity a = open();
        ViewPager pages = (ViewPager) a.findViewById(R.id.program_pager);
        assertEquals("评论", pages.getAdapter().getPageTitle(2));
        pages.setCurrentItem(2);
        final ListView comments = ((PullToRefreshListView) a.findViewById(R.id.comments_list_view)).getRefreshableView();
        Backend.idleUntil(() -> rowOf(comments.getAdapter(), AnchorCommentEntity.class) >= 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < comments.getAdapter().getCount(); i++) {
            Object item = comments.getAdapter().getItem(i);
            if (item instanceof AnchorCommentEntity) texts.add(((AnchorCommentEntity) item).content);
        }
        assertEquals("[生日祝福录得真好, 声音好温柔]", texts.toString());
        assertEquals("评论（2）", ((TextView) a.findViewById(R.id.comment_title)).getText().toString());
    }

    /** 主播送 on the home feed, its first anchor (晓晓), then 定制 there; once the screen shows the anchor and the order notes. */
    private AnchorDetailActivity open() throws Exception {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent("com.iflytek.item.action.HomeActivityAction")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.home_page_new_anchor).performClick();
        Activity list = Screens.start(shadowOf(home).getNextStartedActivity());
        final ListView anchors = ((PullToRefreshListView) list.findViewById(R.id.fragment_anchor_list_listview)).getRefreshableView();
        Backend.idleUntil(() -> rowOf(anchors.getAdapter(), AnchorEntity.class) >= 0);
        int first = rowOf(anchors.getAdapter(), AnchorEntity.class);
        anchors.performItemClick(anchors, first, anchors.getItemIdAtPosition(first));
        Activity detail = Screens.start(shadowOf(list).getNextStartedActivityForResult().intent);
        detail.findViewById(R.id.anchor_custom_order).performClick();
        final AnchorDetailActivity a = (AnchorDetailActivity) Screens.start(shadowOf(detail).getNextStartedActivity());
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                return "晓晓-24岁".equals(((TextView) a.findViewById(R.id.anchor_name_title)).getText().toString())
                        && ((TextView) a.findViewById(R.id.record_tip)).getText().length() > 0;
            }
        });
        return a;
    }

    private static Callable<Boolean> tagShown(final Activity a, final String tag) {
        return new Callable<Boolean>() {
            @Override public Boolean call() { return Screens.withText(a.findViewById(R.id.post_record_layout), tag) != null; }
        };
    }

}
