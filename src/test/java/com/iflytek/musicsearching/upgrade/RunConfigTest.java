package com.iflytek.musicsearching.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.musicsearching.app.HomePageActivity;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.testsupport.Backend;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The run config HomePageActivity asks for at start is saved over the settings file, and offers the update. */
@RunWith(RobolectricTestRunner.class)
public class RunConfigTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void freshSingletons() throws Exception {
        // one a process: a request an earlier test left unanswered would block this one, and the
        // settings must be this test's application's
        Field instance = RunConfigMgr.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field config = CommonConfig.class.getDeclaredField("commonConfig");
        config.setAccessible(true);
        config.set(null, null);
        CommonConfig.init();
    }

    @Test
    public void serverRunConfigIsSavedAndItsUpdateOffered() throws Exception {
        // the backend's own data, with an optional update on offer
        JsonObject seed = JsonParser.parseString(new String(
                Files.readAllBytes(new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject runConfig = seed.getAsJsonObject("runConfig");
        runConfig.addProperty("updateflag", "1");
        runConfig.getAsJsonObject("updateinfo").addProperty("updateurl", "{base}/media/app.apk");
        File dir = tmp.newFolder();
        Files.write(new File(dir, "seed.json").toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("backend.dir", dir.getPath());
        BackendServer server = BackendServer.start(0);
        System.clearProperty("backend.dir");
        try {
            String host = "127.0.0.1:" + server.port();
            RequestController.UrlConfig.updateBaseUrl(host, host, host, host);
            // res/raw/application names the default port
            assertEquals("http://127.0.0.1:8090/wx/share", CommonConfig.getConfig("share_third_url"));

            Robolectric.buildActivity(HomePageActivity.class,
                    new Intent("com.iflytek.item.action.HomeActivityAction")).setup();
            Application app = RuntimeEnvironment.getApplication();
            Backend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

            assertEquals("http://" + host + "/wx/share", CommonConfig.getConfig("share_third_url"));
            Intent upgrade = shadowOf(app).getNextStartedActivity();
            assertEquals("com.iflytek.item.action.Upgrade", upgrade.getAction());
            assertEquals("com.iflytek.musicsearching.app.UpgradeActivity",
                    app.getPackageManager().resolveActivity(upgrade, 0).activityInfo.name);
            UpdateInfo info = (UpdateInfo) upgrade.getSerializableExtra("AppDefine.IntentExtra.UPDATE_INFO");
            assertNotNull(info);
            assertEquals("1", info.updateFlag);
            assertEquals("http://" + host + "/media/app.apk", info.updateUrl);
        } finally {
            server.stop();
        }
    }
}
