/*
 * Backs a contact picker list whose rows carry a section letter, a "recent" group marked by an
 * mNameLetter of "最近", and a checkbox. Rows are loaded either from ContactComponet or from a given
 * search result. Clicking a row and toggling its checkbox both add to or remove from the
 * selectedEntity list of a shared SelectedContactManger, capped at 5, and then notify
 * OnSelectContactListener when the change goes through. Contacts with a non-zero mOperatorType are
 * greyed out and cannot be selected; touching them only redraws the list. Headers come from the
 * section methods, which compare the first character of mNameLetter.
 */
package com.iflytek.musicsearching.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.musicsearching.contact.ContactComponet;
import com.iflytek.musicsearching.contact.SelectedContactManger;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactChooseAdapter extends BaseAdapter implements SectionIndexer {
	private Activity mContext;
	private List<ContactEntity> mContactList = null;
	private SelectedContactManger mSelectedManger;
	private ContactComponet mContactComponet;
	
	private OnSelectContactListener mOnSelectContactListener;
	
	public ContactChooseAdapter(Activity context, SelectedContactManger selectedManger) {
		mContext = context;
		mContactList = new ArrayList<ContactEntity>();
		mContactComponet = ContactComponet.getInstance();
		mSelectedManger = selectedManger;
	}
	
	/**
	 * Clears the list and has ContactComponet fill it with every entity, so recent rows and all
	 * other rows come back in the component's order.
	 */
	public void notifyDataChangedByComponet() {
		mContactList.clear();
		mContactComponet.collectAllEntities(mContactList);
		super.notifyDataSetChanged();
	}

	public void notifyDataChangedBySearch(List<ContactEntity> searchResultList) {
		mContactList.clear();
		mContactList.addAll(searchResultList);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mContactList.size();
	}

	@Override
	public ContactEntity getItem(int position) {
		return mContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_contacts_item_new, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(position <= mContactList.size()){
			ContactEntity eneity = getItem(position);
			// Recent rows hide the letter and show the delete icon. Other rows keep the icon
			// INVISIBLE rather than GONE, so its space is still taken up.
			if (eneity.mNameLetter.equals("最近")) {
				viewHolder.tvLetter.setVisibility(View.GONE);
				viewHolder.caller_fav.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tvLetter.setText(eneity.mNameLetter.toUpperCase(Locale.getDefault()).substring(0, 1));
				viewHolder.caller_fav.setVisibility(View.INVISIBLE);
			}
			
			// A header shows only on the first row whose mNameLetter starts with this row's
			// character. For the letters 最近, 最近, A, A, B, row 0 gets the recent-contacts title,
			// row 2 gets the all-contacts title plus its letter because it follows a recent row,
			// and row 4 gets only the letter B.
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section)) {
				if("最近".equals(eneity.mNameLetter)){
					viewHolder.tvType.setText("最近联系人");
					viewHolder.tvType.setVisibility(View.VISIBLE);
				}else{
					if(isAllContactStart(position)){
						viewHolder.tvType.setText("全部联系人");
						viewHolder.tvType.setVisibility(View.VISIBLE);
						viewHolder.tvLetter.setVisibility(View.VISIBLE);
					}else{
						viewHolder.tvLetter.setVisibility(View.VISIBLE);
						viewHolder.tvType.setVisibility(View.GONE);
					}
				}
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
				viewHolder.tvType.setVisibility(View.GONE);
			}
			
			// Unsupported contacts are greyed out and marked; the else branch restores the normal
			// colours, because a recycled row may have been greyed before.
			if (eneity.mOperatorType != 0) {
				viewHolder.tvTitle.setTextColor(0xffb7b7b7);
				viewHolder.mCallerTv.setTextColor(0xffb7b7b7);
					
				viewHolder.mViewUnsupport.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mViewUnsupport.setVisibility(View.GONE);
					
				viewHolder.tvTitle.setTextColor(mContext.getResources().getColorStateList(
							R.color.fragment_contacts_item_text_color));
				viewHolder.mCallerTv.setTextColor(mContext.getResources().getColorStateList(
							R.color.fragment_contacts_item_text_color));
			}
			viewHolder.layoutContact.setTag(eneity);
			viewHolder.layoutContact.setOnClickListener(mClickItemListener);
			
			viewHolder.caller_fav.setTag(eneity);
			viewHolder.caller_fav.setOnClickListener(mClickDeleteListener);
				
			viewHolder.mSelectContact.setTag(eneity);
			// The listener is detached before setChecked so that restoring the saved state on a
			// recycled row does not fire mContactCheckListener and change the selection.
			viewHolder.mSelectContact.setOnCheckedChangeListener(null);
			viewHolder.mSelectContact.setChecked(mSelectedManger.isExitInSelected(eneity));
			viewHolder.mSelectContact.setOnCheckedChangeListener(mContactCheckListener);
				
			// A contact with a blank name hides the name line but still shows its phone number.
			if(StringUtil.isBlank(eneity.mName)){
				viewHolder.title_ly.setVisibility(View.GONE);
			}else{
				viewHolder.title_ly.setVisibility(View.VISIBLE);
				viewHolder.tvTitle.setText(eneity.mName);
			}
			viewHolder.mCallerTv.setText(eneity.mPhoneNumber);
		}
		return convertView;
	}
	
	class ViewHolder{
		@ViewInject(R.id.catalog)
		TextView tvLetter;
		@ViewInject(R.id.title)
		TextView tvTitle;
		@ViewInject(R.id.unsupport)
		View mViewUnsupport;
		@ViewInject(R.id.type_title)
	    TextView tvType;
		@ViewInject(R.id.caller_tv)
		TextView mCallerTv;
		@ViewInject(R.id.select_contact_cb)
		CheckBox mSelectContact;
		@ViewInject(R.id.contact_info_layout)
		LinearLayout layoutContact;
		@ViewInject(R.id.caller_fav)
		ImageView caller_fav;// 最近联系人的删除按钮
		@ViewInject(R.id.title_ly)
		View title_ly;
		
		public ViewHolder(View view){
			ViewUtils.inject(this,view);
		}
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first character of mNameLetter as its int code, without changing its case.
		return mContactList.get(position).mNameLetter.charAt(0);
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first row whose uppercased leading character equals
		// the section, or -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mContactList.get(i).mNameLetter;
			char firstChar = sortStr.toUpperCase(Locale.getDefault()).charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the index of the first row that is not a recent contact, or -1 when the list is
	 * empty or holds only recent rows.
	 */
	public int getAllContactStartPostion(){
		for (int i = 0; i < mContactList.size(); i++) {
			String sortStr = mContactList.get(i).mNameLetter;
			if(!"最近".equals(sortStr)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * True only for an in-range, non-recent row that is either row 0 or directly follows a recent
	 * row, so it marks where the all-contacts block begins.
	 */
	private boolean isAllContactStart(int position){
		boolean isStartFlag = false;
		if(position >= 0 && mContactList.size() > position){
			String current = mContactList.get(position).mNameLetter;
			if("最近".equals(current)){
				isStartFlag = false;
			}else{
				if(position == 0 ){ // 上一个不是最近或者不存在就肯定一样的位置
					isStartFlag = true;
				}else{
					String last = mContactList.get(position - 1).mNameLetter;
					if("最近".equals(last)){
						isStartFlag = true;
					}else{
						isStartFlag = false;
					}
				}
			}
		}
		return isStartFlag;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 联系人的删除
	 */
	private View.OnClickListener mClickDeleteListener = new View.OnClickListener() {
		// Only recent rows are deleted, through ContactComponet, and the list is then reloaded
		// from the component so the row disappears.
		public void onClick(View view) {
			ContactEntity entity = (ContactEntity) view.getTag();
			if (entity.mNameLetter.equals("最近")) {
				mContactComponet.doRecentContactDelete(entity);
				notifyDataChangedByComponet();
			}
		}
	};
	
	private View.OnClickListener mClickItemListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ContactEntity entity = (ContactEntity) v.getTag();
			// An unsupported contact is never selected; redrawing resets its checkbox from the
			// manager's state.
			if(entity.mOperatorType != 0){
				notifyDataSetChanged();
			}else{
				if(mSelectedManger.isExitInSelected(entity)){
					mSelectedManger.removeInSelected(entity);
				}else{
					// The cap of 5 is checked before adding. When it is reached, a toast is shown
					// and the method returns without notifying the listener.
					if(mSelectedManger.selectedEntity.size()>=5){
						ToastFactory.showWarnToast("每次最多送5人");
						return;
					}else{
						mSelectedManger.selectedEntity.add(entity);
					}
				}
				if(mOnSelectContactListener != null){
					mOnSelectContactListener.onSelectItem();
				}
				notifyDataSetChanged();
			}
		}
	}; 
	
	private CompoundButton.OnCheckedChangeListener mContactCheckListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			ContactEntity entity = (ContactEntity) buttonView.getTag();
			if(entity.mOperatorType != 0){
				notifyDataSetChanged();
			}else{
				if(!isChecked){
					mSelectedManger.removeInSelected(entity);
				}else{
					// When the cap is reached, the redraw puts the box that was just ticked back
					// to unchecked, because getView reads the state from the manager.
					if(mSelectedManger.selectedEntity.size()>=5){
						ToastFactory.showWarnToast("每次最多送5人");
						notifyDataSetChanged();
						return ;
					}else{
						mSelectedManger.selectedEntity.add(entity);
					}
				}
				notifyDataSetChanged();
				if(mOnSelectContactListener != null){
					mOnSelectContactListener.onSelectItem();
				}
			}
		}
	};
	
	/**
	 * A single listener is held; setting a new one replaces the old one, and null turns off the
	 * callbacks.
	 */
	public void setSelectContactListener(OnSelectContactListener listener){
		mOnSelectContactListener = listener;
	}
	
	public interface OnSelectContactListener{
		public void onSelectItem();
	}
}
