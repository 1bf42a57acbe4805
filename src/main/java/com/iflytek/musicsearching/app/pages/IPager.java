/*
 * Abstract base for pages that inflate their own view from a layout resource in onCreateView and
 * follow onResume/onPause; Default holds two shared layout IDs.
 */
package com.iflytek.musicsearching.app.pages;

import android.content.Context;
import android.view.View;

import com.iflytek.musicsearching.R;

public abstract class IPager {

    public static interface Default {

        int Layout_SinglePullRefList = R.layout.pager_default_pullreflist;
        int Layout_PullRefList_Add_Tips = R.layout.pager_pullreflist_add_tips;
    }

    public abstract View onCreateView(Context context, int resId);

    public abstract void onResume();

    public abstract void onPause();

}
