/*
 * Drives the update offer end to end. It edits the backend's run config to offer a newer version
 * and asks RunConfigMgr for the config. It then waits until some activity is started and checks
 * that it is UpgradeActivity. Next it builds that screen from the captured intent, checks the
 * description and cancel button, and clicks OK. Finally it checks that the resulting installer
 * intent points at a downloaded file of the same length as the file the backend serves. A
 * one-element array lets each polling lambda hand the captured intent back to the test.
 */
package com.iflytek.musicsearching.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.testsupport.Backend;
import com.iflytek.musicsearching.testsupport.Screens;
import com.iflytek.musicsearching.upgrade.RunConfigMgr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;

/** An update offered by getRunConfig opens the upgrade screen, which downloads the package and opens the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeOfferTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void offeredUpdateOpensUpgradeScreen() throws Exception {
        // the backend offers version 2.0 (updateurl: a file the backend serves)
        backend.editRunConfig(run -> {
            // With updateflag set to 1 and lastversionno 2.0, the config offers an update.
            run.addProperty("updateflag", "1");
            JsonObject info = run.getAsJsonObject("updateinfo");
            info.addProperty("lastversionno", "2.0");
            info.addProperty("updateurl", "http://127.0.0.1:" + backend.server.port() + "/media/song.mp3");
            info.addProperty("descinfo", "|修复问题|新增生日提醒");
        });
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] started = new Intent[1];
        RunConfigMgr.getInstance().requestRunConfig();
        // getNextStartedActivity consumes the intent it returns, so the predicate stores it in
        // started[0]. A second call would return null.
        Backend.idleUntil(() -> (started[0] = app.getNextStartedActivity()) != null);
        assertEquals(UpgradeActivity.class.getName(), Screens.activityFor(started[0]));

        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, started[0]).setup().get();
        // The '|'-separated descinfo is shown one item per line, with the empty piece before the
        // leading '|' dropped.
        assertEquals("修复问题\n新增生日提醒", ((TextView) screen.findViewById(R.id.upgrade_desc)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upgrade_cancel).getVisibility());

        screen.findViewById(R.id.upgrade_ok).performClick();
        // The installer is started by the upgrade screen, not the application, so the screen's
        // shadow is polled.
        Backend.idleUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        File apk = new File(started[0].getData().getPath());
        // Equal lengths show the whole file was downloaded before the installer was opened.
        assertEquals(new File("stubs/server/media/song.mp3").length(), apk.length());
        // The screen finishes itself once it hands off to the installer.
        assertTrue(screen.isFinishing());
    }
}
