/*
 * Binds order rows without a view holder. Each bind loads the orderer's icon through ImageLoader,
 * fills the text fields, and maps the order's check status to a readable label.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.AnchorOrderEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Rows of an anchor's custom orders: who ordered, the theme tag, sender and receiver, and the
 * order's state.
 */
public class AnchorOrdersAdapter extends AbsEntitiesAdapter<AnchorOrderEntity> {

	public AnchorOrdersAdapter(Context mContext, IEntitiesManager<AnchorOrderEntity> entitiesManager) {
		super(mContext, entitiesManager);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_anchor_order, null);
		}
		AnchorOrderEntity entity = getItem(position);
		// ImageLoader binds the URL to this ImageView, so a recycled row switches to the new
		// user's icon.
		ImageLoader.getInstance().displayImage(entity.userHeadIcon, (ImageView) view.findViewById(R.id.order_user_icon));
		((TextView) view.findViewById(R.id.order_user_name)).setText(entity.userNickName);
		((TextView) view.findViewById(R.id.order_tag)).setText(entity.tagValue);
		((TextView) view.findViewById(R.id.order_names)).setText(entity.senderName + " → " + entity.receiverName);
		((TextView) view.findViewById(R.id.order_status)).setText(statusText(entity.checkstatus));
		((TextView) view.findViewById(R.id.order_time)).setText(entity.time);
		return view;
	}

	/**
	 * The constants are the receivers of equals, so a null status safely falls through. Null or
	 * unknown codes show an empty label rather than the raw value.
	 */
	private static String statusText(String status) {
		if (AnchorOrderEntity.STATUS_PROCESSING.equals(status)) {
			return "排队中";
		} else if (AnchorOrderEntity.STATUS_RECORDING.equals(status)) {
			return "录音中";
		} else if (AnchorOrderEntity.STATUS_SUCCESS.equals(status)) {
			return "已完成";
		} else if (AnchorOrderEntity.STATUS_FAIL.equals(status)) {
			return "审核未通过";
		}
		return "";
	}
}
