package com.iflytek.musicsearching.app;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/** The custom order ("定制") of AnchorDetailActivity: login first, the order form, 定制记录; my custom orders. */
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
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return firstOrder(orders) != null; }
        });
        AnchorOrderEntity order = firstOrder(orders);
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
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                for (int i = 0; i < pages.getChildCount(); i++) {
                    ListView l = ((PullToRefreshListView) pages.getChildAt(i).findViewById(R.id.records_list_view)).getRefreshableView();
                    for (int j = 0; l.getAdapter() != null && j < l.getAdapter().getCount(); j++) {
                        Object item = l.getAdapter().getItem(j);
                        if (item instanceof MyOrderAnchorEntity && "晓晓".equals(((MyOrderAnchorEntity) item).anchorpersonName)) return true;
                    }
                }
                return false;
            }
        });
    }

    private AnchorDetailActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnchorDetailActivity.class)
                .putExtra(AnchorDetailActivity.ANCHOR_ID, 101L);
        final AnchorDetailActivity a = Robolectric.buildActivity(AnchorDetailActivity.class, intent).setup().get();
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

    private static AnchorOrderEntity firstOrder(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AnchorOrderEntity) return (AnchorOrderEntity) item;
        }
        return null;
    }
}
