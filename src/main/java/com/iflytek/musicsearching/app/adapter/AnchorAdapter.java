/*
 * Binds anchor rows through a view holder and sends play taps to the global PlayerCenter together
 * with a callback that refreshes the list. Any play-state change therefore calls
 * notifyDataSetChanged. That re-collects the entities and redraws every row's play button from
 * entity.getPlayState(), so only one row at a time shows as playing, as the entities report it.
 */
package com.iflytek.musicsearching.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.PlayStateImageView;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Anchor list rows: portrait, name and age, signature, praise count and a button playing the
 * anchor's show recording.
 */
public class AnchorAdapter extends AbsEntitiesAdapter<AnchorEntity> {

	/**
	 * One callback per adapter, passed to every playOrPause call. It rebuilds the rows through
	 * AbsEntitiesAdapter.notifyDataSetChanged.
	 */
	private PlayerCenter.IPlayStateCallBack mPlayStateCallBack = new PlayerCenter.IPlayStateCallBack() {
		@Override
		public void onPlayStateChange() {
			notifyDataSetChanged();
		}
	};

	public AnchorAdapter(Context mContext, IEntitiesManager<AnchorEntity> entitiesManager) {
		super(mContext, entitiesManager);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates its layout and looks up its child views once. A recycled row reuses
		// the holder stored in its tag.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.adapter_anchor_item, null);
			holder = new ViewHolder();
			holder.head = (ImageView) view.findViewById(R.id.anchor_head);
			holder.name = (TextView) view.findViewById(R.id.anchor_name);
			holder.signature = (TextView) view.findViewById(R.id.anchor_signature);
			holder.praise = (TextView) view.findViewById(R.id.praise_number);
			holder.play = (PlayStateImageView) view.findViewById(R.id.anchor_play);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final AnchorEntity entity = getItem(position);
		// For example, name "A" and age 23 show as "A-23岁".
		holder.name.setText(entity.name + "-" + entity.age + "岁");
		holder.signature.setText(entity.signature);
		holder.praise.setText(entity.getPraiseNumber());
		ImageLoader.getInstance().displayImage(entity.headPortrait, holder.head);
		holder.play.setPlayState(entity.getPlayState(), true);
		// The listener is replaced on every bind, so a recycled row plays its current entity
		// rather than the one it was first built for.
		holder.play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayerCenter.gloablInstance().playOrPause(mPlayStateCallBack, entity);
			}
		});
		return view;
	}

	/**
	 * Caches a row's child views on the row's tag so findViewById runs only once per row.
	 */
	class ViewHolder {
		ImageView head;
		TextView name;
		TextView signature;
		TextView praise;
		PlayStateImageView play;
	}
}
