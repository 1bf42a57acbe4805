package com.iflytek.musicsearching.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.iflytek.musicsearching.app.HomePageActivity;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.testsupport.Backend;
import com.iflytek.musicsearching.testsupport.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The run config HomePageActivity asks for at start is saved over the settings file, and offers the update. */
@RunWith(RobolectricTestRunner.class)
public class RunConfigTest {

    /**
     * The rule starts a fresh server on a free port before each test and stops it afterwards, so
     * edits to its data never leak into other tests.
     */
    @Rule
    public Backend backend = new Backend();

    @Test
    public void serverRunConfigIsSavedAndItsUpdateOffered() throws Exception {
        // the backend's own data, with an optional update on offer
        String host = "127.0.0.1:" + backend.server.port();
        // The edits are made before the activity starts, so the first getRunConfig answer already
        // carries them.
        backend.editRunConfig(run -> {
            run.addProperty("updateflag", "1");
            run.getAsJsonObject("updateinfo").addProperty("updateurl", "http://" + host + "/media/app.apk");
        });
        // res/raw/application names the default port
        assertEquals("http://127.0.0.1:8090/wx/share", CommonConfig.getConfig("share_third_url"));

        Robolectric.buildActivity(HomePageActivity.class,
                new Intent("com.iflytek.item.action.HomeActivityAction")).setup();
        Application app = RuntimeEnvironment.getApplication();
        // The run config answer arrives on another thread. idleUntil pumps the main looper until
        // the upgrade intent appears, failing after 20 seconds.
        Backend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        // The host now points at the test server instead of port 8090, which shows the fetched
        // config was saved over the file's values.
        assertEquals("http://" + host + "/wx/share", CommonConfig.getConfig("share_third_url"));
        // peekNextStartedActivity only looked at the intent; this call takes it.
        Intent upgrade = shadowOf(app).getNextStartedActivity();
        assertEquals("com.iflytek.item.action.Upgrade", upgrade.getAction());
        assertEquals("com.iflytek.musicsearching.app.UpgradeActivity", Screens.activityFor(upgrade));
        UpdateInfo info = (UpdateInfo) upgrade.getSerializableExtra("AppDefine.IntentExtra.UPDATE_INFO");
        assertNotNull(info);
        assertEquals("1", info.updateFlag);
        assertEquals("http://" + host + "/media/app.apk", info.updateUrl);
    }
}
