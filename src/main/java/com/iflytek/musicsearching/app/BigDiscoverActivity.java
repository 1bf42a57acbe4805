/*
 * Activity that only hosts the fragment the base class selects from the action.
 */
package com.iflytek.musicsearching.app;

public class BigDiscoverActivity extends BaseFragmentStackActivity {

}
