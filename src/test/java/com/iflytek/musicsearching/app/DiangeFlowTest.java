/*
 * Drives the song-sending flow end to end under Robolectric, from the home feed through the
 * preview, send screen, contact chooser, login, song picker, success screen and 我的 tab. Each
 * activity the app starts is not opened for real: the test reads the recorded intent, builds that
 * activity with Robolectric, and hands its result back with receiveResult. Outcomes are checked by
 * asking the Backend rule's server for send and receive records through the app's own request
 * classes. Waiting uses either fixed idleFor steps on the main looper or Backend.runUntil polling
 * a condition. openPreview stores the home activity in fields, so only a test that called it can
 * later reuse home or homeController.
 */
package com.iflytek.musicsearching.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.fragment.DiangeSendFragment;
import com.iflytek.musicsearching.app.fragment.DiangeSuccessFragment;
import com.iflytek.musicsearching.common.FilePath;
import com.iflytek.musicsearching.componet.AACRecorder;
import com.iflytek.musicsearching.componet.ScenesComponet;
import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.musicsearching.componet.model.DiangeEntity;
import com.iflytek.musicsearching.componet.model.SendRecordEntity;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetReceiveRecordRequest;
import com.iflytek.musicsearching.http.request.GetSendRecordRequest;
import com.iflytek.musicsearching.testsupport.AddressBook;
import com.iflytek.musicsearching.testsupport.Backend;
import com.iflytek.musicsearching.testsupport.Screens;
import com.iflytek.musicsearching.testsupport.Sms;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/**
 * Sending a song, driven through the screens as the app opens them, against the stand-in backend:
 * preview with a scene greeting, recorded greeting, contact chooser, send time, send, success and
 * share, resend, SMS login code.
 */
@RunWith(RobolectricTestRunner.class)
public class DiangeFlowTest {
    /**
     * Sender and two receiver numbers. The address-book entry for LI is installed with a country
     * code and dashes, yet contactRow still finds the row by this plain form, so the chooser shows
     * the number normalized.
     */
    private static final String ME = "13800000001", ZHANG = "13800000002", LI = "13800000003";

    /**
     * Gives each test its server. Its server field is also used directly to read verification
     * codes, switch answering and payment, and reach the server's internal maps.
     */
    @Rule public Backend backend = new Backend();

    @Before
    public void noSmsYet() {
        // Clears the last message recorded by the shadow SmsManager, so that assertNull on it in
        // the scheduled-send test can only fail on a message sent during that test.
        shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    private static void idleFor(long ms) {
        // Advances the main looper's clock by ms milliseconds and runs the tasks that fall due in
        // that span; the app's delayed posts fire only through steps like this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Set by openPreview and used again by failedSendIsResentFromTheSentRecords, which delivers
     * the 我的 intent to this same home activity.
     */
    private ActivityController<HomePageActivity> homeController;
    private HomePageActivity home;

    /** Home feed, 点歌 tab, scene grid: the "友情" scene opens its preview. */
    private ActivityController<DiangeActivity> openPreview() throws Exception {
        // setup runs create, start and resume, so the home page starts loading its feed at once.
        homeController = Robolectric.buildActivity(HomePageActivity.class, new Intent("com.iflytek.item.action.HomeActivityAction")).setup();
        home = homeController.get();
        // A one-slot array, so the lambda below can hand the grid view it finds back to this
        // method.
        final AdapterView<?>[] grid = new AdapterView<?>[1];
        // Waits until the scene grid is inflated and its adapter holds two entries. Clicking
        // before that would hit a missing view or an empty adapter.
        Backend.runUntil(() -> {
            grid[0] = (AdapterView<?>) home.findViewById(R.id.scenes_columns);
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() == 2;
        });
        // Position 1 is the second grid entry, the 友情 scene.
        grid[0].performItemClick(null, 1, 1);
        idleFor(100);
        // The preview is not opened for real: the started intent is read from the shadow and used
        // to build DiangeActivity directly.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("com.iflytek.item.action.DiangePreivew", intent.getAction());
        final ActivityController<DiangeActivity> controller = Robolectric.buildActivity(DiangeActivity.class, intent).setup();
        // Returns only once the scene's greeting is in the entity, because the tests go on to read
        // resinfo.greetinginfo or to send.
        Backend.runUntil(() -> entity(controller.get()).resinfo.greetinginfo != null);
        return controller;
    }

    private static DiangeEntity entity(DiangeActivity activity) {
        // The entity the activity's controller builds up. Tests read receivers, resourcetype and
        // resinfo from it, and one test clears receivers directly.
        return activity.getDiangeController().getDiangeEntity();
    }

    /**
     * Returns the first attached fragment of the given type, or null when there is none. It is
     * used both to fetch a screen and to assert that the success screen is absent.
     */
    private static <T extends Fragment> T fragment(DiangeActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static View view(Fragment f, int id) {
        // Throws NullPointerException if the fragment has no view yet.
        return f.getView().findViewById(id);
    }

    private static void type(Fragment f, int id, String text) {
        ((EditText) view(f, id)).setText(text);
    }

    private static DiangeSendFragment next(DiangeActivity activity) {
        // Taps the preview's next-step button, then idles 500 ms so the fragment transaction runs
        // and the send screen's views exist. The assert fails the test if no send fragment was
        // attached.
        activity.findViewById(R.id.new_preview_nextstep_tv).performClick();
        idleFor(500);
        DiangeSendFragment send = fragment(activity, DiangeSendFragment.class);
        assertNotNull(send);
        return send;
    }

    private static void addTypedReceiver(DiangeSendFragment send, String tel) {
        // Takes the same path as a user typing a number, without the chooser. The entity's
        // receiver limit applies here too, as noWoreThanFiveReceivers checks.
        type(send, R.id.send_to_enter_ed, tel);
        view(send, R.id.add_to_sender).performClick();
    }

    private static void tapSend(final DiangeActivity activity, DiangeSendFragment send) throws Exception {
        view(send, R.id.send_sure_btn).performClick();
        // Returns only once the success fragment is attached, so a send that is refused or fails
        // leaves runUntil waiting.
        Backend.runUntil(() -> fragment(activity, DiangeSuccessFragment.class) != null);
    }

    /** Records on the last pager page ("我的录音"), the test writing what the microphone hears. */
    private static void record(DiangeActivity activity, int seconds) throws Exception {
        AdapterView<?> topics = (AdapterView<?>) activity.findViewById(R.id.new_preview_topics_list);
        // The recording page is the last entry, at index count - 1.
        int last = topics.getAdapter().getCount() - 1;
        topics.performItemClick(null, last, last);
        idleFor(200);
        View mic = activity.findViewById(R.id.preview_enter_record_imv);
        // The first tap starts recording. The 150 ms idle lets the recorder begin before the test
        // writes into its file.
        mic.performClick();
        idleFor(150);
        // Writes 2048 bytes into the sound-cache file the recorder uses, so the finished recording
        // is not empty.
        try (FileOutputStream out = new FileOutputStream(FilePath.getModelFilePath("tempRecord.aac", FilePath.soundcacheDir))) {
            out.write(new byte[2048]);
        }
        // Idles one second at a time, so per-second ticks fire in order. In the tests, 1 second is
        // refused as too short and 5 seconds is taken as a greeting.
        for (int i = 0; i < seconds; i++) idleFor(1000);
        // The second tap on the same button stops recording.
        mic.performClick();
        idleFor(100);
    }

    /** The row of the contact list that shows this number. */
    private static View contactRow(ListView list, String tel) {
        ListAdapter adapter = list.getAdapter();
        // Builds each row through the adapter rather than reading the list's children, so rows
        // that are off screen are found too. It returns the row's clickable contact_info_layout,
        // not the whole row.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (tel.equals(((TextView) row.findViewById(R.id.caller_tv)).getText().toString())) {
                return row.findViewById(R.id.contact_info_layout);
            }
        }
        throw new AssertionError("no row for " + tel);
    }

    /** Opens the contact chooser from the send screen, as its contact button does. */
    private static FragmentStackActivity openChooser(DiangeActivity activity, DiangeSendFragment send, AtomicReference<Intent> opened) throws Exception {
        // The contact button starts the chooser for a result. The intent is kept in opened, so the
        // caller can later route the chooser's result back with receiveResult.
        view(send, R.id.send_to_contact_top_imv).performClick();
        opened.set(shadowOf(activity).getNextStartedActivityForResult().intent);
        assertEquals("com.iflytek.item.action.ContactChooser", opened.get().getAction());
        // Built from a copy of the recorded intent.
        final FragmentStackActivity chooser = Robolectric.buildActivity(FragmentStackActivity.class, new Intent(opened.get())).setup().get();
        // Waits until the chooser's list has loaded at least one contact, so contactRow has rows
        // to search.
        Backend.runUntil(() -> ((ListView) chooser.findViewById(R.id.contacts_listview)).getAdapter().getCount() > 0);
        return chooser;
    }

    /** Sends the previewed song from `name` to the typed number; the success screen follows. */
    private DiangeActivity sendTo(String name, String tel) throws Exception {
        DiangeActivity activity = openPreview().get();
        // Skips logging in when UserCenter already reports a user.
        if (!UserCenter.gloablInstance().isLogin()) backend.logIn(ME);
        DiangeSendFragment send = next(activity);
        type(send, R.id.send_from_enter_ed, name);
        addTypedReceiver(send, tel);
        tapSend(activity, send);
        return activity;
    }

    /** The time picker the schedule button opens; its save button takes tomorrow, item `hour`. */
    private static void schedule(DiangeSendFragment send, int hour) {
        // The schedule button shows a PopupWindow, and the shadow application keeps the latest
        // one.
        view(send, R.id.send_yuyue_btn).performClick();
        android.widget.PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Checks that the popup's animation style is a style resource.
        assertEquals("style", send.getResources().getResourceTypeName(picker.getAnimationStyle()));
        // Day item 1 and hour item hour are chosen before save. schedule(send, 10) yields a send
        // time of tomorrow at 10:00, as scheduledSendWaitsForItsTime checks.
        View content = picker.getContentView();
        ((kankan.wheel.widget.WheelView) content.findViewById(R.id.day)).setCurrentItem(1);
        ((kankan.wheel.widget.WheelView) content.findViewById(R.id.hour)).setCurrentItem(hour);
        content.findViewById(R.id.yuyue_save_tv).performClick();
    }

    /** Class names of the callbacks waiting in the main looper's queue. */
    private static String pendingOnMainLooper() throws Exception {
        // Walks the main queue's linked list by reflection: the private mMessages field is the
        // head, and each Message's next field is the link. For each entry it records the
        // callback's class name, or the target handler when there is no callback. A contains check
        // on an outer class name also matches its inner and lambda classes, whose names begin with
        // it.
        StringBuilder names = new StringBuilder();
        java.lang.reflect.Field head = android.os.MessageQueue.class.getDeclaredField("mMessages");
        java.lang.reflect.Field next = android.os.Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        for (android.os.Message m = (android.os.Message) head.get(Looper.getMainLooper().getQueue()); m != null;
                m = (android.os.Message) next.get(m)) {
            names.append(m.getCallback() == null ? m.getTarget() : m.getCallback().getClass().getName()).append(' ');
        }
        return names.toString();
    }

    private List<SendRecordEntity> sendRecords(String tel) throws Exception {
        final AtomicReference<ResponseEntity<GetSendRecordRequest.Result>> got = new AtomicReference<>();
        // Fetches the first 20 send records of tel with the app's own request class. The error
        // listener is null, so a failed request never sets got, and runUntil keeps waiting.
        new GetSendRecordRequest(tel, 0, 20, new Response.Listener<ResponseEntity<GetSendRecordRequest.Result>>() {
            @Override public void onResponse(ResponseEntity<GetSendRecordRequest.Result> r) { got.set(r); }
        }, null).postRequest();
        Backend.runUntil(() -> got.get() != null);
        return got.get().Result.recordEntities;
    }

    private int receiveRecordCount(String tel) throws Exception {
        final AtomicReference<ResponseEntity<GetReceiveRecordRequest.Result>> got = new AtomicReference<>();
        new GetReceiveRecordRequest(tel, 0, 20, new Response.Listener<ResponseEntity<GetReceiveRecordRequest.Result>>() {
            @Override public void onResponse(ResponseEntity<GetReceiveRecordRequest.Result> r) { got.set(r); }
        }, null).postRequest();
        Backend.runUntil(() -> got.get() != null);
        // A null record list from the server counts as zero, which the scheduled-send test relies
        // on for a receiver who has nothing yet.
        return got.get().Result.recordEntities == null ? 0 : got.get().Result.recordEntities.size();
    }

    @Test
    public void scenesGoneFromTheServerLeaveTheTopicRowEmpty() throws Exception {
        final DiangeActivity activity = openPreview().get();
        final AdapterView<?> topics = (AdapterView<?>) activity.findViewById(R.id.new_preview_topics_list);
        // Precondition: the scene topics are shown before anything is removed.
        assertTrue(topics.getChildCount() > 0);
        // Reaches the server's api object and its scenes map by reflection. Every scene without an
        // _unlisted key is dropped. This happens under the api object's lock, so the server does
        // not read the map while it changes.
        Object api = Backend.field(BackendServer.class, backend.server, "api");
        synchronized (api) {
            ((Map<?, ?>) Backend.field(api.getClass(), api, "scenes")).values().removeIf(s -> !((JsonObject) s).has("_unlisted"));
        }
        // the home page's pull-down reloads the shared scenes
        ScenesComponet.getInstance().reload();
        // After the reload, the preview's topic row must empty itself. Stale children left in
        // place would keep runUntil waiting.
        Backend.runUntil(() -> topics.getChildCount() == 0);
    }

    @Test
    public void songFromTheHomeFeedIsSentToTwoContacts() throws Exception {
        // Installs two contacts, with LI given a country code and dashes.
        AddressBook.install("张三", ZHANG, "李四", "+86 138-0000-0003");
        final DiangeActivity activity = openPreview().get();
        backend.logIn(ME);
        DiangeSendFragment send = next(activity);
        type(send, R.id.send_from_enter_ed, "小明");

        AtomicReference<Intent> opened = new AtomicReference<>();
        FragmentStackActivity chooser = openChooser(activity, send, opened);
        ListView list = (ListView) chooser.findViewById(R.id.contacts_listview);
        ((EditText) chooser.findViewById(R.id.filter_edit)).setText("lisi");
        Backend.runUntil(() -> list.getAdapter().getCount() == 1);
        contactRow(list, LI).performClick();
        ((EditText) chooser.findViewById(R.id.filter_edit)).setText("");
        Backend.runUntil(() -> list.getAdapter().getCount() == 2);
        View bar = chooser.findViewById(R.id.sidrbar);
        // Presses the side index bar at 26.5/28 of its height, the middle of the 27th of 28 equal
        // slots. The bar maps that point to Z and shows it in the dialog view, and the list
        // selects 张三.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 26.5f / 28, 0));
        idleFor(100);
        assertEquals("Z", ((TextView) chooser.findViewById(R.id.dialog)).getText().toString());
        assertEquals("张三", ((ContactEntity) list.getItemAtPosition(list.getSelectedItemPosition())).mName);
        contactRow(list, ZHANG).performClick();
        // The confirm button shows how many contacts are picked, here two.
        assertEquals("确定(2)", ((TextView) chooser.findViewById(R.id.btn_right)).getText().toString());
        chooser.findViewById(R.id.btn_right).performClick();
        // Hands the chooser's result back to the send screen under the intent that started it,
        // just as the platform would.
        shadowOf(activity).receiveResult(opened.get(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(2, entity(activity).receivers.size());

        tapSend(activity, send);

        List<SendRecordEntity> records = sendRecords(ME);
        assertEquals(2, records.size());
        // g002 is the greeting the scene preview loaded, so the scene greeting went out with the
        // record.
        assertEquals("g002", records.get(0).greetingInfo.greetingNo);
        assertEquals(1, receiveRecordCount(ZHANG));
        assertEquals(1, receiveRecordCount(LI));
        // the scene's SMS template with the song filled in
        assertEquals("想你了，送你一首阿木的老朋友。", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText());
    }

    @Test
    public void recordedGreetingIsUploadedToTheAudioCheckAndSent() throws Exception {
        final DiangeActivity activity = openPreview().get();
        backend.logIn(ME);
        record(activity, 5);
        // A recording of 5 seconds changes resourcetype from 3 to 4, and soundUrl holds a local
        // path rather than an http URL.
        assertEquals("4", entity(activity).resourcetype);
        assertFalse(entity(activity).resinfo.greetinginfo.soundUrl.startsWith("http://"));

        DiangeSendFragment send = next(activity);
        type(send, R.id.send_from_enter_ed, "小明");
        addTypedReceiver(send, ZHANG);
        tapSend(activity, send);

        List<SendRecordEntity> records = sendRecords(ME);
        assertEquals(1, records.size());
        assertEquals("4", records.get(0).resourceType);
        // After sending, the record's soundUrl points at the server's /files/ path, so the
        // recording was uploaded.
        assertTrue(records.get(0).greetingInfo.soundUrl, records.get(0).greetingInfo.soundUrl.contains("/files/"));
    }

    @Test
    public void tooShortRecordingIsNotTakenAsGreeting() throws Exception {
        final DiangeActivity activity = openPreview().get();
        record(activity, 1);
        // A 1-second recording leaves resourcetype at 3 and clears the greeting, and a short toast
        // is shown.
        assertEquals("3", entity(activity).resourcetype);
        assertNull(entity(activity).resinfo.greetinginfo);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // One more second of idling. The recorder must have no callback left in the main queue, as
        // pendingOnMainLooper lists it.
        idleFor(1000);
        assertFalse("the recorder still polls the microphone", pendingOnMainLooper().contains(AACRecorder.class.getName()));
    }

    @Test
    public void scheduledSendWaitsForItsTime() throws Exception {
        final DiangeActivity activity = openPreview().get();
        backend.logIn(ME);
        DiangeSendFragment send = next(activity);
        type(send, R.id.send_from_enter_ed, "小明");
        addTypedReceiver(send, ZHANG);
        schedule(send, 10);
        // With a time set, the schedule button turns into a cancel button.
        assertEquals("取消预约", ((TextView) view(send, R.id.send_yuyue_btn)).getText().toString());
        tapSend(activity, send);

        // Builds tomorrow's date as yyyy-MM-dd. The first 16 characters of the record's sendTime
        // are this date plus " 10:00", from hour item 10.
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_YEAR, 1);
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime());
        List<SendRecordEntity> records = sendRecords(ME);
        assertEquals(1, records.size());
        assertEquals(day + " 10:00", records.get(0).sendTime.substring(0, 16));
        // Until the scheduled time, the receiver has no record and no SMS goes out.
        assertEquals(0, receiveRecordCount(ZHANG));
        assertNull(shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void cancellingTheScheduleBringsTheSmsNoticeBack() throws Exception {
        final DiangeActivity activity = openPreview().get();
        backend.logIn(ME);
        DiangeSendFragment send = next(activity);
        type(send, R.id.send_from_enter_ed, "小明");
        addTypedReceiver(send, ZHANG);
        schedule(send, 10);
        // A second tap on the same button cancels the schedule, and the SMS notice is selected
        // again.
        view(send, R.id.send_yuyue_btn).performClick();
        assertTrue(view(send, R.id.send_sms_warning_text).isSelected());
        tapSend(activity, send);

        // Once the schedule is cancelled, the send goes out at once: the SMS reaches ZHANG and
        // ZHANG has a record.
        assertEquals(ZHANG, shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals(1, receiveRecordCount(ZHANG));
    }

    @Test
    public void sendWithoutReceiverIsRefused() throws Exception {
        final DiangeActivity activity = openPreview().get();
        backend.logIn(ME);
        DiangeSendFragment send = next(activity);
        type(send, R.id.send_from_enter_ed, "小明");
        // With no receiver, the send button is disabled.
        assertFalse(view(send, R.id.send_sure_btn).isEnabled());
        // Clicks anyway and idles, then checks that no record was made and no success screen
        // appeared.
        view(send, R.id.send_sure_btn).performClick();
        idleFor(500);
        assertEquals(0, sendRecords(ME).size());
        assertNull(fragment(activity, DiangeSuccessFragment.class));
    }

    @Test
    public void noMoreThanFiveReceivers() throws Exception {
        // Six contacts, one more than the limit.
        AddressBook.install("A1", "13900000001", "A2", "13900000002", "A3", "13900000003",
                "A4", "13900000004", "A5", "13900000005", "A6", "13900000006");
        final DiangeActivity activity = openPreview().get();
        DiangeSendFragment send = next(activity);
        // "1390000000" + i gives 13900000001 to 13900000006. The sixth add is refused, leaving
        // five, and the tip line becomes visible.
        for (int i = 1; i <= 6; i++) addTypedReceiver(send, "1390000000" + i);
        assertEquals(5, entity(activity).receivers.size());
        assertEquals(View.VISIBLE, view(send, R.id.send_to_tip_tv).getVisibility());

        // Empties the entity's receivers, so the chooser starts with nothing picked and its own
        // limit is tested.
        entity(activity).receivers.clear();
        AtomicReference<Intent> opened = new AtomicReference<>();
        FragmentStackActivity chooser = openChooser(activity, send, opened);
        ListView list = (ListView) chooser.findViewById(R.id.contacts_listview);
        // Tapping all six rows stops at five picked, and the sixth tap shows the limit toast.
        for (int i = 1; i <= 6; i++) contactRow(list, "1390000000" + i).performClick();
        assertEquals("确定(5)", ((TextView) chooser.findViewById(R.id.btn_right)).getText().toString());
        assertEquals("每次最多送5人", Screens.toastText());
    }

    @Test
    public void successScreenSharesThroughThePlatforms() throws Exception {
        final DiangeActivity activity = sendTo("小明", ZHANG);
        DiangeSuccessFragment success = fragment(activity, DiangeSuccessFragment.class);
        // Waits three seconds before tapping share.
        idleFor(3000);
        view(success, R.id.share_diange).performClick();
        idleFor(1000);
        // Sharing writes the share picture to FilePath.shareDiangePic before the platform grid is
        // used.
        assertTrue(new java.io.File(FilePath.shareDiangePic).length() > 0);
        AdapterView<?> grid = (AdapterView<?>) view(success, R.id.share_diange_grid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((com.iflytek.musicsearching.share.diange.ShareDiangeInterface) grid.getAdapter().getItem(i)).getTitle());
        }
        // The grid lists exactly these five platforms, in this order.
        assertEquals(java.util.Arrays.asList("QQ", "QQ空间", "朋友圈", "微信好友", "新浪微博"), titles);
        // Tapping the first platform is expected to end with the failure toast.
        grid.performItemClick(null, 0, 0);
        idleFor(100);
        assertEquals("分享失败!", Screens.toastText());
    }

    @Test
    public void failedSendIsResentFromTheSentRecords() throws Exception {
        // ZHANG does not answer, so this first send ends unanswered.
        backend.server.setAnswering(ZHANG, false);
        sendTo("小红", ZHANG);
        DiangeActivity second = openPreview().get();
        DiangeSendFragment send = next(second);
        // The send screen starts with the sender name used last, 小红.
        assertEquals("小红", ((EditText) view(send, R.id.send_from_enter_ed)).getText().toString());
        type(send, R.id.send_from_enter_ed, "小明");
        addTypedReceiver(send, LI);
        tapSend(second, send);

        // "查询" on the success screen opens the 我的 tab, which lists the sent records
        view(fragment(second, DiangeSuccessFragment.class), R.id.iquery).performClick();
        Intent mine = shadowOf(second).getNextStartedActivity();
        assertEquals("com.iflytek.item.action.HomeMyPageAction", mine.getAction());
        // Delivers the 我的 intent to the existing home activity, as the platform would for an
        // activity already running.
        homeController.newIntent(mine);
        final ListView[] records = new ListView[1];
        Backend.runUntil(() -> {
            // The list is found by its adapter's class. Its adapter wraps the record adapter, so
            // the wrapped count is checked, and two records are expected.
            records[0] = Screens.listOf(home.getWindow().getDecorView(), com.iflytek.musicsearching.app.adapter.SendRecordPagerAdapter.class);
            return records[0] != null && ((android.widget.WrapperListAdapter) records[0].getAdapter()).getWrappedAdapter().getCount() == 2;
        });
        ListAdapter sent = ((android.widget.WrapperListAdapter) records[0].getAdapter()).getWrappedAdapter();
        // Row 0 is the newest record, LI's, which was answered. Row 1 is ZHANG's first send, shown
        // as unanswered.
        assertTrue(((TextView) sent.getView(0, null, records[0]).findViewById(R.id.time_status_tv)).getText().toString().endsWith("成功接听"));
        View row = sent.getView(1, null, records[0]);
        assertEquals("未接听", ((TextView) row.findViewById(R.id.time_status_tv)).getText().toString());
        ((View) row.findViewById(R.id.share).getParent()).performClick();
        // the newest record is the resend (the app then deletes the old one, so the count need not reach 3)
        Backend.runUntil(() -> ZHANG.equals(sendRecords(ME).get(0).receiverTelno));

        // The resend keeps the first send's receiver and sender name.
        SendRecordEntity resent = sendRecords(ME).get(0);
        assertEquals(ZHANG, resent.receiverTelno);
        assertEquals("小红", resent.senderName);
        List<String> names = new com.iflytek.musicsearching.componet.DiangeController(entity(second)).getSenderList();
        // The remembered sender names hold both names, with the resend's 小红 first.
        assertEquals(java.util.Arrays.asList("小红", "小明"), names);
    }

    @Test
    public void loggedOutSendLogsInByTheSmsCodeAndGoesOn() throws Exception {
        final DiangeActivity activity = openPreview().get();
        DiangeSendFragment send = next(activity);
        type(send, R.id.send_from_enter_ed, "小明");
        addTypedReceiver(send, ZHANG);
        // A logged-out send does not go out. It starts the login screen for a result instead.
        view(send, R.id.send_sure_btn).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.iflytek.item.action.LoginAction", opened.getAction());
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(opened)).setup().get();
        ((EditText) login.findViewById(R.id.et_input_telno)).setText(ME);
        // Requests a code, then waits for the server's confirmation toast.
        login.findViewById(R.id.btn_gain_verification_code).performClick();
        Backend.runUntil(() -> "验证码已下发".equals(Screens.toastText()));

        // Delivers an SMS from the service number with the server's code inside. The app must pick
        // the code out of the text and fill in the code field.
        Sms.deliver(login, UserCenter.gloablInstance().getSpNumber(), "您的验证码是" + backend.server.lastVCode(ME) + "，请勿告诉他人");
        idleFor(100);
        EditText code = (EditText) login.findViewById(R.id.et_verification_code);
        assertEquals(backend.server.lastVCode(ME), code.getText().toString());

        // Confirming finishes the login screen. Its result goes back to the preview, and the send
        // goes on without another tap.
        login.findViewById(R.id.btn_register).performClick();
        Backend.runUntil(login::isFinishing);
        shadowOf(activity).receiveResult(opened, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        Backend.runUntil(() -> fragment(activity, DiangeSuccessFragment.class) != null);
        assertEquals(1, receiveRecordCount(ZHANG));
    }

    @Test
    public void songIsChangedThroughThePicker() throws Exception {
        final DiangeActivity activity = openPreview().get();
        String before = entity(activity).resinfo.songinfo.songNo;
        // Tapping the song info starts the search screen for a result.
        activity.findViewById(R.id.new_preview_songinfo_verticalbreak).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.iflytek.item.action.preview.SearchActivity", opened.getAction());
        final FragmentStackActivity picker = Robolectric.buildActivity(FragmentStackActivity.class, new Intent(opened)).setup().get();
        final ListView[] songs = new ListView[1];
        Backend.runUntil(() -> {
            // Takes the first ListView that has an adapter. Its adapter is a wrapper, so the inner
            // count is waited on until it reaches at least two rows.
            songs[0] = Screens.find(picker.getWindow().getDecorView(), ListView.class, l -> l.getAdapter() != null);
            return songs[0] != null && ((android.widget.WrapperListAdapter) songs[0].getAdapter()).getWrappedAdapter().getCount() >= 2;
        });
        ListAdapter list = ((android.widget.WrapperListAdapter) songs[0].getAdapter()).getWrappedAdapter();
        View row = null;
        String chosen = null;
        // Takes the first row of view type 2 whose song name differs from the current one, so the
        // change can be seen afterwards. The loop stops as soon as row is set.
        for (int i = 0; i < list.getCount() && row == null; i++) {
            View candidate = list.getView(i, null, songs[0]);
            String name = ((TextView) candidate.findViewById(R.id.song_name)).getText().toString();
            if (list.getItemViewType(i) == 2 && !name.equals(entity(activity).resinfo.songinfo.songName)) {
                row = candidate;
                chosen = name;
            }
        }
        assertNotNull(row);
        // Tapping the row's send view finishes the picker with the chosen song as its result.
        row.findViewById(R.id.send_song_view).performClick();
        shadowOf(activity).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals(chosen, ((TextView) activity.findViewById(R.id.new_preview_songinfo_song_tv)).getText().toString());
        assertEquals(chosen, entity(activity).resinfo.songinfo.songName);
        // Both the shown name and the entity's song change, and so does songNo.
        assertFalse(before.equals(entity(activity).resinfo.songinfo.songNo));
    }

    @Test
    public void previewSurvivesBeingRecreated() throws Exception {
        ActivityController<DiangeActivity> controller = openPreview();
        controller.recreate();
        idleFor(500); // the restored pager selects its page after 100 ms and loads the scene's greetings again
        Backend.idleUntilAnswered();
        DiangeActivity activity = controller.get();
        // After recreation the entity holds the scene greeting again, and the send screen still
        // opens.
        assertEquals("g002", entity(activity).resinfo.greetinginfo.greetingNo);
        next(activity);
    }
}
