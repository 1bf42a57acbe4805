/*
 * Pages through a scene's greetings, one page per greeting showing its icon, text and a VIP flag,
 * and reports selection taps to a page callback. Inflated pages are kept in a list indexed by
 * position and rebound every time they are instantiated. Returning POSITION_NONE makes every page
 * rebuild after updateSubTopic swaps the scene.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.pages.DiangePreViewSelectGreetingPage;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PreViewGreetViewPagerAdapter extends PagerAdapter {

	/**
	 * Cache of inflated pages. A page is inflated only while the cache holds fewer than pos + 1
	 * entries, so page 0 is inflated once and then reused after it is destroyed.
	 */
	private ArrayList<View>   mViews;
	private Context mContext;
	private SceneEnity sceneEnity;
	private DiangePreViewSelectGreetingPage.OnMItemClick onItemClick;

	public PreViewGreetViewPagerAdapter(Context context,
			SceneEnity baseEnity,
			DiangePreViewSelectGreetingPage.OnMItemClick onItemClick) {
		mContext = context;
		this.sceneEnity = baseEnity;
		mViews = new ArrayList<View>();
		this.onItemClick = onItemClick;
	}

	public SceneEnity getSubTopic() {
		return sceneEnity;
	}

	@Override
	public int getCount() {
		return sceneEnity.greetings == null? 0 : sceneEnity.greetings.size();
	}

	public void updateSubTopic(SceneEnity subtopic) {
		this.sceneEnity = subtopic;
		this.notifyDataSetChanged();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the page view itself as the key, so a match is a plain identity
		// check.
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Skips positions that have no cached view. A removed view stays in the cache for later
		// reuse.
		if (position < mViews.size())
			container.removeView(mViews.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int pos) {

		View view;
		if (mViews.size() - 1 < pos) {
			
			view = LayoutInflater.from(mContext).inflate(
					R.layout.greet_detail_content_view, null);
			mViews.add(view);
		} else {
			view = mViews.get(pos);
		}

		ImageView   ivGreet = (ImageView)view.findViewById(R.id.greeting_icon);
		ImageLoader.getInstance().displayImage(sceneEnity.greetings.get(pos).icon, ivGreet);
		ImageView vipFlag = (ImageView)view.findViewById(R.id.vip_flag);
		// The flag shows only when three conditions hold: fee_switch parses as true
		// (Boolean.valueOf accepts only "true", in any case), the greeting's feestatus is "1", and
		// fee_range is "1".
		if(Boolean.valueOf(CommonConfig.getConfig("fee_switch")) &&
		   "1".equals(sceneEnity.greetings.get(pos).feestatus)		&&	
		   "1".equals(CommonConfig.getConfig("fee_range"))){
			vipFlag.setVisibility(View.VISIBLE);
		}else{
			vipFlag.setVisibility(View.GONE);
		}
		TextView tvGreet = (TextView)view.findViewById(R.id.greeting_text);
		tvGreet.setText(sceneEnity.greetings.get(pos).desc);
		container.addView(view);
		
		// The listener reads sceneEnity when tapped, so after updateSubTopic it acts on the new
		// scene's greeting at the same position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the greeting's selection; the callback gets the greeting when it
				// is marked selected, otherwise null.
				sceneEnity.greetings.get(pos).isSelected = ! sceneEnity.greetings.get(pos).isSelected;
				onItemClick.onItemClick(sceneEnity.greetings.get(pos).isSelected?sceneEnity.greetings.get(pos):null);
			}
		});
		return view;
	}
}
