/*
 * Checks that PreViewGreetViewPagerAdapter ties a page's click to its greeting even after that
 * position is destroyed and built again. A scene with one greeting is paged into a plain
 * FrameLayout, and the first page view built is kept. Position 0 is rebuilt, then the kept view is
 * clicked, and the listener must receive the very same greeting object.
 */
package com.iflytek.musicsearching.app.adapter;

import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;

import com.iflytek.musicsearching.componet.model.SceneEnity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A scene's greeting pages: a tap picks the page's greeting, however often the page was built. */
@RunWith(RobolectricTestRunner.class)
public class PreViewGreetViewPagerAdapterTest {

    @Test
    public void tapOnAPageBuiltTwicePicksItsGreeting() {
        SceneEnity scene = new SceneEnity();
        scene.greetings = new ArrayList<>();
        SceneEnity.GreetingEntity greeting = new SceneEnity.GreetingEntity();
        scene.greetings.add(greeting);
        final SceneEnity.GreetingEntity[] picked = {null};
        PreViewGreetViewPagerAdapter adapter = new PreViewGreetViewPagerAdapter(RuntimeEnvironment.getApplication(),
                scene, entity -> picked[0] = entity);
        FrameLayout pager = new FrameLayout(RuntimeEnvironment.getApplication());
        View page = (View) adapter.instantiateItem(pager, 0);
        adapter.destroyItem(pager, 0, page);
        // swiped away and back
        adapter.instantiateItem(pager, 0);
        // Clicks the view from the first build, not the rebuilt one.
        page.performClick();
        assertSame(greeting, picked[0]);
    }
}
