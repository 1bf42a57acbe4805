/*
 * Exercises the 我的 tab's jobs: listing and deleting sent records, nickname, avatar, birthday,
 * feedback and VIP ordering. Most tests log in through the Backend rule, open a
 * FragmentStackActivity by its action, tap through its views and wait with Backend.idleUntil. The
 * result is checked on screen and, where it must persist, by reading the user back from the server
 * with GetUserInfoByTelNoRequest or by reloading a list component. Dialogs are reached through
 * ShadowDialog, and intents to other apps are answered through ShadowActivity. Server switches
 * such as payment are flipped on backend.server between steps.
 */
package com.iflytek.musicsearching.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.FragmentStackActivity;
import com.iflytek.musicsearching.app.HomePageActivity;
import com.iflytek.musicsearching.app.adapter.SendRecordPagerAdapter;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.DiangeController;
import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.musicsearching.componet.model.DiangeEntity;
import com.iflytek.musicsearching.componet.model.SendRecordEntity;
import com.iflytek.musicsearching.componet.model.SendResult;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.componet.model.UserInfo;
import com.iflytek.musicsearching.componet.user.SendRecordListComponet;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.http.request.GetUserInfoByTelNoRequest;
import com.iflytek.musicsearching.testsupport.Backend;
import com.iflytek.musicsearching.testsupport.Screens;

import kankan.wheel.widget.WheelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The 我的 tab's jobs for a logged-in user, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class MyTabJobsTest {
    /**
     * Uses the same number as the login tests.
     */
    private static final String TEL = LoginBySmsCodeTest.TEL;

    @Rule
    public Backend backend = new Backend();

    private static FragmentStackActivity open(String action) {
        // setup runs create, start and resume, so the fragment for the action is on screen when
        // this returns.
        return Robolectric.buildActivity(FragmentStackActivity.class, new Intent(action)).setup().get();
    }

    @Test
    public void sentRecordIsListedAndDeleted() throws Exception {
        backend.logIn(TEL);
        SongEntity song = new SongEntity();
        song.songNo = "s001";
        song.songName = "生日快乐";
        // Builds and sends a record straight through DiangeController, with no preview screen, so
        // the tab has one record to show.
        DiangeController send = new DiangeController(DiangeEntity.Builder.create(song));
        send.setSendTo(Collections.singletonList(new ContactEntity("小红", "13900000002")));
        send.setSenderTelNo(TEL);
        final AtomicBoolean done = new AtomicBoolean();
        send.setOnDiangeSendCallBack(new DiangeController.OnDiangeSendCallBack() {
            @Override public void onDiangeProgress(int percent) { }
            // done turns true only for error code 0, so a failed send keeps idleUntil waiting.
            @Override public void onDiangeComplete(SendResult result, int error, String msg) { done.set(error == 0); }
        });
        send.send();
        Backend.idleUntil(done::get);

        final HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent("com.iflytek.item.action.HomeActivityAction")).setup().get();
        ((RadioGroup) home.findViewById(R.id.homepage_tabs)).check(R.id.homepage_tab_my);
        // The record list is found by its adapter's class. Its adapter wraps the
        // SendRecordPagerAdapter, which is then read for count and rows.
        Backend.idleUntil(() -> Screens.listOf(home.getWindow().getDecorView(), SendRecordPagerAdapter.class) != null);
        ListView list = Screens.listOf(home.getWindow().getDecorView(), SendRecordPagerAdapter.class);
        final SendRecordPagerAdapter records = (SendRecordPagerAdapter) ((WrapperListAdapter) list.getAdapter()).getWrappedAdapter();
        Backend.idleUntil(() -> records.getCount() == 1);
        View row = records.getView(0, null, list);
        assertEquals("生日快乐", ((TextView) row.findViewById(R.id.song_name)).getText().toString());

        ((View) row.findViewById(R.id.delete_item).getParent()).performClick();
        // Confirming the delete dialog must empty the adapter.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Backend.idleUntil(() -> records.getCount() == 0);

        // A fresh component reloaded from the server, with load code 0, shows that the delete
        // reached the server and not just the on-screen adapter.
        SendRecordListComponet again = new SendRecordListComponet();
        final AtomicReference<Integer> loaded = new AtomicReference<>();
        again.setLoadListener((code, msg) -> loaded.set(code));
        again.reload();
        Backend.idleUntil(() -> loaded.get() != null);
        assertEquals(0, (int) loaded.get());
        List<SendRecordEntity> left = new ArrayList<>();
        again.collectAllEntities(left);
        assertTrue(left.isEmpty());
    }

    @Test
    public void nicknameIsSaved() throws Exception {
        backend.logIn(TEL);
        final FragmentStackActivity info = open("com.iflytek.item.action.MineInfoActivity");
        info.findViewById(R.id.fragment_mine_info_change_nickname).performClick();
        // Waits until the nickname editor is shown. Its text field has the id et_input_telno.
        Backend.idleUntil(() -> info.findViewById(R.id.title_save) != null);
        ((TextView) info.findViewById(R.id.et_input_telno)).setText("小明");
        info.findViewById(R.id.title_save).performClick();
        // Saving returns to the info screen, which shows the new name.
        Backend.idleUntil(() -> info.findViewById(R.id.fragment_mine_info_nickname) != null);
        assertEquals("小明", ((TextView) info.findViewById(R.id.fragment_mine_info_nickname)).getText().toString());

        final AtomicReference<UserInfo> stored = new AtomicReference<>();
        // Reads the user back from the server to check that the name was stored there too.
        new GetUserInfoByTelNoRequest(TEL, r -> stored.set(r.Result.userInfo), null).postRequest();
        Backend.idleUntil(() -> stored.get() != null);
        assertEquals("小明", stored.get().nickName);
    }

    private static File jpeg(File out) throws Exception {
        // Creates missing parent folders, then writes a 320×320 bitmap as a JPEG at quality 90,
        // giving a real image file.
        out.getParentFile().mkdirs();
        try (FileOutputStream image = new FileOutputStream(out)) {
            Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, image);
        }
        return out;
    }

    /** The gallery and the crop screen are other apps: the test answers their intents with image files it made. */
    @Test
    public void avatarFromGalleryIsCroppedAndUploaded() throws Exception {
        backend.logIn(TEL);
        final FragmentStackActivity info = open("com.iflytek.item.action.MineInfoActivity");
        info.findViewById(R.id.fragment_mine_info_change_headicon).performClick();
        // Chooses the album in the avatar dialog. The app then starts a pick intent for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.from_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = jpeg(new File(info.getCacheDir(), "gallery.jpg"));
        // Answers the pick with a file URI to the image the test made.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop intent must carry the picked URI. Its EXTRA_OUTPUT names the file where the
        // test writes the cropped image.
        assertEquals(Uri.fromFile(photo), crop.intent.getData());
        jpeg(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // The crop result carries no data, so the app has to read the output file.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Waits until the head icon is an http URL, meaning the upload was answered. The URL's
        // path shows an avatar under /files/.
        Backend.idleUntil(() -> UserCenter.gloablInstance().getHeadIcon().startsWith("http://"));
        assertTrue(UserCenter.gloablInstance().getHeadIcon().contains("/files/avatar-"));
    }

    @Test
    public void lunarBirthdayInALeapMonthIsSavedAsItsSolarDate() throws Exception {
        backend.logIn(TEL);
        final FragmentStackActivity info = open("com.iflytek.item.action.MineInfoActivity");
        info.findViewById(R.id.fragment_mine_birth_info).performClick();
        ((RadioGroup) info.findViewById(R.id.birth_type)).check(R.id.birth_lunar);
        ((WheelView) info.findViewById(R.id.birth_year)).setCurrentItem(2020 - 1901);
        ((WheelView) info.findViewById(R.id.birth_month)).setCurrentItem(4);   // 正 二 三 四 闰四
        ((WheelView) info.findViewById(R.id.birth_day)).setCurrentItem(0);
        info.findViewById(R.id.birth_save).performClick();

        final AtomicReference<UserInfo> stored = new AtomicReference<>();
        // Waits until the local user info's birthtype is "2" before asking the server.
        Backend.idleUntil(() -> "2".equals(UserCenter.gloablInstance().getUserInfo().birthtype));
        new GetUserInfoByTelNoRequest(TEL, r -> stored.set(r.Result.userInfo), null).postRequest();
        Backend.idleUntil(() -> stored.get() != null);
        // The server stores the solar date as yyyyMMdd, and birthtype "2".
        assertEquals("20200523", stored.get().birthday);   // 庚子年闰四月初一
        assertEquals("2", stored.get().birthtype);
    }

    @Test
    public void refusedNicknameIsNotKept() throws Exception {
        // A user with id 999 is saved locally, without logging in through the backend, so the save
        // is expected to be refused.
        UserInfo unknown = new UserInfo();
        unknown.userId = 999;
        unknown.telNo = TEL;
        unknown.nickName = "旧名";
        UserCenter.gloablInstance().saveUserInfo(unknown);
        final FragmentStackActivity info = open("com.iflytek.item.action.MineInfoActivity");
        info.findViewById(R.id.fragment_mine_info_change_nickname).performClick();
        Backend.idleUntil(() -> info.findViewById(R.id.title_save) != null);
        ((TextView) info.findViewById(R.id.et_input_telno)).setText("新名");
        info.findViewById(R.id.title_save).performClick();
        // Waits until the latest dialog is closed.
        Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The refused name is not kept: the old name stays, and the editor with its save button
        // stays open.
        assertEquals("旧名", UserCenter.gloablInstance().getNickName());
        assertTrue(info.findViewById(R.id.title_save) != null);
    }

    @Test
    public void feedbackIsSentAndTooShortIsRefused() throws Exception {
        backend.logIn(TEL);
        final FragmentStackActivity settings = open("com.iflytek.item.action.SettingActivity");
        settings.findViewById(R.id.setting_feedback).performClick();
        Backend.idleUntil(() -> settings.findViewById(R.id.feedback_send) != null);
        TextView text = (TextView) settings.findViewById(R.id.feedback_info);

        // Two characters are refused with a toast, and the send button stays enabled for another
        // try.
        text.setText("好用");
        settings.findViewById(R.id.feedback_send).performClick();
        assertEquals("反馈内容不能少于3个字", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.findViewById(R.id.feedback_send).isEnabled());

        // Three characters are accepted, and the feedback screen closes back to settings.
        text.setText("很好用");
        settings.findViewById(R.id.feedback_send).performClick();
        Backend.idleUntil(() -> settings.findViewById(R.id.feedback_info) == null);
        assertTrue(settings.findViewById(R.id.setting_feedback) != null);
    }

    @Test
    public void feedbackAnsweredAfterItsScreenWasLeftIsReported() throws Exception {
        backend.logIn(TEL);
        final FragmentStackActivity settings = open("com.iflytek.item.action.SettingActivity");
        settings.findViewById(R.id.setting_feedback).performClick();
        Backend.idleUntil(() -> settings.findViewById(R.id.feedback_send) != null);
        ((TextView) settings.findViewById(R.id.feedback_info)).setText("很好用");
        settings.findViewById(R.id.feedback_send).performClick();
        // Leaves the feedback screen by its back button while the request is still pending.
        for (Fragment f : settings.getSupportFragmentManager().getFragments()) {
            if (f instanceof FeedbackFragment) f.getView().findViewById(R.id.go_back).performClick();
        }
        // Runs the pending pop at once, so the assert sees the screen gone before the answer
        // comes.
        settings.getSupportFragmentManager().executePendingTransactions();
        assertTrue(settings.findViewById(R.id.feedback_info) == null);
        // The answer comes after the screen is gone, yet its toast still shows, and settings stays
        // open.
        Backend.idleUntilAnswered();
        assertEquals("反馈成功", Screens.toastText());
        assertTrue(settings.findViewById(R.id.setting_feedback) != null);
    }

    @Test
    public void vipOrderEndsUnpaid() throws Exception {
        backend.logIn(TEL);
        // Turns the fee switch on, which the VIP screen needs before it shows its layout.
        CommonConfig.saveConfig("fee_switch", "true");
        final FragmentStackActivity info = open("com.iflytek.item.action.MineInfoActivity");
        info.findViewById(R.id.fragment_mine_info_vip).performClick();
        Backend.idleUntil(() -> info.findViewById(R.id.vip_layout) != null
                && info.findViewById(R.id.vip_layout).getVisibility() == View.VISIBLE);
        ListView notices = (ListView) info.findViewById(R.id.vip_tip_list);
        assertEquals("VIP会员可免费发送所有歌曲和问候语", ((Map<?, ?>) notices.getAdapter().getItem(0)).get("notice"));

        info.findViewById(R.id.order_at_once).performClick();
        // Confirming the order while the server reports no payment ends with a retry button.
        // orderStatus stays "0", and the order button is still enabled.
        ShadowDialog.getLatestDialog().findViewById(R.id.order_ok).performClick();
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.fee_retry) != null);
        assertEquals("0", UserCenter.gloablInstance().getUserInfo().orderStatus);
        assertTrue(info.findViewById(R.id.order_at_once).isEnabled());

        // Marks the user as paid on the server, so the retry finds the payment and orderStatus
        // becomes "5".
        backend.server.setPaid(TEL, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.fee_retry).performClick();
        Backend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.fee_success_conform) != null);
        assertEquals("5", UserCenter.gloablInstance().getUserInfo().orderStatus);
    }
}
