/*
 * Lists contacts with name, phone number and next birthday, plus a button whose label and style
 * depend on whether birthday info exists. Rows come either from BirthComponet through
 * notifyDataSetChanged or from a caller-given collection through notifyDataByFilter. Button clicks
 * are routed through the ViewHolder's injected click handler to the optional OnEditBirthListener,
 * with the row's entity taken from the button tag.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.birth.BirthComponet;
import com.iflytek.musicsearching.componet.birth.ContactBirthInfoEntity;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarUtil;
import com.iflytek.utils.common.DateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Collection;

public class BirthContactAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<ContactBirthInfoEntity> entities;

	public BirthContactAdapter(Context context) {
		mContext = context;
		entities = new ArrayList<ContactBirthInfoEntity>();
	}

	/**
	 * Reloads the full list from the BirthComponet singleton before notifying, so any earlier
	 * filter is discarded.
	 */
	@Override
	public void notifyDataSetChanged() {
		entities.clear();
		entities.addAll(BirthComponet.globalInstance()
				.getLatestBirthInfos(0, false));
		super.notifyDataSetChanged();
	}
	
	/**
	 * Shows exactly the given collection; the full list returns only on the next
	 * notifyDataSetChanged.
	 */
	public void notifyDataByFilter(Collection<ContactBirthInfoEntity> c) {
		entities.clear();
		entities.addAll(c);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public ContactBirthInfoEntity getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.adapter_birth_contact_layout, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ContactBirthInfoEntity entity = getItem(position);
		// The entity is stored on the button itself so the click handler gets this row's current
		// entity even after the row is recycled.
		viewHolder.contact_edit.setTag(entity);
		viewHolder.contact_name.setText(entity.getName());
		viewHolder.contact_tel.setText(entity.getTelno());
		// Without birthday info, the date is hidden and the button takes the "添加" label and style.
		// Otherwise it shows "修改" and the next birthday.
		if (entity.getBirthWapperEntity() == null) {
			viewHolder.contact_birthday.setVisibility(View.GONE);
			viewHolder.contact_edit.setText("添加");
			viewHolder.contact_edit.setTextColor(mContext.getResources().getColor(R.color.white));
			viewHolder.contact_edit.setBackgroundResource(R.drawable.send_noram_background);
		} else {
			viewHolder.contact_edit.setText("修改");
			viewHolder.contact_edit.setBackgroundResource(R.drawable.birth_edit_bg);
			viewHolder.contact_edit.setTextColor(mContext.getResources().getColor(R.color.birth_green));
			viewHolder.contact_birthday.setVisibility(View.VISIBLE);
			// Lunar dates use lunarMonth and lunarDay as indexes into the LunarSolarUtil name
			// arrays and take the lunar icon. Solar dates are converted to a string and
			// reformatted as "MM月dd日" with the solar icon.
			if (entity.getBirthWapperEntity().isLunar) {
				viewHolder.contact_birthday
						.setText(String.format(
								"%s月%s",
								LunarSolarUtil.LUNAR_MONTH[entity
										.getBirthWapperEntity().nextBirthLunar.lunarMonth],
								LunarSolarUtil.LUNAR_DATE[entity
										.getBirthWapperEntity().nextBirthLunar.lunarDay]));
				viewHolder.contact_birthday.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.lunar_icon, 0, 0, 0);
			} else {
				viewHolder.contact_birthday.setText(DateUtil
						.formatStrToStr(LunarSolarUtil
								.solarToString(
										entity.getBirthWapperEntity().nextBirthSolar,
										""), "MM月dd日"));
				viewHolder.contact_birthday.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.solar_icon, 0, 0, 0);
			}
		}


		return convertView;
	}

	class ViewHolder {

		@ViewInject(R.id.contact_name)
		TextView contact_name;

		@ViewInject(R.id.contact_tel)
		TextView contact_tel;
		@ViewInject(R.id.contact_birthday)
		TextView contact_birthday;
		@ViewInject(R.id.contact_edit)
		Button contact_edit;


		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
		
		@OnClick(R.id.contact_edit)
		private void OnEditBirthInfoClick(View view){
			ContactBirthInfoEntity entity = (ContactBirthInfoEntity) view.getTag();
			if(mOnEditBirthListener != null){
				mOnEditBirthListener.OnClickEdit(entity);
			}
		}
	}

	/**
	 * Optional; a click with no listener set does nothing.
	 */
	private OnEditBirthListener mOnEditBirthListener;
	
	public void setOnEditBirthListener(OnEditBirthListener l) {
		mOnEditBirthListener = l;
	}
	
	public interface OnEditBirthListener {
		public void OnClickEdit(ContactBirthInfoEntity entity);
	}
}
