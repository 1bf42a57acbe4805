/*
 * Covers SMS-code login. The first test starts on the home screen's 我的 tab while logged out,
 * follows its bind link to LoginActivity, and requests a code. It then delivers an SMS carrying
 * the code the backend recorded, checks that the code fills itself in, and submits it. Last it
 * resumes the home screen and checks that the tab now shows the phone number. The second test
 * calls UserCenter directly. It checks that a bind cancelled while pending does not block a later
 * bind.
 */
package com.iflytek.musicsearching.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.HomePageActivity;
import com.iflytek.musicsearching.app.LoginActivity;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.http.request.GetVCodeRequest;
import com.iflytek.musicsearching.testsupport.Backend;
import com.iflytek.musicsearching.testsupport.Sms;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

/** From the logged-out 我的 tab to login by SMS code: the code the backend made arrives by SMS and fills itself in; the tab then shows the user. */
@RunWith(RobolectricTestRunner.class)
public class LoginBySmsCodeTest {
    /**
     * Package-visible so that MyTabJobsTest logs in as the same user.
     */
    static final String TEL = "13800000001";

    @Rule
    public Backend backend = new Backend();

    @Test
    public void codeFromSmsLogsInAndMyTabShowsUser() throws Exception {
        ActivityController<HomePageActivity> homeScreen = Robolectric.buildActivity(HomePageActivity.class,
                new Intent("com.iflytek.item.action.HomeActivityAction")).setup();
        final HomePageActivity home = homeScreen.get();
        ((RadioGroup) home.findViewById(R.id.homepage_tabs)).check(R.id.homepage_tab_my);
        // The tab's views are not present right after check(), so the test idles until the bind
        // link exists.
        Backend.idleUntil(() -> home.findViewById(R.id.to_bind_ly) != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.need_login_ly).getVisibility());
        home.findViewById(R.id.to_bind_ly).performClick();
        // The login screen is opened for a result. Its intent is reused below to build
        // LoginActivity, since Robolectric does not start it.
        Intent toLogin = shadowOf(home).getNextStartedActivityForResult().intent;
        // Home is paused and stopped here so that restart().resume() later re-runs its lifecycle
        // and picks up the new login.
        homeScreen.pause().stop();

        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((TextView) login.findViewById(R.id.et_input_telno)).setText(TEL);
        final TextView getCode = (TextView) login.findViewById(R.id.btn_gain_verification_code);
        getCode.performClick();
        // The test takes a button label ending in 秒 as the sign that the code request was
        // answered.
        Backend.idleUntil(() -> getCode.getText().toString().endsWith("秒"));

        // from the backend's SP number (seed.json spNumber)
        Sms.deliver(login, "1065800000", "验证码" + backend.server.lastVCode(TEL) + "，请勿告诉他人");
        final TextView code = (TextView) login.findViewById(R.id.et_verification_code);
        Backend.idleUntil(() -> code.getText().length() > 0);
        // The field must hold exactly the code the backend last issued for TEL, not merely some
        // digits.
        assertEquals(backend.server.lastVCode(TEL), code.getText().toString());

        login.findViewById(R.id.btn_register).performClick();
        // A successful login finishes the login screen.
        Backend.idleUntil(login::isFinishing);

        homeScreen.restart().resume();
        // The resumed tab reads the logged-in user, so the number replaces the logged-out layout.
        assertEquals(TEL, ((TextView) home.findViewById(R.id.tv_myphone)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.has_login_ly).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.need_login_ly).getVisibility());
    }

    @Test
    public void loginWorksAfterAnEarlierOneWasCancelled() throws Exception {
        final AtomicBoolean sent = new AtomicBoolean(), bound = new AtomicBoolean();
        // A real code is requested first, so the backend has one on record for TEL.
        new GetVCodeRequest(TEL, r -> sent.set(true), null).postRequest();
        Backend.idleUntil(sent::get);
        // This bind uses a wrong code and passes no callback. It is cancelled before its answer
        // can matter.
        UserCenter.gloablInstance().bindUser(RuntimeEnvironment.getApplication(), TEL, "0000", null);
        UserCenter.gloablInstance().cancelBindUser();   // the login screen left while the bind was pending

        UserCenter.gloablInstance().bindUser(RuntimeEnvironment.getApplication(), TEL,
                backend.server.lastVCode(TEL), (ok, msg) -> bound.set(ok));
        Backend.idleUntil(bound::get);
        // A success shows that the earlier cancelled bind left no state that blocks or overrides
        // this one.
        assertTrue(UserCenter.gloablInstance().isLogin());
    }
}
