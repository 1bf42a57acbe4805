/*
 * Shows BigDiscoverEntity items as rows with an icon, the title preceded by a highlighted tag
 * label, and a date label. Rows are grouped by showDate, with a header view shown only on the
 * first row of each date. Today's items show fixed text instead of their date. Data is replaced
 * wholesale through notifyDataSetChange.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.newhome.BigDiscoverEntity;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class BigDiscoverListAdapter extends BaseAdapter {

	private Context context;
	private List<BigDiscoverEntity> list ;
	
	public BigDiscoverListAdapter(Context context) {
		this.context = context;
		list = new ArrayList<BigDiscoverEntity>();
	}
	
	/**
	 * Copies the given items into the adapter's own list, so later changes to the caller's list do
	 * not affect the rows until this is called again.
	 */
	public void notifyDataSetChange(List<BigDiscoverEntity> list){
		this.list.clear();
		this.list.addAll(list);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BigDiscoverEntity getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.fragment_page_bigdiscover_content_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BigDiscoverEntity data = getItem(position);
		ImageLoader.getInstance().displayImage(data.props.icon,viewHolder.discover_content_imv);
		viewHolder.discover_content_tv.setText(convertText(data.props.tag, data.title));
		if(data.isToday()){
			viewHolder.bigdiscover_content_list_text.setText("今日推");
		}else{	
			viewHolder.bigdiscover_content_list_text.setText(data.showDate);
		}
		// The header shows only on the first row of a date group: for dates A, A, B the header
		// appears on rows 0 and 2.
		if(position == getPositionSection(data.showDate)){
			viewHolder.bigdiscover_content_head_view.setVisibility(View.VISIBLE);
		}else{
			viewHolder.bigdiscover_content_head_view.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Linear scan that returns the first index whose showDate matches, ignoring case, or 0 if none
	 * does. It runs once per getView call, so binding cost grows with list size.
	 */
	private int getPositionSection(String date){
		int returnInt = 0;
		for(int i = 0; i < getCount(); i ++){
			BigDiscoverEntity data = getItem(i);
			if(StringUtil.equalsIgnoreCase(data.showDate, date)){
				returnInt = i;
				break;
			}
		}
		return returnInt;
	}

	class ViewHolder {
		@ViewInject(R.id.disover_content_imv)
		private ImageView discover_content_imv;
		@ViewInject(R.id.discover_conent_tv)
		private TextView discover_content_tv;
		@ViewInject(R.id.bigdiscover_content_list_text)
		private TextView bigdiscover_content_list_text;
		@ViewInject(R.id.bigdiscover_content_head_view)
		private View bigdiscover_content_head_view;
		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
		
	}

	/**
	 * Maps the sources "1", "2" and "3" to icons sized to their intrinsic bounds. Any other source
	 * yields null.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() { 

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			if(StringUtil.equalsIgnoreCase(source,"1")){
				drawable = context.getResources().getDrawable(R.drawable.discover_funnyday_icon);
			}else if (StringUtil.equalsIgnoreCase(source,"2")){
				drawable = context.getResources().getDrawable(R.drawable.discover_coldtucao_icon);
			}else if (StringUtil.equalsIgnoreCase(source,"3")){
				drawable = context.getResources().getDrawable(R.drawable.discover_historyday_icon);
			}
			if (drawable != null) {
		        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),  
		                drawable.getIntrinsicHeight()); // 设置显示图片的位置
			}
	        return drawable;
		}
	};
	
	/**
	 * Builds " tag \n\ntitle" and highlights characters 0 to tag length + 2. For the tag "ab", the
	 * span covers 0 to 4, which is the space, the tag and the trailing space.
	 */
	private SpannableString convertText(String resType,String desc){
		String convertStr= new String(desc);
		String appendStr = resType;
		int start = 0 ;
		int end = appendStr.length() + 2 ;
		convertStr =" " + appendStr + " \n\n" + convertStr;
		SpannableString ss = new SpannableString(convertStr);   
		ss.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.top_title_bg)),start,end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		return ss;
	}
}
