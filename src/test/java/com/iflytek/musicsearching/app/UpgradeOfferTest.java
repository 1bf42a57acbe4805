package com.iflytek.musicsearching.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.testsupport.Backend;
import com.iflytek.musicsearching.upgrade.RunConfigMgr;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** An update offered by getRunConfig opens the upgrade screen, which downloads the package and opens the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeOfferTest {
    @Rule
    public Backend backend = new Backend();

    /** The stand-in backend's seed, offering version 2.0 (updateurl: a file the backend serves). */
    @BeforeClass
    public static void seedWithUpdate() throws Exception {
        File dir = Files.createTempDirectory("seed-upgrade").toFile();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject run = seed.getAsJsonObject("runConfig");
        run.addProperty("updateflag", "1");
        JsonObject info = run.getAsJsonObject("updateinfo");
        info.addProperty("lastversionno", "2.0");
        info.addProperty("updateurl", "{base}/media/song.mp3");
        info.addProperty("descinfo", "|修复问题|新增生日提醒");
        Files.write(new File(dir, "seed.json").toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        Files.createSymbolicLink(new File(dir, "media").toPath(), new File("stubs/server/media").getAbsoluteFile().toPath());
        System.setProperty("backend.dir", dir.getPath());
    }

    @AfterClass
    public static void plainSeed() {
        System.clearProperty("backend.dir");
    }

    @Test
    public void offeredUpdateOpensUpgradeScreen() throws Exception {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] started = new Intent[1];
        // As in a fresh process: an earlier test in this JVM may have left the singleton with a request pending.
        Field instance = RunConfigMgr.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        RunConfigMgr.getInstance().requestRunConfig();
        Backend.idleUntil(() -> (started[0] = app.getNextStartedActivity()) != null);
        assertEquals(UpgradeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(started[0], 0).activityInfo.name);

        UpgradeActivity screen = Robolectric.buildActivity(UpgradeActivity.class, started[0]).setup().get();
        assertEquals("修复问题\n新增生日提醒", ((TextView) screen.findViewById(R.id.upgrade_desc)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.upgrade_cancel).getVisibility());

        screen.findViewById(R.id.upgrade_ok).performClick();
        Backend.idleUntil(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertEquals("application/vnd.android.package-archive", started[0].getType());
        File apk = new File(started[0].getData().getPath());
        assertEquals(new File("stubs/server/media/song.mp3").length(), apk.length());
        assertTrue(screen.isFinishing());
    }
}
