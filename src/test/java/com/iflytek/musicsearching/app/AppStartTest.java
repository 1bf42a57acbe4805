/*
 * Starts the app the way the launcher does: it resolves the package's launch intent, so the
 * manifest decides that the splash comes first. It then checks the jump to home, the feed the home
 * screen loads, and cancelling with back on the splash. It also checks opening home directly on
 * the My tab and recreating home after a tab change. Time is advanced through the main looper's
 * virtual clock, and network waits go through Backend.idleUntil.
 */
package com.iflytek.musicsearching.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.fragment.HomeMyFragment;
import com.iflytek.musicsearching.app.fragment.HomeSearchFragment;
import com.iflytek.musicsearching.testsupport.Backend;
import com.iflytek.musicsearching.testsupport.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The app's start: launcher entry, splash, home screen, as the manifest wires them. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule public Backend backend = new Backend();

    private static Activity launchSplash() throws Exception {
        // Going through getLaunchIntentForPackage makes a change to the manifest's launcher entry
        // show up here.
        return Screens.start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    @Test
    public void launcherShowsSplashThenHomeWithTheFeedFromTheBackend() throws Exception {
        Activity splash = launchSplash();
        assertTrue(splash instanceof SplashActivity);
        assertTrue(((ImageView) splash.findViewById(R.id.splash_image)).getDrawable() != null);
        final ImageView icon = (ImageView) splash.findViewById(R.id.splash_icon);   // from the assets copied to the SD card
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() { return icon.getDrawable() != null; }
        });

        // Two seconds of looper time must be enough for the splash to finish and start home.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        final Activity home = Screens.start(shadowOf(splash).getNextStartedActivity());
        assertTrue(home instanceof HomePageActivity);

        final ListView hotSongs = (ListView) home.findViewById(R.id.hot_song);
        final AdapterView<?> scenes = (AdapterView<?>) home.findViewById(R.id.scenes_columns);
        // the hot songs and the scenes come by two requests
        Backend.idleUntil(new Callable<Boolean>() {
            @Override public Boolean call() {
                // The adapter check comes first because the hot-song list has no adapter until its
                // request answers; 4 is the seeded number of hot songs.
                return hotSongs.getAdapter() != null && hotSongs.getAdapter().getCount() == 4 && scenes.getCount() > 0;
            }
        });
        assertEquals(R.id.homepage_tab_diange, ((RadioGroup) home.findViewById(R.id.homepage_tabs)).getCheckedRadioButtonId());
        assertTrue(hotSongs.isShown());
        // seed.json: the hot songs by send count, and the two scenes
        assertEquals("月亮代表祝福", ((TextView) hotSongs.getChildAt(0).findViewById(R.id.song_name)).getText().toString());
        assertEquals("30人已点送", ((TextView) hotSongs.getChildAt(0).findViewById(R.id.song_sendnum)).getText().toString());
        assertEquals(2, scenes.getCount());
        // first run: the guide pager lies over the tabs
        assertTrue(home.findViewById(R.id.splash_pager).isShown());
    }

    @Test
    public void backOnTheSplashCancelsTheJumpHome() throws Exception {
        Activity splash = launchSplash();
        // Pressing back within the delay must finish the splash with no activity started, even
        // after the looper runs three seconds past it.
        splash.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void freshLaunchWithHomeMyPageActionOpensMy() throws Exception {
        Activity home = Screens.start(new Intent("com.iflytek.item.action.HomeMyPageAction"));
        assertEquals(R.id.homepage_tab_my, ((RadioGroup) home.findViewById(R.id.homepage_tabs)).getCheckedRadioButtonId());
        for (Fragment f : ((HomePageActivity) home).getSupportFragmentManager().getFragments()) {
            // The fragment's class name is the failure message; every fragment must be visible
            // exactly when it is the HomeMyFragment.
            assertEquals(f.getClass().getSimpleName(), f instanceof HomeMyFragment, f.isVisible());
        }
    }

    @Test
    public void recreatedHomeShowsOnlyTheCheckedTab() throws Exception {
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent("com.iflytek.item.action.HomeActivityAction")).setup();
        // Switching to the search tab before recreating checks that the restored state, not the
        // default tab, decides which fragment shows.
        home.get().findViewById(R.id.homepage_tab_search).performClick();
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> shown = new ArrayList<Fragment>();
        for (Fragment f : home.get().getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) shown.add(f);
        }
        // Exactly one visible fragment after recreation, so restored fragments do not stack over
        // each other.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof HomeSearchFragment);
    }
}
