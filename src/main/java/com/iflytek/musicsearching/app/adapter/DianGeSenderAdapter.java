/*
 * Lists the receivers of the DiangeController's current entity, using the same selected-contact
 * row layout. notifyDataSetChanged is overridden to copy the receivers into a local list each
 * time, so the adapter shows nothing until it is first called. selectItem toggles a single
 * highlighted row, and getView shows the delete icon only on that row, writing the highlight into
 * each bound entity's select flag.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.DiangeController;
import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;

public class DianGeSenderAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<ContactEntity> mEntities;
	private DiangeController mDiangeController;
	/**
	 * -1 means no row is highlighted.
	 */
	private int select = -1;
	
	public DianGeSenderAdapter(Context mContext,DiangeController diangeController){
		this.mContext = mContext;
		mEntities = new ArrayList<ContactEntity>();
		mDiangeController = diangeController;
	}
	
	@Override
	public void notifyDataSetChanged() {
		mEntities.clear();
		// The receivers are copied into a local list, so count and items stay fixed between
		// refreshes even if the controller's list changes.
		mEntities.addAll((mDiangeController.getDiangeEntity().receivers));
		super.notifyDataSetChanged();
	}
	
	/**
	 * 做选中效果时调用
	 * 
	 * @param position
	 */
	public void selectItem(int position) {
		if (position == select)
			select = -1;
		else
			select = position;
		// This calls the overridden notifyDataSetChanged, so toggling the highlight also reloads
		// the receivers.
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mEntities.size();
	}

	@Override
	public ContactEntity getItem(int position) {
		return mEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder = null;
		if(null == convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_contact_selected,null);
			mViewHolder = new ViewHolder(convertView);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder)convertView.getTag();
		}
		ContactEntity entity = getItem(position);
		// Shows the name, or the phone number when the name is blank.
		mViewHolder.mSender.setText( StringUtil.isBlank(entity.mName) ? entity.mPhoneNumber : entity.mName);
		mViewHolder.mDeleteItem.setTag(entity);
		
		// Selecting the same position twice clears it; for example, selecting 1 and then 1 leaves
		// no row with the delete icon.
		if (select == position) {
			entity.select = true;
			mViewHolder.mDeleteItem.setVisibility(View.VISIBLE);
		} else {
			entity.select = false;
			mViewHolder.mDeleteItem.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder {
		@ViewInject(R.id.selected_item)
		public TextView mSender;

		@ViewInject(R.id.delete_item)
		public ImageView mDeleteItem;

		@ViewInject(R.id.item_selected_layout)
		public View itemLayout; // 整个Item布局

		public ViewHolder(View convertView) {
			ViewUtils.inject(this, convertView);
		}

	}
}
