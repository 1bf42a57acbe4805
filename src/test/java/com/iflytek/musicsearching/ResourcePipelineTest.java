/*
 * Inflates a project layout through the generated R inside a Robolectric application and checks
 * that two ids resolve to the expected views.
 */
package com.iflytek.musicsearching;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The resources aapt compiled reach the app: a project layout inflates through the generated R. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

    @Test
    public void projectLayoutInflatesThroughGeneratedR() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_apptrial, null);
        // instanceof is false for null, so this also fails when the id is missing from the layout.
        assertTrue(root.findViewById(R.id.apptrial_weblayout) instanceof WebView);
        assertNotNull(root.findViewById(R.id.warning_refresh_button));
    }
}
