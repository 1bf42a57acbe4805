/*
 * Lists the greetings of the currently selected scene as rows showing an icon, text, a fee flag
 * and a selection background. Data is not passed in: each notifyDataSetChanged call reads the
 * selected scene from the ScenesComponet singleton and copies its greetings into the adapter's own
 * list. Until that first call the adapter reports zero rows. getView recycles row views through a
 * ViewHolder whose fields xUtils fills by annotation.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.RoundedImageView;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.ScenesComponet;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 点歌台预览问候语列表适配器
 */
public class DiangeGreetsAdapter extends BaseAdapter {

	/** 上下文对象 */
	private Context mContext;
	/** 等待界面问候语UI数据组 */
	private ArrayList<SceneEnity.GreetingEntity> greetings;
	/** 当前场景 */
	private SceneEnity mCurrentSceneEnity;

	/**
	 * Starts with an empty list, so a view bound to a new adapter shows nothing until
	 * notifyDataSetChanged is called.
	 */
	public DiangeGreetsAdapter(Context context) {
		this.mContext = context;
		greetings = new ArrayList<SceneEnity.GreetingEntity>();
	}

	@Override
	public void notifyDataSetChanged() {
		// The scene is fetched again on every notify, so a caller changes the selection in
		// ScenesComponet first and then calls notifyDataSetChanged; the adapter has no setter for
		// it.
		mCurrentSceneEnity = ScenesComponet.getInstance()
				.getSelectedIfExsit();
		greetings.clear();
		// A null or empty greetings list leaves the adapter with zero rows instead of passing null
		// to addAll.
		if(mCurrentSceneEnity.greetings!=null && !mCurrentSceneEnity.greetings.isEmpty()){
			greetings.addAll(mCurrentSceneEnity.greetings);
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return greetings.size();
	}

	@Override
	public SceneEnity.GreetingEntity getItem(int position) {
		return greetings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating with a null parent means the root's layout_* attributes in the row layout
			// are not applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.greet_detail_content_view, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//显示icon
		SceneEnity.GreetingEntity mGreeting = getItem(position);
		ImageLoader.getInstance().displayImage(mGreeting.icon,
				viewHolder.mGreetIcon);
		//显示收费标记
		if(Boolean.valueOf(CommonConfig.getConfig("fee_switch"))&&"1".equals(mGreeting.feestatus)&&"1".equals(CommonConfig.getConfig("fee_range"))){
			// The flag shows only when config "fee_switch" parses as true (Boolean.valueOf accepts
			// "true" in any case; null or anything else gives false), the greeting's feestatus is
			// "1" and config "fee_range" is "1". Otherwise it is set to GONE so a recycled row
			// does not keep the flag of its previous greeting.
			viewHolder.mVipFlag.setVisibility(View.VISIBLE);
		}else{
			viewHolder.mVipFlag.setVisibility(View.GONE);
		}
		//显示问候语文字
		viewHolder.mGreetingText.setText(mGreeting.desc);
		//设置选择状态
		if (mGreeting.isSelected) {
			viewHolder.mGreetView.setBackgroundResource(R.drawable.greet_selected);
		} else {
			// The colour is ARGB, so unselected rows get black at alpha 0x11, a faint translucent
			// tint.
			viewHolder.mGreetView.setBackgroundColor(Color.parseColor("#11000000"));
		}
		return convertView;
	}

	/**
	 * Holds the four row views that ViewUtils.inject looks up once per inflated row, by the ids in
	 * the annotations.
	 */
	class ViewHolder {
		@ViewInject(R.id.greet_item)
		View mGreetView;
		@ViewInject(R.id.greeting_icon)
		RoundedImageView mGreetIcon;
		@ViewInject(R.id.greeting_text)
		TextView mGreetingText;
		@ViewInject(R.id.vip_flag)
		ImageView mVipFlag;
		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
