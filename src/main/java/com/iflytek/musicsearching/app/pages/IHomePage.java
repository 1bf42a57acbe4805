package com.iflytek.musicsearching.app.pages;

import android.support.v4.app.Fragment;

/**
 * Base for sections embedded in a home fragment; subclasses receive its lifecycle calls and can
 * reach the host activity through mFragment.
 */
public abstract class IHomePage {

    protected Fragment mFragment;

    public IHomePage(Fragment fragment) {
        mFragment = fragment;
    }

    public abstract void onResume();

    public abstract void onPause();

    /**
     * Called when the host fragment's view is destroyed; a section releases here what it
     * registered on shared components.
     */
    public void onDestroy() {
    }

    /**
     * Asks the section to reload its data component.
     */
    public abstract void onLoadComponet();

}
