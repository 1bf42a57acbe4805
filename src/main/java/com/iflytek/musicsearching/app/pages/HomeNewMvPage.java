/*
 * Home page entry block with two fixed links, one to the anchor list and one to the MV template,
 * each logging a click event first; it loads no data and its lifecycle methods do nothing.
 */
package com.iflytek.musicsearching.app.pages;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 首页最新mv
 *
 */
public class HomeNewMvPage extends IHomePage {
    private Context context;

    public HomeNewMvPage(Fragment context, View view) {
        super(context);
        createView(context.getActivity(), view);
    }

    /**
     * 初始化页面控件
     */
    public void createView(Context context, View view) {
        // The context is saved before injection, so it is set by the time a click handler can run.
        this.context = context;
        ViewUtils.inject(this, view);
    }

    /**
     * 点击主播
     *
     * @param view
     */
    @OnClick(R.id.home_page_new_anchor)
    private void onAnchorClick(View view) {
        EventLogUtil.onEvent("click_home_new_anchor");
        ActivityJumper.startAnchorList(context);
    }

    /**
     * 点击mv
     *
     * @param view
     */
    @OnClick(R.id.home_page_new_mv)
    private void onMvClick(View view) {
        EventLogUtil.onEvent("click_home_new_mv");
        // The cast holds when the page is built by the constructor, which passes the fragment's
        // activity.
        ActivityJumper.startMvTemplate((Activity) context);
    }

    @Override
    public void onLoadComponet() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }


}
