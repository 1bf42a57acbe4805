/*
 * Feeds a list of scenes in which the manager's scenes sit between a fixed leading entry and a
 * fixed trailing entry, with selected scenes highlighted. The data list stays empty until
 * notifyDataSetChanged rebuilds it from the manager, and getCount, getItem and getView all read
 * that list by position. Rows are recycled through a holder kept in each view's tag. Scene icons
 * load through ImageLoader, with a bundled placeholder for empty, loading or failed images.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.RoundedImageView;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.iflytek.utils.string.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PreviewScenesAdapter extends BaseAdapter {
	protected final Context mContext;
	protected final IEntitiesManager<SceneEnity> entitiesManager;
	protected final List<SceneEnity> dataList;
	/**
	 * Shows the default drawable for an empty URI, while loading and on failure, and caches loaded
	 * images both in memory and on disk.
	 */
	private DisplayImageOptions defaultDisplayImageOptions;
	private SceneEnity recordEntity;
	private SceneEnity preEntity;

	public PreviewScenesAdapter(Context mContext,
			IEntitiesManager<SceneEnity> entitiesManager,SceneEnity preEntity,SceneEnity recordEntity) {
		super();
		this.entitiesManager = entitiesManager;
		this.mContext = mContext;
		this.dataList = new ArrayList<SceneEnity>();
		this.preEntity = preEntity;
		this.recordEntity = recordEntity;
		initDefalutImg();
	}
	
	private void initDefalutImg() {
		int defaultImg=R.drawable.fragment_main_list_item_default;
		defaultDisplayImageOptions=new DisplayImageOptions.Builder().
		showImageForEmptyUri(defaultImg).
		showImageOnFail(defaultImg).showImageOnLoading(defaultImg)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
	}



	/**
	 * The list is rebuilt from the manager each time. When the manager has no entities the two
	 * extra entries are not added, and the view is told that the list is empty.
	 */
	public void notifyDataSetChanged() {
		dataList.clear();
		entitiesManager.collectAllEntities(this.dataList);
		// With three scenes from the manager the list becomes five entries: preEntity at 0, the
		// three scenes at 1 to 3, and recordEntity at 4.
		if(dataList.size() > 0){
			this.dataList.add(0, preEntity);
			this.dataList.add(recordEntity);
		}
		super.notifyDataSetChanged();
		
	};

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they shift whenever the list is rebuilt.
		return position;
	}

	class ViewHolder {
		RoundedImageView mOrderColumnImg;
		TextView mOrderColumnName;
		RoundedImageView preview_wish_selected_imv;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// The three child views are looked up once per inflated row and then kept in the tag for
		// recycled rows.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.preview_scenes_item, null);
			mViewHolder.mOrderColumnImg = (RoundedImageView) convertView
					.findViewById(R.id.column_bg);
			mViewHolder.mOrderColumnName = (TextView) convertView
					.findViewById(R.id.column_name);
			mViewHolder.preview_wish_selected_imv = (RoundedImageView) convertView
					.findViewById(R.id.preview_wish_selected_imv);
			
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		SceneEnity entity = (SceneEnity) this.getItem(position);
		// A null entry is not bound, so a recycled row keeps the content it had before.
		if (entity != null) {
			
			// Position 0 always takes the recommend drawable, whatever the entry holds. A title
			// matching the fixed label, ignoring case, takes a bundled drawable, and every other
			// scene loads its senceProp icon.
			if(position == 0){
				mViewHolder.mOrderColumnImg.setImageResource(R.drawable.new_preview_recommend);
			}else if(StringUtil.equalsIgnoreCase(entity.title,"我的录音")){
				mViewHolder.mOrderColumnImg.setImageResource(R.drawable.wish_menu_1);
			}else{
				ImageLoader.getInstance().displayImage(entity.senceProp.icon,
						mViewHolder.mOrderColumnImg,defaultDisplayImageOptions);
			}
			
			
			mViewHolder.mOrderColumnName.setText(entity.title);
			
			// Selected rows show the check image with white text. Other rows hide the check image
			// and use the translucent white given by the ARGB string.
			if(entity.isSelected){
				mViewHolder.preview_wish_selected_imv.setVisibility(View.VISIBLE);
				mViewHolder.mOrderColumnName.setTextColor(Color.WHITE);
				
			}else{
				mViewHolder.preview_wish_selected_imv.setVisibility(View.GONE);
				mViewHolder.mOrderColumnName.setTextColor(Color.parseColor("#7effffff"));
			}
		}
		return convertView;
	}
}
