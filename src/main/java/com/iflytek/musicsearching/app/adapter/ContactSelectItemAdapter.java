/*
 * Shows the contacts currently held in a SelectedContactManger's selectedEntity list, reading that
 * list directly so the row count follows the manager. selectItem toggles one highlighted position.
 * getView shows the delete icon only on that row and writes the highlight into each bound entity's
 * select flag.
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
import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.musicsearching.contact.SelectedContactManger;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ContactSelectItemAdapter extends BaseAdapter {
	private Context mContext;
	private SelectedContactManger mSelectedManger;
	/**
	 * -1 means no row is highlighted.
	 */
	private int select = -1;
	
	public ContactSelectItemAdapter(Context context, SelectedContactManger selectedManger) {
		mContext = context;
		mSelectedManger = selectedManger;
	}
	
	/**
	 * 做选中效果时调用
	 * @param position
	 */
	public void selectItem(int position){
		// Tapping the same position twice clears the highlight; for example, selecting 2 and then
		// 2 again gives -1, while selecting 2 and then 3 gives 3.
		if(position == select)
			select = -1;
		else
			select = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mSelectedManger.selectedEntity.size();
	}

	@Override
	public ContactEntity getItem(int position) {
		return mSelectedManger.selectedEntity.get(position);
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
		// The row position is stored on the title so a click handler can tell which row was
		// tapped.
		mViewHolder.title.setTag(position);
		// Falls back to the phone number when the contact has no name.
		if(StringUtil.isBlank(entity.mName)){
			mViewHolder.title.setText(entity.mPhoneNumber);
		}else{
			mViewHolder.title.setText(entity.mName);
		}
		// The entity is stored on the delete icon so its click handler can read which contact the
		// row shows.
		mViewHolder.deleteItem.setTag(entity);
		if(select == position){
			// select is rewritten on each bind, so it matches the highlight only for rows that
			// have been drawn since the last change.
			entity.select = true;
			mViewHolder.deleteItem.setVisibility(View.VISIBLE);
		}else{
			entity.select = false;
			mViewHolder.deleteItem.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder{
		
		@ViewInject(R.id.selected_item)
		public TextView title;			// 选中的项目名称
		@ViewInject(R.id.delete_item)
		public ImageView deleteItem;	// 删除按钮
		@ViewInject(R.id.item_selected_layout)
		public View itemLayout;			// 整个Item布局
		public ViewHolder(View root) {
			ViewUtils.inject(this, root);
		}
	}
}
