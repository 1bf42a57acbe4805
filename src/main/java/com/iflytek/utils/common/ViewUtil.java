/*
 * Sizes a ListView to the summed height of all its rows, so that it can sit inside a scrolling
 * parent without scrolling on its own.
 */
package com.iflytek.utils.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * View 工具。
 */
public class ViewUtil {

    /** 按全部条目的高度设定 ListView 高度（嵌在 ScrollView 中时用） */
    public static void resetListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) return;
        // Once the list has a width, rows are measured no wider than it; before layout the width
        // is 0, so the width is left unspecified instead.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams lp = listView.getLayoutParams();
        // n rows have n - 1 dividers, e.g. three 40 px rows with 2 px dividers give 124; the list
        // must already have layout params.
        lp.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(lp);
    }
}
