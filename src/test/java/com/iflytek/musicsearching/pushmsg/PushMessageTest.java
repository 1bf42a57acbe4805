/*
 * Delivers one push message per route through PushService, both with the app running and with it
 * not running. Each message is tapped, and the test checks that exactly one activity starts with
 * the action and activity the route names. When the app is not running, the tap first opens
 * HomePageActivity with a push action, which must forward to the route's screen. Notifications are
 * cleared per round, and the isAppRunning flag is set per round and reset after the test, since it
 * is static.
 */
package com.iflytek.musicsearching.pushmsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushService;
import com.iflytek.musicsearching.app.BaseActivity;
import com.iflytek.musicsearching.app.HomePageActivity;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.componet.web.WebEntity;
import com.iflytek.musicsearching.testsupport.Backend;

import java.util.List;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message shown by the push service stand-in; the tap goes through BaiduPushMessageReceiver
 * and PushMessageManager to the screen the message's type names, with the app running or not.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * Prefix of the activity class names the routes resolve to.
     */
    private static final String APP = "com.iflytek.musicsearching.app.";

    /** type, data, the action started, the activity that action opens */
    private static final String[][] ROUTES = {
            {"column", "{\"progNo\":\"1001000002\"}", "com.iflytek.item.action.ColumnDetailActivity", APP + "FragmentStackActivity"},
            {"url", "127.0.0.1/media/help.html", "com.iflytek.item.action.Web", APP + "FragmentStackActivity"},
            {"birth", "", "com.iflytek.item.action.BirthList", APP + "BirthListActivity"},
            // nobody is logged in: the login screen, which goes on to my MVs
            {"mymv", "", "com.iflytek.item.action.LoginAction", APP + "LoginActivity"},
            {"home", "", Intent.ACTION_MAIN, APP + "SplashActivity"},
    };

    @After
    public void tearDown() {
        // Static flag, reset so later tests start with the app not running.
        BaseActivity.isAppRunning = false;
    }

    @Test
    public void tappedNotificationOpensTheScreenItsTypeNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Increments per message, so each has a distinct message id and start id.
        int id = 0;
        for (boolean running : new boolean[] {true, false}) {
            for (String[] route : ROUTES) {
                String which = route[0] + (running ? " (app running)" : " (app not running)");
                BaseActivity.isAppRunning = running;
                // Custom content is JSON with type t, data d and id i; JSONObject.quote escapes
                // the data, which for the column route is itself JSON.
                Intent message = new Intent(app, PushService.class)
                        .putExtra(PushConstants.EXTRA_TITLE, "title " + route[0])
                        .putExtra(PushConstants.EXTRA_DESCRIPTION, "text")
                        .putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, "{\"t\":\"" + route[0] + "\",\"d\":"
                                + JSONObject.quote(route[1]) + ",\"i\":\"msg" + (++id) + "\"}");
                NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                // Clearing first lets the size check see only this round's notification.
                notifications.cancelAll();
                Robolectric.buildService(PushService.class, message).create().startCommand(0, id);
                List<Notification> shown = shadowOf(notifications).getAllNotifications();
                assertEquals(which, 1, shown.size());
                Notification notification = shown.get(0);
                assertEquals(which, "title " + route[0], shadowOf(notification).getContentTitle());

                // Sends the tap, and idling lets the receiver start the next activity.
                notification.contentIntent.send();
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(app).getNextStartedActivity();
                assertNotNull(which, started);
                if (!running) {
                    // the app starts on its home page, which goes on to the message's screen
                    assertEquals(which, "com.iflytek.item.action.HomeMyPageAction.Push", started.getAction());
                    assertEquals(which, APP + "HomePageActivity", activityOf(app, started));
                    // Running the home page consumes its intent and makes it start the message's
                    // screen.
                    Robolectric.buildActivity(HomePageActivity.class, started).setup();
                    started = shadowOf(app).getNextStartedActivity();
                    assertNotNull(which, started);
                }
                assertEquals(which, route[2], started.getAction());
                assertEquals(which, route[3], activityOf(app, started));
                // One tap must start exactly one target screen.
                assertNull(which, shadowOf(app).getNextStartedActivity());
                if (route[0].equals("column")) {
                    SongColumnEntity column = (SongColumnEntity) started.getSerializableExtra("AppDefine.IntentExtra.COLUMN_ENTITY_INFO");
                    assertEquals(which, "1001000002", column.progNo);
                } else if (route[0].equals("url")) {
                    WebEntity web = (WebEntity) started.getSerializableExtra("AppDefine.IntentExtra.WEB_ENTITY");
                    assertEquals(which, "http://127.0.0.1/media/help.html", web.origUrl);
                } else if (route[0].equals("mymv")) {
                    // The login screen is told which screen to continue to.
                    assertEquals(which, "AppDefine.Login.na_mymv", started.getStringExtra("AppDefine.Login.NextAction"));
                }
            }
        }
    }

    private static String activityOf(Application app, Intent intent) {
        // Resolves through the manifest; null when no activity takes the intent.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info == null ? null : info.activityInfo.name;
    }
}
