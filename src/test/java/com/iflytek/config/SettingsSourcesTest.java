/*
 * Checks each of the two configuration sources on its own. A property read through
 * ProtertiesConfig must equal the one that Properties reads straight from the raw file. A value
 * put through one SharedPrefConfig must be read back by another opened on the same name.
 */
package com.iflytek.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;

import java.io.InputStreamReader;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The two layers CommonConfig reads: res/raw/application through the global context, and saved prefs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class SettingsSourcesTest {

    @Test
    public void rawFileAndSavedPrefsAreReadBack() throws Exception {
        Properties raw = new Properties();
        raw.load(new InputStreamReader(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.application), "UTF-8"));
        String baseUrl = raw.getProperty("base_url", "");
        // Guards against an empty baseline, which would let the next comparison pass trivially.
        assertTrue(baseUrl.length() > 0);

        ProtertiesConfig file = new ProtertiesConfig(R.raw.application);
        assertEquals(baseUrl, file.getString("base_url", ""));
        assertEquals("fallback", file.getString("no_such_key", "fallback"));

        SharedPrefConfig saved = new SharedPrefConfig();
        saved.open("com.iflytek.musicsearching.CommonConfig");
        saved.putString("base_url", "prefs.example:1");
        // A second instance, so the value must come from the storage shared by that name and not
        // from the first object's state.
        SharedPrefConfig reopened = new SharedPrefConfig();
        reopened.open("com.iflytek.musicsearching.CommonConfig");
        assertEquals("prefs.example:1", reopened.getString("base_url", ""));
    }
}
