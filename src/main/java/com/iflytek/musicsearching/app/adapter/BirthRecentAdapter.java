/*
 * Shows a contact's upcoming birthdays in a list, one row per ContactBirthInfoEntity. Rows come
 * from BirthComponet, and each call to notifyDataSetChanged reloads them, so the adapter stays
 * empty until that is first called. getView shows the contact's name, the next birthday as a lunar
 * or solar date with a matching icon, and a countdown drawn as up to two digit images. The greet
 * button carries its row's entity as a tag, and its click is forwarded to the OnEditBirthListener
 * registered through setOnEditBirthListener.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.birth.BirthComponet;
import com.iflytek.musicsearching.componet.birth.ContactBirthInfoEntity;
import com.iflytek.musicsearching.util.LunarSolar.LunarSolarUtil;
import com.iflytek.musicsearching.util.NumberIconUtil;
import com.iflytek.utils.common.DateUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

public class BirthRecentAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<ContactBirthInfoEntity> entities;
	private OnEditBirthListener mOnEditBirthListener;
	public BirthRecentAdapter(Context mContext){
		this.mContext = mContext;
		entities = new ArrayList<ContactBirthInfoEntity>();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The list is refilled before super is notified, so the attached view reads the fresh
		// count and items. The arguments 30 and true are passed straight to BirthComponet.
		entities.clear();
		entities.addAll(BirthComponet.globalInstance().getLatestBirthInfos(30, true));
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
		
		ViewHolder holder = null;
		if(null == convertView){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_birth_recent_layout,null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		ContactBirthInfoEntity entity = getItem(position);
		// Rows are recycled, so the tag is reset on every bind; the click handler then reads the
		// entity of the row it now shows.
		holder.send_greet.setTag(entity);
		holder.user_name.setText(entity.getName());
		if(entity.getBirthWapperEntity().isLunar){
			// The lunar month and day are used as indexes into the LunarSolarUtil name arrays to
			// build the displayed text.
			holder.birth_date.setText(String.format("%s月%s",LunarSolarUtil.LUNAR_MONTH[entity.getBirthWapperEntity().nextBirthLunar.lunarMonth],
					LunarSolarUtil.LUNAR_DATE[entity.getBirthWapperEntity().nextBirthLunar.lunarDay]));
			holder.birth_date.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lunar_icon, 0, 0, 0);
		}else{
			// The solar date is turned into a string with an empty separator and then reformatted
			// to the month/day pattern shown.
			holder.birth_date.setText(DateUtil.formatStrToStr(LunarSolarUtil.solarToString(entity.getBirthWapperEntity().nextBirthSolar,""),"MM月dd日"));
			holder.birth_date.setCompoundDrawablesWithIntrinsicBounds(R.drawable.solar_icon, 0, 0, 0);
		}
		// Zero days left means the birthday is today: a today icon replaces the digits, and the
		// button offers a greeting instead of a booking.
		if(entity.getBirthWapperEntity().daysWithNow == 0){
			holder.last_date.setText("今天生日");
			holder.last_date.setTextColor(mContext.getResources().getColor(R.color.today_birthday));
			holder.last_day_ten.setVisibility(View.GONE);
			holder.last_day_single.setImageResource(R.drawable.today_icon);
			holder.send_greet.setText("送祝福");
		}else{
			// The countdown is split into a tens digit and a units digit. For example, 23 gives 2
			// and 3, while 7 gives 0 and 7, and a tens digit of 0 hides its image.
			int last = (int)entity.getBirthWapperEntity().daysWithNow;
			int last_ten = last/10;
			int last_single = last%10;
			if(last_ten == 0){
				holder.last_day_ten.setVisibility(View.GONE);
			}else{
				holder.last_day_ten.setVisibility(View.VISIBLE);
				int drawableTen = NumberIconUtil.getInstance().getSmallNumberIcon(last_ten);
				holder.last_day_ten.setImageResource(drawableTen);
			}
			int drawableSingle = NumberIconUtil.getInstance().getSmallNumberIcon(last_single);
			holder.last_day_single.setImageResource(drawableSingle);
			holder.last_date.setText("天后生日");
			holder.last_date.setTextColor(mContext.getResources().getColor(R.color.otherday_birthday));
			holder.send_greet.setText("预约祝福");
		}
		return convertView;
	}
	
	class ViewHolder{
		@ViewInject(R.id.user_name)
		TextView user_name;
		@ViewInject(R.id.birth_date)
		TextView birth_date;
		@ViewInject(R.id.last_date)
		TextView last_date;
		@ViewInject(R.id.send_greet)
		Button send_greet;
		@ViewInject(R.id.last_day_single)
		private ImageView last_day_single;
		@ViewInject(R.id.last_day_ten)
		private ImageView last_day_ten;
		
		public ViewHolder(View view){
			// Binds the @ViewInject fields and the @OnClick method below to views inside this
			// inflated row.
			ViewUtils.inject(this, view);
		}
		
		@OnClick(R.id.send_greet)
		private void OnSendGreetClick(View view){
			// Reads the entity stored by getView; nothing happens if no listener is set.
			ContactBirthInfoEntity entity = (ContactBirthInfoEntity)view.getTag();
			if(mOnEditBirthListener != null){
				mOnEditBirthListener.OnClickEdit(entity);
			}
		}
	}
	
	/**
	 * set on edit birth listener
	 * @param Listener
	 */
	public void setOnEditBirthListener(OnEditBirthListener Listener){
		// Replaces any listener set before; passing null turns off the greet-button callback.
		mOnEditBirthListener = Listener;
	}
	
	public interface OnEditBirthListener{
		void OnClickEdit(ContactBirthInfoEntity entity);
	}
}
