/*
 * Shows a list of strings in a dropdown PopupWindow and reports the tapped string to a listener
 * before closing. Builder carries the list and the window size into the main constructor; the size
 * is wrap_content unless set. That constructor injects the ListView from the root layout with
 * xUtils, binds an ArrayAdapter and makes the window close on an outside touch. showListWindow
 * opens the window only when the list holds more than one entry.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.iflytek.musicsearching.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.List;

/**
 * 
 * @desription 绑定发件人，边框弹出窗口
 */
public class ListPopupWindow extends PopupWindow {

	@ViewInject(R.id.window_list)
	private ListView listView;

	private List<String> mEntities;
	private Context mContext;

	public ListPopupWindow(Builder builder, Context context, View root) {
		super(root, builder.windowWidth, builder.windowHeight, true);
		// Injection must come before initListWindow, which sets the adapter on listView.
		ViewUtils.inject(this, root);
		this.mContext = context;
		this.mEntities = builder.list;
		initListWindow();
	}

	/**
	 * Sets only the context; the list, the ListView and the adapter are wired only by the Builder
	 * constructor.
	 */
	public ListPopupWindow(Context context) {
		super(context);
		mContext = context;
	}

	public void showListWindow(View view) {
		// A list with zero or one entry shows nothing. Otherwise the window opens below the
		// anchor, shifted up 8 px.
		if (mEntities.size()>1) {
			this.showAsDropDown(view,0,-8);
		}

	}

	private OnListItemListener mOnSenderItemListener;

	public void setOnListItemListener(OnListItemListener l) {
		mOnSenderItemListener = l;
	}

	@OnItemClick(R.id.window_list)
	private void onItemClick(AdapterView<?> adapter, View Selview, int poistion, long id) {
		if (mOnSenderItemListener != null) {
			mOnSenderItemListener.OnClickListItem(mEntities.get(poistion));
		}
		dismiss();
	}

	private void initListWindow() {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				R.layout.view_sender_item, R.id.send_from_enter_name, mEntities);
		listView.setAdapter(adapter);

		setBackgroundDrawable(new BitmapDrawable());// 没有此句点击空白区域无法返回
		setOutsideTouchable(true); // onBackPressed点击空白区域不会消失此设置
	}

	public interface OnListItemListener {
		void OnClickListItem(String item);
	}

	public static class Builder {

		public Builder(List<String> list) {
			this.list = list;
		}

		public List<String> list;
		public int windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;// 默认值
		public int windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;// 默认值

		public Builder setWidth(int w) {
			windowWidth = w;
			return this;
		}

		public Builder setHeight(int h) {
			windowHeight = h;
			return this;
		}

		public ListPopupWindow build(Context context, View root) {
			return new ListPopupWindow(this, context, root);
		}
	}
}
