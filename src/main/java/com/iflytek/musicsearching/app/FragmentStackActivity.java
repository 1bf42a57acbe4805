package com.iflytek.musicsearching.app;

/**
 * 针对没有具体业务功能的Activity适配<br>
 */
public class FragmentStackActivity extends BaseFragmentStackActivity {

}
