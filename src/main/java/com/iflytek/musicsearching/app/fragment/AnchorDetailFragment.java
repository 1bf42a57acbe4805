/*
 * Shows the detail screen for one anchor taken from the fragment arguments: a list header with an
 * image pager, introduction, play button, praise toggle and record tag grid, above a
 * pull-to-refresh list of that anchor's records. onCreateView reads the entity, initViews finds
 * the views and attaches listeners, and initValues builds the adapters and starts the first record
 * load; the header is then filled at once or after the full entity is fetched by id. Every record
 * load, whether a reload, tag change or next page, reports back through getLoadListener, which
 * sets the pull mode and switches between the loading and warning views. Play clicks go through
 * PlayerCenter, and playCallBack redraws the header and list when the play state changes.
 * mAnchorEntity is shared by every adapter and component, changed in place by praise clicks and
 * copyEntity, and handed back to the calling activity on exit.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.AnchorDetailActivity;
import com.iflytek.musicsearching.app.adapter.AnchorFeaturedRecordAdapter;
import com.iflytek.musicsearching.app.adapter.AnchorImagePagerAdapter;
import com.iflytek.musicsearching.app.adapter.AnchorRecordTagAdapter;
import com.iflytek.musicsearching.app.widget.GridViewForScrollView;
import com.iflytek.musicsearching.app.widget.PlayStateImageView;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.anchor.AnchorRecordComponet;
import com.iflytek.musicsearching.componet.anchor.PraiseAnchorComponet;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.componet.model.AnchorRecordEntity;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.LoadAnchorByIdRequest;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.PullToRefreshTimeUtil;
import com.iflytek.utils.string.StringUtil;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Must be created through newInstance so that getArguments() in onCreateView is not null.
 */
public class AnchorDetailFragment extends BaseFragment {
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private ImageView mBackBtn;
	private ViewPager mAnchorPager;
	private CirclePageIndicator mCirclePageIndicator;
	private TextView mAnchorIntroduce;
	private PlayStateImageView mAnchorPlayBtn;
	private View mHeaderView;
	private GridViewForScrollView mRecordTagView;
	private TextView mAnchorName;
	private ImageView mFavoriteIcon;
	private View mPraiseBtn;
	private TextView mPraiseNumber;
	private View mLoadingView;
	private View mLoadNoneView;
	private Button mLoadButton;
	private ImageView mFavoriteAnim;
	private View mLoadLayout;

	/**
	 * Loaded once in initViews and reused by refreshPlayUi, which starts it for PLAYING and stops
	 * it for PAUSE or STOP.
	 */
	private AnimationDrawable mPlayDrawable;
	/**
	 * Changed in place rather than replaced, so the adapters and components built from it in
	 * initValues see every update.
	 */
	private AnchorEntity mAnchorEntity;
	private AnchorImagePagerAdapter mAnchorPagerAdapter;
	private AnchorRecordTagAdapter mAnchorRecordTagAdapter;
	private AnchorFeaturedRecordAdapter mAnchorFeaturedRecordAdapter;
	private AnchorRecordComponet mAnchorRecordComponet;
	/**
	 * Loaded on the first praise click and reused for every later click.
	 */
	private Animation scaleAnim;

	/**
	 * Set only when praise is tapped while logged out; onActivityResult runs it after a successful
	 * login, and it clears itself after replaying the click.
	 */
	private Runnable logAfterAction = null;
	private PraiseAnchorComponet mPraiseAnchorComponet;

	/**
	 * The record whose post button was clicked last; sendOrder passes it to the order screen.
	 */
	private AnchorRecordEntity mPostAnchorRecordEntity = null;
	/**
	 * Only feeds the labelname field of event logs; it changes when a tag is clicked, just before
	 * the new request is made.
	 */
	private String mLabel = "全部";

	public static Fragment newInstance(Bundle bundle) {
		AnchorDetailFragment fragment = new AnchorDetailFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_anchor_detail_layout,
				container, false);
		// The key is the literal string shown here, so callers must store the entity under exactly
		// that text.
		mAnchorEntity = (AnchorEntity) getArguments().getSerializable(
				"AppDefine.IntentExtra.ANCHOR");
		// With no entity, the activity is finished and the inflated root is returned without any
		// view being found or wired.
		if (mAnchorEntity == null) {
			this.getActivity().finish();
		} else {
			// A blank name is treated as a partial entity that still holds an id: views and
			// adapters are built from it, and loadAnchorEntityById fills the rest and calls
			// refreshUi. An entity that already has a name is shown at once.
			if (StringUtil.isBlank(mAnchorEntity.name)) {
				initViews(root);
				initValues();
				loadAnchorEntityById();
			} else {
				initViews(root);
				initValues();
				refreshUi();
			}
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The player may have changed state while the screen was hidden, so the play button is
		// resynced on every resume.
		refreshPlayUi();
	}

	private void initViews(View root) {
		// Inflated with no parent because it becomes a list header rather than part of root.
		mHeaderView = LayoutInflater.from(getActivity()).inflate(
				R.layout.header_anchor_detail_view, null);
		mAnchorPager = (ViewPager) mHeaderView.findViewById(R.id.anchor_pager);
		mCirclePageIndicator = (CirclePageIndicator) mHeaderView
				.findViewById(R.id.picture_indicator);
		mAnchorIntroduce = (TextView) mHeaderView
				.findViewById(R.id.anchor_info);
		mAnchorPlayBtn = (PlayStateImageView) mHeaderView
				.findViewById(R.id.anchor_play);
		mPraiseBtn = mHeaderView.findViewById(R.id.anchor_prase_btn);
		mFavoriteIcon = (ImageView) mHeaderView
				.findViewById(R.id.icon_favorite);
		mFavoriteAnim = (ImageView) mHeaderView
				.findViewById(R.id.anchor_favorite_anim);
		mPraiseNumber = (TextView) mHeaderView.findViewById(R.id.praise_number);
		// The name title is found in root, not in the header, so it stays fixed while the list
		// scrolls.
		mAnchorName = (TextView) root.findViewById(R.id.anchor_name_title);
		mRecordTagView = (GridViewForScrollView) mHeaderView
				.findViewById(R.id.anchor_order_tag_gv);
		mLoadingView = root.findViewById(R.id.loading_state_layout);
		mLoadNoneView = root.findViewById(R.id.warning_state_layout);
		mLoadLayout = root.findViewById(R.id.loading);
		mBackBtn = (ImageView) root.findViewById(R.id.back_btn);
		mLoadButton = (Button) root.findViewById(R.id.warning_refresh_button);
		mPlayDrawable = (AnimationDrawable) getResources().getDrawable(
				R.drawable.anchor_play_anim);
		mPullToRefreshListView = (PullToRefreshListView) root
				.findViewById(R.id.anchor_record_list);
		mPullToRefreshListView.setOnRefreshListener(mRefreshListener);
		mPullToRefreshListView.setOnPullEventListener(mOnPullEventListener);
		mPullToRefreshListView
				.setOnLastItemVisibleListener(mOnLastItemVisibleListener);
		mListView = mPullToRefreshListView.getRefreshableView();
		// Added here, before initValues sets the adapter, because older ListView versions do not
		// accept a header added after setAdapter.
		mListView.addHeaderView(mHeaderView);
		// Positions given to this listener count the header as position 0, so the handler reads
		// items through getItemAtPosition.
		mListView.setOnItemClickListener(mOnRecordItemClickListener);

		mBackBtn.setOnClickListener(mBackClickListener);
		mAnchorPlayBtn.setOnClickListener(mPalyListener);
		mPraiseBtn.setOnClickListener(mPraiseClickListener);
		mLoadButton.setOnClickListener(mOnclickLoadListener);
		root.findViewById(R.id.anchor_custom_order).setOnClickListener(mCustomOrderListener);
	}

	/**
	 * Must run after initViews, because it uses the views found there. The record component gets
	 * its load listener before the adapter reads from it and before the first reload starts.
	 */
	private void initValues() {
		mAnchorPagerAdapter = new AnchorImagePagerAdapter(getActivity(),
				mAnchorEntity);
		mAnchorPager.setAdapter(mAnchorPagerAdapter);
		mCirclePageIndicator.setViewPager(mAnchorPager);
		mCirclePageIndicator.setRadius(getResources().getDimension(
				R.dimen.anchor_indication_raduis));
		mCirclePageIndicator.setFillColor(0xFFFFD066);
		mCirclePageIndicator.setPageColor(0xFFEEEEF2);
		mCirclePageIndicator.setStrokeWidth(0);

		mAnchorRecordTagAdapter = new AnchorRecordTagAdapter(getActivity(),
				mAnchorEntity);
		mAnchorRecordTagAdapter.setOnItemClickListener(mOnItemClickListener);
		mRecordTagView.setAdapter(mAnchorRecordTagAdapter);

		mAnchorRecordComponet = new AnchorRecordComponet(mAnchorEntity);
		mAnchorRecordComponet.setLoadListener(getLoadListener());
		mAnchorFeaturedRecordAdapter = new AnchorFeaturedRecordAdapter(
				getActivity(), mAnchorRecordComponet);
		mAnchorFeaturedRecordAdapter
				.setOnClickRecordPostListener(mPostRecordListener);
		mListView.setAdapter(mAnchorFeaturedRecordAdapter);
		// Runs mOnclickLoadListener, which starts the first record load and shows the loading
		// layout, so no separate load call is needed.
		mLoadButton.performClick();
	}

	/**
	 * Reads every shown value again from mAnchorEntity. It is called after the id fetch, after
	 * each praise click and after a successful praise response. For example, name "A" and age 20
	 * give the title "A-20岁".
	 */
	public void refreshUi() {
		mAnchorPagerAdapter.notifyDataSetChanged();
		mCirclePageIndicator.notifyDataSetChanged();
		mAnchorRecordTagAdapter.notifyDataSetChanged();
		mAnchorName.setText(mAnchorEntity.name + "-" + mAnchorEntity.age + "岁");
		mAnchorIntroduce.setText(mAnchorEntity.signature);
		mPraiseNumber.setText(mAnchorEntity.getPraiseNumber());
		// A praiseStatus of "1" shows the favorite icon; any other value, null included, shows the
		// unfavorite icon.
		if ("1".equals(mAnchorEntity.praiseStatus)) {
			mFavoriteIcon.setImageResource(R.drawable.anchor_favorite);
		} else {
			mFavoriteIcon.setImageResource(R.drawable.anchor_unfavorite);
		}
	}

	private OnClickListener mOnclickLoadListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Used both for the first load and by the warning view's retry button; the reload
			// result arrives in getLoadListener's onLoad, which hides these views again.
			mAnchorRecordComponet.reload();
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadLayout.setVisibility(View.VISIBLE);
			mLoadNoneView.setVisibility(View.GONE);
		}
	};

	/** 定制: the anchor's custom-order screen. */
	private OnClickListener mCustomOrderListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Passes only the anchor id, not the whole entity, to the activity it opens.
			startActivity(new Intent(getActivity(), AnchorDetailActivity.class)
					.putExtra(AnchorDetailActivity.ANCHOR_ID, mAnchorEntity.id));
		}
	};

	private OnClickListener mPalyListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			EventLogUtil.onEvent("play_anchor", "anchorid",
					String.valueOf(mAnchorEntity.id), "anchorname",
					mAnchorEntity.name);
			// Toggles playback of the whole anchor; later state changes come back through
			// playCallBack.
			PlayerCenter.gloablInstance().playOrPause(playCallBack, mAnchorEntity);
		}
	};

	private PlayerCenter.IPlayStateCallBack playCallBack = new PlayerCenter.IPlayStateCallBack() {
		@Override
		public void onPlayStateChange() {
			refreshPlayUi();
			// The list is redrawn as well, so its rows are rebuilt against the new player state.
			mAnchorFeaturedRecordAdapter.notifyDataSetChanged();
		}
	};

	private OnClickListener mBackClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mAnchorEntity != null) {
				EventLogUtil.onEvent("close_anchor", "anchorid",
						String.valueOf(mAnchorEntity.id), "anchorname",
						mAnchorEntity.name);
			}
			Intent data = new Intent();
			// Returns the entity, with any praise status or count changed on this screen, to the
			// calling activity; onBackPress does the same without the event log.
			data.putExtra("AppDefine.Anchor.Back", mAnchorEntity);
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	};

	private OnItemClickListener mOnRecordItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Object item = parent.getItemAtPosition(position);
			// The header row and any non-record items fail this check and are ignored.
			if (item instanceof AnchorRecordEntity) {
				AnchorRecordEntity entity = (AnchorRecordEntity) item;
				EventLogUtil.onEvent("play_tingting", "anchorid",
						String.valueOf(mAnchorEntity.id), "anchorname",
						mAnchorEntity.name, "labelname", mLabel, "recordid",
						String.valueOf(entity.id));
				PlayerCenter.gloablInstance().playOrPause(playCallBack,
						entity);
			}
		}
	};

	private AnchorFeaturedRecordAdapter.OnClickRecordPostListener mPostRecordListener = new AnchorFeaturedRecordAdapter.OnClickRecordPostListener() {

		@Override
		public void OnPostRecordClick(AnchorRecordEntity recordEntity) {
			// Stored before sendOrder runs because sendOrder reads the field instead of taking a
			// parameter.
			mPostAnchorRecordEntity = recordEntity;
			EventLogUtil.onEvent("order_tingting", "anchorid",
					String.valueOf(mAnchorEntity.id), "anchorname",
					mAnchorEntity.name, "labelname", mLabel, "recordid",
					String.valueOf(recordEntity.id));
			sendOrder();
		}
	};

	private AnchorRecordTagAdapter.OnClickItemListener mOnItemClickListener = new AnchorRecordTagAdapter.OnClickItemListener() {

		@Override
		public void OnItemClick(String type) {
			// Updated before the request so that later play and order logs carry the newly chosen
			// label.
			mLabel = type;
			EventLogUtil.onEvent("click_tingting_label", "anchorid",
					String.valueOf(mAnchorEntity.id), "anchorname",
					mAnchorEntity.name, "labelname", type);
			mAnchorRecordComponet.requestByType(type);
		}
	};

	/**
	 * Pulling down reloads from the first page and pulling up loads the next page; both end in
	 * onLoad, which calls onRefreshComplete.
	 */
	private OnRefreshListener2<ListView> mRefreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			mAnchorRecordComponet.reload();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mAnchorRecordComponet.loadMore();
		}
	};

	private OnPullEventListener<ListView> mOnPullEventListener = new OnPullEventListener<ListView>() {

		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView,
				State state, Mode direction) {
			// The "last updated" text shows the time of the last reload when pulling from the top
			// and of the last loadMore when pulling from the bottom.
			if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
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

	private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// Loads the next page as soon as the last row scrolls into view, without waiting for a
			// pull-up gesture.
			mAnchorRecordComponet.loadMore();
		}
	};

	private OnClickListener mPraiseClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// When logged out, the login screen is opened and this click is stored in
			// logAfterAction, to be replayed after a successful login.
			if (!UserCenter.gloablInstance().isLogin()) {
				ActivityJumper.startLoginActivity(AnchorDetailFragment.this);
				logAfterAction = new Runnable() {

					@Override
					public void run() {
						mPraiseBtn.performClick();
						logAfterAction = null;
					}
				};
			} else {
				// Created on first use and reused, so its listener is attached only once.
				if (mPraiseAnchorComponet == null) {
					mPraiseAnchorComponet = new PraiseAnchorComponet(
							mAnchorEntity);
					mPraiseAnchorComponet.setLoadListener(getPraiseListener());
				}
				mPraiseAnchorComponet.requestPraise();
				// The local state is flipped before the server answers. For example, status "1"
				// with count 10 becomes status "2" with count 9 and shows the cancel icon; status
				// "2" with count 9 goes back to "1" with count 10.
				if ("1".equals(mAnchorEntity.praiseStatus)) {
					EventLogUtil.onEvent("click_like", "anchorid",
							String.valueOf(mAnchorEntity.id), "anchorname",
							mAnchorEntity.name, "action", "取消");
					mAnchorEntity.praiseStatus = "2";
					mFavoriteAnim.setImageResource(R.drawable.love_cancle_icon);
					mAnchorEntity.praiseNumber--;
				} else {
					EventLogUtil.onEvent("click_like", "anchorid",
							String.valueOf(mAnchorEntity.id), "anchorname",
							mAnchorEntity.name, "action", "赞");
					mAnchorEntity.praiseStatus = "1";
					mFavoriteAnim.setImageResource(R.drawable.love_icon);
					mAnchorEntity.praiseNumber++;
				}
				mFavoriteAnim.setVisibility(View.VISIBLE);
				if (scaleAnim == null)
					scaleAnim = AnimationUtils.loadAnimation(getActivity(),
							R.anim.anchor_favorite_anim);
				// Cancelled before restarting so that quick repeated taps start the animation
				// over; the new listener hides the overlay image when it ends.
				scaleAnim.cancel();
				scaleAnim.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mFavoriteAnim.setVisibility(View.GONE);
					}
				});
				mFavoriteAnim.startAnimation(scaleAnim);
				refreshUi();
			}
		}
	};

	protected PraiseAnchorComponet.IRequestListener getPraiseListener() {
		return new PraiseAnchorComponet.IRequestListener() {

			@Override
			public void onResponse(int errorcode, String errorMsg,
					AnchorEntity entity) {
				// Only a zero error code refreshes the header; on any other code nothing runs
				// here, and the status and count already flipped by the click stay as they are.
				if (errorcode == 0) {
					refreshUi();
				}
			}
		};
	}

	protected IEntitiesManager.IEntitiesLoadListener getLoadListener() {
		return new IEntitiesManager.IEntitiesLoadListener() {
			@Override
			public void onLoad(int errorcode, String errorMsg) {
				// Always ends the pull indicator first. When the component reports no more pages,
				// only pull-down stays enabled; otherwise both directions are allowed.
				mPullToRefreshListView.onRefreshComplete();
				if (!mAnchorRecordComponet.hasMore()) {
					mPullToRefreshListView
							.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				mAnchorFeaturedRecordAdapter.notifyDataSetChanged();
				if (errorcode != 0) {
					// On an error with no rows, pulling is turned off and the loading view gives
					// way to the warning view with its retry button. On an error with rows already
					// loaded, only the spinner is hidden.
					if (mAnchorFeaturedRecordAdapter.getCount() == 0) {
						mPullToRefreshListView
								.setMode(PullToRefreshBase.Mode.DISABLED);
						mLoadingView.setVisibility(View.GONE);
						mLoadNoneView.setVisibility(View.VISIBLE);
					} else {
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

	private void refreshPlayUi() {
		// Buttons are redrawn only for the four listed statuses; any other status leaves the
		// button unchanged.
		switch (mAnchorEntity.getPlayState().getPlayStatus()) {
		case PlayingState.WAITING:
			// The waiting state uses a static loading image with the button's own animation
			// instead of the frame drawable.
			mAnchorPlayBtn
					.setBackgroundResource(R.drawable.anchor_gallery_loading);
			mAnchorPlayBtn.startAnimation();
			break;
		case PlayingState.PAUSE:
		case PlayingState.STOP:
			mAnchorPlayBtn.clearAnimation();
			mPlayDrawable.stop();
			mAnchorPlayBtn
					.setBackgroundResource(R.drawable.anchor_gallery_play_btn);
			break;
		case PlayingState.PLAYING:
			mAnchorPlayBtn.clearAnimation();
			// The frame drawable is restarted only when it is not already running, so repeated
			// PLAYING callbacks don't reset it; stop before start makes it begin again from the
			// first frame.
			if (mPlayDrawable != null && !mPlayDrawable.isRunning()) {
				mAnchorPlayBtn.setBackgroundDrawable(mPlayDrawable);
				mPlayDrawable.stop();
				mPlayDrawable.start();
			}
			break;
		}
	}

	private void loadAnchorEntityById() {
		// Fetches the full anchor by id. On success, the fields are copied into the existing
		// object so that every holder of mAnchorEntity sees them, and then refreshUi runs. A
		// server failure and a network error each show a different warning toast.
		new LoadAnchorByIdRequest(mAnchorEntity.id,
				new DefaultResponseDelivery<ResponseEntity<LoadAnchorByIdRequest.Result>>(
						new DefaultResponseDelivery.ResponseListener<ResponseEntity<LoadAnchorByIdRequest.Result>>() {

							@Override
							public void onResponseSuccess(ResponseEntity<LoadAnchorByIdRequest.Result> response) {
								LoadAnchorByIdRequest.Result result = response.Result;
								mAnchorEntity.copyEntity(result.entity);
								refreshUi();
							}

							@Override
							public void onResponseFailed(ResponseEntity<LoadAnchorByIdRequest.Result> response) {
								ToastFactory
										.showWarnToast(getResources().getString(
												R.string.server_error));
							}
						}), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastFactory.showWarnToast(getResources().getString(
								R.string.connect_error));
					}
				}).postRequest();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback is paused whenever this screen leaves the foreground, for any reason.
		PlayerCenter.gloablInstance().pause();
	}

	@Override
	public boolean onBackPress() {
		// Does the same as the back button's listener, but logs no event.
		Intent data = new Intent();
		data.putExtra("AppDefine.Anchor.Back", mAnchorEntity);
		getActivity().setResult(Activity.RESULT_OK, data);
		getActivity().finish();
		return true;
	}

	/**
	 * 点歌页或登录页成功返回后触发
	 * 
	 * <p>
	 * 用户完成特定操作后，需要做的事情
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled. Request 1001 passes its data to send, if there is
		// any, and a login result runs the stored praise click on the UI thread.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1001:
				if (data != null) {
					send(data);
				}
				break;
			case AppDefine.RequestCode.request_login:
				if (logAfterAction != null)
					getActivity().runOnUiThread(logAfterAction);
				break;
			default:
				break;
			}
		}
	}

	private void send(Intent data) {
	}

	private void sendOrder() {
		// Opens the order screen with the anchor and the record last stored by the post-button
		// listener.
		ActivityJumper.startDiange(getActivity(), mAnchorEntity,
				mPostAnchorRecordEntity);
	}

}
