/*
 * Activity with no members of its own; all behaviour comes from BaseFragmentStackActivity.
 */
package com.iflytek.musicsearching.app;

public class LoginActivity extends BaseFragmentStackActivity {

}
