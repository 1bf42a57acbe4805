/*
 * Robolectric tests of the home page against a local backend. One stops the server so the first
 * load fails, then starts a new server, points the request base URLs at it and broadcasts a
 * connectivity change, expecting the hot song list to fill. The other destroys the activity and
 * checks that its listeners are gone from the shared singleton components. Both build the activity
 * with the same intent action.
 */
package com.iflytek.musicsearching.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.HomePageActivity;
import com.iflytek.musicsearching.componet.ScenesComponet;
import com.iflytek.musicsearching.componet.newhome.HomePageProgramsComponet;
import com.iflytek.musicsearching.http.RequestController;
import com.iflytek.musicsearching.testsupport.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Set;

import backend.BackendServer;

/** The home page's NetWorkWatcher tells the home feed that the network is back, and the feed loads. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkWatcherTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void homeFeedThatFailedLoadsWhenTheNetworkComesBack() throws Exception {
        // The server is stopped before the activity is built, so the first request fails, the
        // warning layout appears and the song list stays empty.
        backend.server.stop();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent("com.iflytek.item.action.HomeActivityAction")).setup().get();
        final View failed = home.findViewById(R.id.warning_state_layout);
        // The failed load is observed by waiting for the warning view rather than asserting at
        // once, since loading finishes asynchronously.
        Backend.idleUntil(() -> failed.getVisibility() == View.VISIBLE);
        final ListView songs = (ListView) home.findViewById(R.id.hot_song);
        assertEquals(0, songs.getAdapter().getCount());

        // The new server's port is read back rather than assumed, and all four base URLs are
        // pointed at it before the broadcast; otherwise the reload would go to the old address.
        backend.server = BackendServer.start(0);
        String host = "127.0.0.1:" + backend.server.port();
        RequestController.UrlConfig.updateBaseUrl(host, host, host, host);
        // This connectivity broadcast is the only trigger the test gives, so the list filling
        // afterwards shows the reload came through NetWorkWatcher.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Backend.idleUntil(() -> songs.getAdapter().getCount() > 0);
    }

    @Test
    public void aClosedHomePageLeavesNoListenerOnTheSharedComponents() throws Exception {
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class,
                new Intent("com.iflytek.item.action.HomeActivityAction")).setup();
        // Both collections are fetched while the activity is alive and kept as references, so the
        // checks after destroy see these same objects emptied.
        List<?> sceneListeners = (List<?>) Backend.field(ScenesComponet.class, ScenesComponet.getInstance(), "mEntitiesLoadListenerList");
        Set<?> netCallBacks = (Set<?>) Backend.field(NetWorkWatcher.class, NetWorkWatcher.getInstance(), "callBacks");
        assertEquals(1, sceneListeners.size());
        home.pause().stop().destroy();
        assertEquals(0, sceneListeners.size());
        // Only HomePageProgramsComponet instances are checked for, not an empty set, so callbacks
        // registered by other code do not fail the test.
        assertFalse(netCallBacks.stream().anyMatch(c -> c instanceof HomePageProgramsComponet));
    }
}
