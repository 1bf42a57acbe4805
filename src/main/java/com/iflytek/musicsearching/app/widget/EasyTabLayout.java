/*
 * Builds a horizontal row of tabs in two steps: addTabBar inflates each tab into a pending list,
 * and commitAddViews tags each tab with its index and adds them with dividers between them.
 * Tapping a tab moves the selected state and title color to it and reports its index to the
 * listener, while setCurSelectedItem selects a tab from code. Tags are assigned only on commit, so
 * both the commit and a set listener must come before any selection. One divider is configured up
 * front and copied for each further gap.
 */
package com.iflytek.musicsearching.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.utils.phone.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: EasyTabLayout
 * @Description: 标签栏，分隔视图及其上下边距可调
 * 
 */

public class EasyTabLayout extends LinearLayout {

	private View currentSelectedView, divideView;
	private List<View> tabViews;// headView集合

	private int currentSelectedItem = 0;// 当前选中item
	private OnEasyTabChangeListener onEasyTabChangeListener;// 监听器
	private Context mContext;
	/**
	 * When more tabs are expected than were added, commitAddViews places one extra divider after
	 * the last tab.
	 */
	private int totalCount;

	public EasyTabLayout(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public EasyTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();

	}

	private void initView() {
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
		setOrientation(LinearLayout.HORIZONTAL);
		tabViews = new ArrayList<View>();
	}

	public void setDivideViewColorAndPadding(int resid, int contentMargin, int width) {
		ImageView imageView = new ImageView(mContext);
		imageView.setImageResource(resid);
		LayoutParams imageVp = new LayoutParams(width, LayoutParams.MATCH_PARENT);
		int padding = DensityUtils.dp2px(mContext, contentMargin);
		imageVp.topMargin = padding;// 分隔视图的上下边距
		// The bottom margin is 10 pixels larger than the top one, so the divider sits higher than
		// center.
		imageVp.bottomMargin = 10 + padding;
		imageView.setLayoutParams(imageVp);
		// This divider View is used for the first gap; a View can have only one parent, so
		// later gaps get copies of it.
		divideView = imageView;
	}

	public void setDivideView(View view) {
		divideView = view;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setOnEaSyTabChangeListener(OnEasyTabChangeListener onEasyTabChangeListener) {
		this.onEasyTabChangeListener = onEasyTabChangeListener;
	}

	public void addTabBar(String label, int color, int resid, int defutlResid) {
		final View view = LayoutInflater.from(mContext).inflate(R.layout.preview_tab_item_layout, null);
		LayoutParams itemLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1);
		view.setLayoutParams(itemLp);
		TextView textView = (TextView) view.findViewById(R.id.preview_tab_item_title_imv);
		textView.setTextColor(color);
		textView.setText(label);

		ImageView imageView = (ImageView) view.findViewById(R.id.preview_tab_item_left_imv);
		imageView.setImageResource(resid);

		ImageView bottomImageView = (ImageView) view.findViewById(R.id.preview_tab_item_bottom_imv);
		bottomImageView.setImageResource(defutlResid);

		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap on any tab selects it; a tap on the tab already selected does
				// nothing.
				if (currentSelectedView == null) {
					currentSelectedView = view;
					currentSelectedView.setSelected(true);
					onEasyTabChangeListener.onSelectedTab((Integer) currentSelectedView.getTag());
					setTextColor(true);
				} else if (view != currentSelectedView) {
					currentSelectedView.setSelected(false);
					// The old tab's title has to be reset before currentSelectedView is
					// reassigned, because setTextColor always acts on that field.
					setTextColor(false);
					currentSelectedView = view;
					currentSelectedView.setSelected(true);
					setTextColor(true);
					onEasyTabChangeListener.onSelectedTab((Integer) currentSelectedView.getTag());
				}
			}
		});
		tabViews.add(view);
	}

	public void commitAddViews() {
		for (int i = 0; i < tabViews.size(); i++) {
			View tabView = tabViews.get(i);
			tabView.setTag(i);
			addView(tabView);
			// For example, 3 tabs with totalCount 4 and a divider set give tab0, divider, tab1,
			// divider, tab2, divider: six children.
			if (i < tabViews.size() - 1 && divideView != null)
				addView(obtainDivideView());
		}
		if (tabViews.size() < totalCount && divideView != null)
			addView(obtainDivideView());
	}

	private View obtainDivideView() {
		if (divideView.getParent() == null)
			return divideView;
		// Copies get their own drawable instances from the constant state, so drawable state is
		// not shared between dividers, but they do share the original's LayoutParams object.
		View view = divideView instanceof ImageView ? new ImageView(mContext) : new View(mContext);
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(copyDrawable(((ImageView) divideView).getDrawable()));
			((ImageView) view).setScaleType(((ImageView) divideView).getScaleType());
		}
		view.setBackgroundDrawable(copyDrawable(divideView.getBackground()));
		view.setLayoutParams(divideView.getLayoutParams());
		return view;
	}

	private static Drawable copyDrawable(Drawable drawable) {
		// Drawables without a constant state are returned unchanged and so end up shared.
		if (drawable == null || drawable.getConstantState() == null)
			return drawable;
		return drawable.getConstantState().newDrawable();
	}

	/**
	 * 默认选中
	 */
	public void setCurSelectedItem(int item) {
		currentSelectedItem = item;
		// An index past the last tab leaves the selection unchanged.
		if (tabViews.size() - 1 >= currentSelectedItem) {
			currentSelectedView = tabViews.get(currentSelectedItem);
			currentSelectedView.setSelected(true);
			onEasyTabChangeListener.onSelectedTab((Integer) currentSelectedView.getTag());
			setTextColor(true);
		}
	}

	private void setTextColor(boolean isSelected) {
		TextView textView = (TextView) currentSelectedView.findViewById(R.id.preview_tab_item_title_imv);
		// Selected and unselected titles use fixed colors, which replace the color passed to
		// addTabBar once a tab's selection changes.
		textView.setTextColor(isSelected ? Color.parseColor("#ffd600") : Color.parseColor("#b8b8b8"));
	}

	public interface OnEasyTabChangeListener {
		public void onSelectedTab(int index);
	}

}
