/*
 * Shows an anchor's records in a pull-to-refresh list with a header, loading and error states, and
 * the order button. AnchorRecordComponet does the loading: this page asks it to reload on creation
 * and on pull-down, and to load more on pull-up or when the last row becomes visible. A single
 * load listener then adjusts the pull modes and the loading and error views from each result.
 * Tapping a record hands it to the shared player, whose state callback redraws the list. The order
 * button either opens login and queues a re-click for when it returns, or hides the tip and asks
 * the activity to show the order form.
 */
package com.iflytek.musicsearching.app.pages;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.AnchorDetailActivity;
import com.iflytek.musicsearching.app.adapter.AnchorRecordsAdapter;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.cache.AnchorCommonCache;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.anchor.AnchorRecordComponet;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.componet.model.AnchorRecordEntity;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.util.PullToRefreshTimeUtil;
import com.iflytek.utils.string.StringUtil;

public class AnchorRecordPage extends IPager {
	
	private AnchorDetailActivity mActivity;
	private AnchorEntity mAnchorEntity;
	private AnchorRecordComponet mAnchorRecordComponet;
	// 列表头部
	private View mRecordHeader;

	// 点播相关
	private TextView mOrderButton;
	private View mLoadingView;
	private View mLoadNoneView;
	private View mLoadLayout;
	private Button mLoadButton;

	// 介绍图片
	private View mAnchorOrderIntroBtn;
	private View mOrderTipView;
	private ImageView mTipArrow;
	private Animation mTipAnim;
	private Animation mTipBackAnim;

	private PullToRefreshListView mPullToRefreshListView;
	private AnchorRecordsAdapter mAnchorRecordsAdapter;
	private ListView mListView;

	public AnchorRecordPage(AnchorEntity anchorEntity, AnchorDetailActivity activity) {
		mActivity = activity;
		mAnchorEntity = anchorEntity;
		// Built here so it exists before onCreateView; the adapter and this page share the same
		// instance.
		mAnchorRecordComponet = new AnchorRecordComponet(mAnchorEntity);
	}

	@Override
	public View onCreateView(Context context, int resId) {
		View root = LayoutInflater.from(context).inflate(resId,null);
		mPullToRefreshListView = (PullToRefreshListView) root
				.findViewById(R.id.records_list_view);

		// 按钮
		mOrderButton = (TextView) root.findViewById(R.id.record_order);
		// 按钮触发的提示语
		mAnchorOrderIntroBtn = root.findViewById(R.id.order_introduce_layout);
		mTipArrow = (ImageView) root.findViewById(R.id.tip_arrow);
		mOrderTipView = root.findViewById(R.id.anchor_order_tip_img);

		// 加载动画
		mLoadingView =  root.findViewById(R.id.loading_state_layout);
		mLoadNoneView =  root.findViewById(R.id.warning_state_layout);
		mLoadLayout = root.findViewById( R.id.loading);
		mLoadButton = (Button) root.findViewById(R.id.warning_refresh_button);
		// 设置Layout
		mRecordHeader = LayoutInflater.from(mActivity).inflate(R.layout.view_anchor_record_header, null);

		mListView = mPullToRefreshListView.getRefreshableView();
		mAnchorRecordsAdapter = new AnchorRecordsAdapter(context, mAnchorRecordComponet);
		mListView.setAdapter(mAnchorRecordsAdapter);
		// The header shifts list positions by one, which the item click listener handles by
		// looking items up through the parent.
		mListView.addHeaderView(mRecordHeader);

		// 事件设置
		mListView.setOnItemClickListener(getOnItemClickListener());
		mPullToRefreshListView.setOnRefreshListener(getRefreshListener());
		mPullToRefreshListView.setOnPullEventListener(getOnPullEventListener());
		// 底部事件
		mPullToRefreshListView
				.setOnLastItemVisibleListener(mOnLastItemVisibleListener);
		// 按钮事件
		mOrderButton.setOnClickListener(getOrderClick());
		mAnchorOrderIntroBtn.setOnClickListener(getOrderIntroduceListener());
		// 请求
		mAnchorRecordComponet.setLoadListener(getRecordLoadListener());
		// 加载事件
		mLoadButton.setOnClickListener(getOnclickLoadListener());
		// Reuses the retry handler for the first load, which also puts the loading views into
		// their visible state.
		mLoadButton.performClick();
		refreshUi();
		return root;
	}
	
	private AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition accounts for the header, and the header row is not an
				// AnchorRecordEntity, so tapping it does nothing.
				Object obj = parent.getItemAtPosition(position);
				if (obj instanceof AnchorRecordEntity) {
					AnchorRecordEntity entity = (AnchorRecordEntity) obj;
					PlayerCenter.gloablInstance().playOrPause(callBack, entity);

				}
			}
		};
	}

	private View.OnClickListener getOnclickLoadListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAnchorRecordComponet.reload();
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadLayout.setVisibility(View.VISIBLE);
				mLoadNoneView.setVisibility(View.GONE);
			}
		};
	}

	public void refreshUi() {
		// The tip image and its animation appear only when the shared cache reports the first
		// event.
		if (AnchorCommonCache.getInstance().isFristEvent()) {
			mOrderTipView.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.anchor_order_frist_anim);
			mOrderTipView.startAnimation(anim);
		}
	}

	// 播放效果背景接口
	private PlayerCenter.IPlayStateCallBack callBack = new PlayerCenter.IPlayStateCallBack() {
		@Override
		public void onPlayStateChange() {
			// Redraws the rows so the playing state shown for each record follows the player.
			mAnchorRecordsAdapter.notifyDataSetChanged();
		}
	};

	private PullToRefreshBase.OnPullEventListener<ListView> getOnPullEventListener() {
		return new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Pulling down shows the last reload time and pulling up shows the last load-more
				// time.
				if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
					// 当前对象是更新最新 那么更新Time
					mPullToRefreshListView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									PullToRefreshTimeUtil
											.getRefreshTime(mAnchorRecordComponet
													.getLastReloadTime()));
				} else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {
					mPullToRefreshListView.getLoadingLayoutProxy()
							.setLastUpdatedLabel(
									PullToRefreshTimeUtil
											.getRefreshTime(mAnchorRecordComponet
													.getLastLoadMoreTime()));
				}
			}
		};
	}

	private View.OnClickListener getOrderIntroduceListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The boolean returned by the activity picks the forward or back arrow animation.
				// Each is loaded once, then cancelled and restarted with fill-after so the arrow
				// stays in its end pose.
				if (mActivity.showOrDissmissTipView()) {
					if (null == mTipAnim) {
						mTipAnim = AnimationUtils.loadAnimation(mActivity, R.anim.anchor_tip_anim);
					}
					mTipAnim.cancel();
					mTipAnim.setFillAfter(true);
					mTipArrow.startAnimation(mTipAnim);
				} else {
					if (null == mTipBackAnim) {
						mTipBackAnim = AnimationUtils.loadAnimation(mActivity, R.anim.anchor_tip_anim_back);
					}
					mTipBackAnim.cancel();
					mTipBackAnim.setFillAfter(true);
					mTipArrow.startAnimation(mTipBackAnim);
				}
			}
		};
	}

	private PullToRefreshBase.OnRefreshListener2<ListView> getRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mAnchorRecordComponet.reload();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Same loadMore as the last-item listener, so both gestures fetch the next page
				// the same way.
				mAnchorRecordComponet.loadMore();
			}

		};
	}

	private IEntitiesManager.IEntitiesLoadListener getRecordLoadListener() {
		return new IEntitiesManager.IEntitiesLoadListener() {
			@Override
			public void onLoad(int errorcode, String errorMsg) {
				// Stops the refresh indicator for both reload and load-more results before the
				// mode is changed.
				mPullToRefreshListView.onRefreshComplete();
				// With no more pages only pull-down stays enabled; otherwise both directions are
				// allowed.
				if (!mAnchorRecordComponet.hasMore()) {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				// 刷新UI
				mAnchorRecordsAdapter.notifyDataSetChanged();
				// A non-zero code is a failure. With zero rows, pulling is disabled entirely and
				// the warning view with its retry button replaces the loading view; pressing retry
				// reloads and shows loading again.
				if (errorcode != 0) {
					// 发生错误
					if (mAnchorRecordsAdapter.getCount() == 0) {
						// 当前无数据 ，显示错误，可以有重试按钮
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
						mLoadingView.setVisibility(View.GONE);
						mLoadNoneView.setVisibility(View.VISIBLE);
					} else {
						// With rows already shown, only the spinner is hidden and the existing
						// list stays.
						mLoadLayout.setVisibility(View.GONE);
					}
					if (StringUtil.isNotBlank(errorMsg)) {
						ToastFactory.showWarnToast(errorMsg);
					}
				} else {
					mLoadLayout.setVisibility(View.GONE);
				}
			}
		};
	}

	// 点播功能
	private View.OnClickListener getOrderClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the user is not logged in, the login screen opens and the activity keeps a
				// runnable that clicks this button again once login returns.
				if (!UserCenter.gloablInstance().isLogin()) {
					// 进行登陆请求
					mActivity.startActivityForResult(new Intent("com.iflytek.item.action.LoginAction"), AppDefine.RequestCode.request_login);
					// 完成自动点击
					mActivity.setRunnable(new Runnable() {
						@Override
						public void run() {
							mOrderButton.performClick();
						}
					});
				} else {
					// 显示点播界面
					mOrderTipView.clearAnimation();
					mOrderTipView.setVisibility(View.GONE);
					mTipArrow.clearAnimation();
					mActivity.showPostRecordView();
				}
			}
		};
	}
	
	public void onActivityResult(){
		// Repeats the order click; if login still did not succeed, the login screen opens again
		// and another re-click is queued.
		mOrderButton.performClick();
	}

	// 底部事件
	private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {
		@Override
		public void onLastItemVisible() {
			mAnchorRecordComponet.loadMore();
		}
	};

	@Override
	public void onResume() {
		// Redraws rows on return so any change in player state while away is shown.
		mAnchorRecordsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		
	}
	
	
}
