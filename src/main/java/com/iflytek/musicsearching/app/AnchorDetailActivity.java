/*
 * Shows one anchor's detail screen. It reads a long id from the launching intent and builds a
 * placeholder entity that the photo pager and the three program pages all share. That entity is
 * later filled in place by a server request. Order notes shared by all anchors are fetched once
 * into AnchorCommonCache, and refreshUi redraws the screen from both sources. Praise clicks update
 * the entity at once and send a request. A logged-out click opens login first and is replayed
 * afterwards. Two overlays, the post-record panel and the tip text, slide in from the bottom over
 * a shadow view, and back presses and shadow taps close them.
 */
package com.iflytek.musicsearching.app;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.adapter.AnchorImagePagerAdapter;
import com.iflytek.musicsearching.app.adapter.ViewPagerAdapter;
import com.iflytek.musicsearching.app.pages.AnchorCommentPage;
import com.iflytek.musicsearching.app.pages.AnchorOrderPage;
import com.iflytek.musicsearching.app.pages.AnchorPostRecordPage;
import com.iflytek.musicsearching.app.pages.AnchorRecordPage;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.cache.AnchorCommonCache;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.componet.anchor.PraiseAnchorComponet;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.componet.model.AnchorOrderNote;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetAnchorCommonRequest;
import com.iflytek.musicsearching.http.request.LoadAnchorByIdRequest;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.utils.string.StringUtil;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for one anchor, identified by the ANCHOR_ID long extra; shows photos, praise
 * state, playback and three program pages.
 */
public class AnchorDetailActivity extends BaseActivity {
	public static final String ANCHOR_ID = "anchor_id";
	private AnchorOrderPage mAnchorOrderPage;

	private ViewPager mProgramPager;
	private ViewPagerAdapter mPagerAdapter;
	private TabPageIndicator mTabIndicator;
	private CirclePageIndicator mCirclePageIndicator;

	private PraiseAnchorComponet mPraiseAnchorComponet;
	private Animation alphaAnimIn;
	private Animation alphaAnimOut;
	private Animation slideInBottomAnim;
	private Animation slideOutBottomAnim;
	private Animation scaleAnim;
	private AnchorRecordPage mAnchorRecordPage;

	/**
	 * Holds a click to replay after a login started from this screen. onActivityResult runs it
	 * once and then clears it. A later logged-out praise click or setRunnable overwrites it.
	 */
	private Runnable logAfterAction = null;

	private ArrayList<View> mProgramViews;
	private TextView mAnchorIntroduce;
	private TextView mAnchorName;
	private TextView mOrderLastInfo;
	private TextView mOrderTotalInfo;
	private TextView mPraiseNumber;
	private TextView mAnchorPlayBtn;
	private View mPraiseBtn;
	private TextView mRecordTip;
	private ViewPager mAnchorPager;
	private AnchorImagePagerAdapter mAnchorPagerAdapter;
	private AnchorEntity mAnchorEntity;
	private long mAnchorId = -1;
	private ImageView mShadowView;
	private FrameLayout mRecordView;
	private ImageView mFavoriteIcon;
	private ImageView mNewMessageImg;
	private ImageView mFavoriteAnim;
	private Button mBackBtn;
	/**
	 * Frame animation shown as the play button's background while the entity is playing.
	 * refreshPlayUi swaps it in and out.
	 */
	private AnimationDrawable mPlayDrawable;

	/*
	 * 播放状态回调
	 */
	private PlayerCenter.IPlayStateCallBack playCallBack = new PlayerCenter.IPlayStateCallBack() {

		@Override
		public void onPlayStateChange() {
			refreshPlayUi();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anchor_detail_layout);


		// -1 is the "missing" sentinel: the screen closes without loading anything.
		if (-1 != getIntent().getLongExtra(ANCHOR_ID, -1)) {
			mAnchorId = getIntent().getLongExtra(ANCHOR_ID, -1);
		} else {
			finish();
			return;
		}
		// initAnchor must run first: when the cache already has data, requestCommonInfo calls
		// refreshUi at once, which needs the views, adapters and entity that initAnchor sets up.
		initAnchor();
		requestCommonInfo();
	}

	/**
	 * With no entity yet, a placeholder holding only the id is built so the pagers and pages can
	 * bind to it before the server data arrives.
	 */
	private void initAnchor() {
		if (mAnchorEntity != null) {
			initViews();
			initValues();
			refreshUi();
		} else {
			mAnchorEntity = new AnchorEntity(mAnchorId);
			initViews();
			initValues();
			loadAnchorEntityById();
		}
	}

	private void loadAnchorEntityById() {

		// On success the result is copied into the existing entity object, not swapped in, so the
		// adapters and pages that already hold that reference see the new fields after refreshUi.
		// Either kind of failure shows a warning and closes the screen: a failed response shows
		// the server message, a Volley error shows the connection message.
		LoadAnchorByIdRequest request = new LoadAnchorByIdRequest(mAnchorId, new DefaultResponseDelivery<>(
				new DefaultResponseDelivery.ResponseListener<ResponseEntity<LoadAnchorByIdRequest.Result>>() {
					@Override
					public void onResponseSuccess(
							ResponseEntity<LoadAnchorByIdRequest.Result> response) {
						LoadAnchorByIdRequest.Result result = response.Result;
						mAnchorEntity.copyEntity(result.entity);
						refreshUi();
					}

					@Override
					public void onResponseFailed(
							ResponseEntity<LoadAnchorByIdRequest.Result> response) {
						ToastFactory.showWarnToast(getResources().getString(R.string.server_error));
						finish();
					}
				}), new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastFactory.showWarnToast(getResources().getString(R.string.connect_error));
				finish();
			}
		});

		request.postRequest();
	}

	/**
	 * The cache is shared, so once it holds data later screens skip the request and only redraw. A
	 * successful response with a null Result writes nothing and does not redraw. Failures close
	 * the screen, as with the anchor load.
	 */
	private void requestCommonInfo() {
		if (!AnchorCommonCache.getInstance().isEmpty()) {
			refreshUi();
			return;
		}
		GetAnchorCommonRequest request = new GetAnchorCommonRequest(new DefaultResponseDelivery<>(
				new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetAnchorCommonRequest.Result>>() {

					@Override
					public void onResponseSuccess(
							ResponseEntity<GetAnchorCommonRequest.Result> response) {
						if (response.Result != null) {
							AnchorCommonCache.getInstance().putAnchorOrderNotice(response.Result.orderNotes);
							AnchorCommonCache.getInstance().putAnchorOrderTheme(response.Result.orderTags);
							refreshUi();
						}
					}

					@Override
					public void onResponseFailed(
							ResponseEntity<GetAnchorCommonRequest.Result> response) {
						ToastFactory.showWarnToast(getResources().getString(R.string.server_error));
						finish();
					}
				}), new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastFactory.showWarnToast(getResources().getString(R.string.connect_error));
						finish();
					}
				});
		request.postRequest();
	}

	/**
	 * Binds the layout views and their click listeners. The post-record panel and the tip get
	 * empty listeners so that taps on them are consumed and do not fall through to the shadow
	 * view, whose listener would dismiss them.
	 */
	private void initViews() {
		mProgramPager = (ViewPager) findViewById(R.id.program_pager);
		mAnchorPager = (ViewPager) findViewById(R.id.anchor_pager);
		mTabIndicator = (TabPageIndicator) findViewById(R.id.program_indicator);
		mCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.picture_indicator);
		mRecordView = (FrameLayout) findViewById(R.id.post_record_layout);

		mShadowView = (ImageView) findViewById(R.id.shadow_view);
		mAnchorIntroduce = (TextView) findViewById(R.id.anchor_info);
		mOrderLastInfo = (TextView) findViewById(R.id.anchor_order_last_info);
		mOrderTotalInfo = (TextView) findViewById(R.id.anchor_order_total_info);
		mAnchorPlayBtn = (Button) findViewById(R.id.anchor_play);
		mPraiseBtn = findViewById(R.id.anchor_prase_btn);
		mFavoriteIcon = (ImageView) findViewById(R.id.icon_favorite);
		mFavoriteAnim = (ImageView) findViewById(R.id.anchor_favorite_anim);
		mPraiseNumber = (TextView) findViewById(R.id.praise_number);
		mAnchorName = (TextView) findViewById(R.id.anchor_name_title);
		mRecordTip = (TextView) findViewById(R.id.record_tip);
		mBackBtn = (Button) findViewById(R.id.back_btn);
		mNewMessageImg = (ImageView) findViewById(R.id.new_message_img);


		mBackBtn.setOnClickListener(getBackListener());
		mAnchorPlayBtn.setOnClickListener(getOnPlayListener());
		mPraiseBtn.setOnClickListener(getOnPraseClickListener());
		mShadowView.setOnClickListener(getShadowClickListener());
		mRecordView.setOnClickListener(getOnNullListener());
		mRecordTip.setOnClickListener(getOnNullListener());
		mPlayDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anchor_play_anim);
	}

	/**
	 * Builds both pagers around the shared entity. The photo pager is tied to the circle
	 * indicator, and the program pager to the tab indicator.
	 */
	private void initValues() {
		mProgramViews = new ArrayList<View>();
		mAnchorPagerAdapter = new AnchorImagePagerAdapter(this, mAnchorEntity);
		mAnchorPager.setAdapter(mAnchorPagerAdapter);
		mCirclePageIndicator.setViewPager(mAnchorPager);
		mAnchorRecordPage = new AnchorRecordPage(mAnchorEntity, this);
		mAnchorOrderPage = new AnchorOrderPage(mAnchorEntity, this);
		mCirclePageIndicator.setRadius(this.getResources().getDimension(R.dimen.anchor_indication_raduis));
		mCirclePageIndicator.setFillColor(0xFFFFD066);
		mCirclePageIndicator.setPageColor(0xFFEEEEF2);
		mCirclePageIndicator.setStrokeWidth(0);
		mProgramViews.add(mAnchorRecordPage.onCreateView(this, R.layout.pager_anchor_record));
		mProgramViews.add(mAnchorOrderPage.onCreateView(this, R.layout.pager_anchor_order));
		mProgramViews.add(new AnchorCommentPage(mAnchorEntity).onCreateView(this, R.layout.pager_anchor_comment));
		// The titles match the order of mProgramViews: record page at index 0, order page at
		// index 1, comment page at index 2. switchToOrderPage depends on the order page's index.
		mPagerAdapter = new ViewPagerAdapter(this, mProgramViews, "听听", "定制记录", "评论");
		mProgramPager.setAdapter(mPagerAdapter);
		mTabIndicator.setViewPager(mProgramPager);
	}

	/**
	 * Registering any listener makes a view clickable, which is all this empty listener is for.
	 */
	private View.OnClickListener getOnNullListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		};
	}

	private View.OnClickListener getBackListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}

	/**
	 * Redraws every text from the entity and the cache and can run any number of times. Order
	 * notes are numbered from list.indexOf, so notes "a" and "b" become "1.a\n2.b\n". A note equal
	 * to an earlier one repeats the earlier number. A null note list leaves the tip text
	 * unchanged.
	 */
	public void refreshUi() {
		mAnchorPagerAdapter.notifyDataSetChanged();
		mCirclePageIndicator.notifyDataSetChanged();
		List<AnchorOrderNote> list = AnchorCommonCache.getInstance().getAnchorOrderNotice();
		if (list != null) {
			StringBuilder content = new StringBuilder();
			for (AnchorOrderNote note : list) {
				content.append(list.indexOf(note) + 1).append(".").append(note.value).append("\n");
			}
			mRecordTip.setText(content.toString());
		}
		// For name "X" and age 20 this shows "X-20岁".
		mAnchorName.setText(mAnchorEntity.name + "-" + mAnchorEntity.age + "岁");
		mAnchorIntroduce.setText(mAnchorEntity.signature);
		mOrderLastInfo.setText(mAnchorEntity.lastOrderNumber + "席");
		mOrderTotalInfo.setText(mAnchorEntity.totalOrderNumber + "席");
		mPraiseNumber.setText(String.valueOf(mAnchorEntity.praiseNumber));
		// Only the string "1" counts as praised. Any other value, including null, shows the
		// unpraised icon.
		if ("1".equals(mAnchorEntity.praiseStatus)) {
			mFavoriteIcon.setImageResource(R.drawable.anchor_favorite);
		} else {
			mFavoriteIcon.setImageResource(R.drawable.anchor_unfavorite);
		}
		if (mAnchorRecordPage != null) {
			mAnchorRecordPage.refreshUi();
		}
	}

	/**
	 * Lets other code queue an action to replay after a successful login with the login request
	 * code.
	 */
	public void setRunnable(Runnable r) {
		logAfterAction = r;
	}

	/*
	 * 点赞回调
	 */
	private View.OnClickListener getOnPraseClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When logged out, the login screen opens and the click is stored for replay.
				// onActivityResult runs it after a RESULT_OK login with request code 1002.
				if (!UserCenter.gloablInstance().isLogin()) {
					startActivityForResult(new Intent("com.iflytek.item.action.LoginAction"), AppDefine.RequestCode.request_login);
					logAfterAction = new Runnable() {

						@Override
						public void run() {
							mPraiseBtn.performClick();
						}
					};
					return;
				}

				// The component is created on the first logged-in click and reused after that, so
				// its listener is registered only once.
				if (mPraiseAnchorComponet == null) {
					mPraiseAnchorComponet = new PraiseAnchorComponet(mAnchorEntity);
					mPraiseAnchorComponet.setLoadListener(getPraiseListener());
				}
				mPraiseAnchorComponet.requestPraise();

				// The local state flips right after the request is sent, without waiting for the
				// reply. For example, status "1" with 10 praises becomes status "2" with 9, and
				// the next click restores "1" with 10.
				if ("1".equals(mAnchorEntity.praiseStatus)) {
					mAnchorEntity.praiseStatus = "2";
					mFavoriteAnim
							.setImageResource(R.drawable.love_cancle_icon);
					mAnchorEntity.praiseNumber--;
				} else {
					mAnchorEntity.praiseStatus = "1";
					mFavoriteAnim.setImageResource(R.drawable.love_icon);
					mAnchorEntity.praiseNumber++;
				}
				mFavoriteAnim.setVisibility(View.VISIBLE);
				if (null == scaleAnim) {
					scaleAnim = AnimationUtils.loadAnimation(
							AnchorDetailActivity.this,
							R.anim.anchor_favorite_anim);
				}
				// Cancelling before re-arming lets a quick second tap restart the pop-up
				// animation. The listener hides the overlay icon when the animation ends.
				scaleAnim.cancel();
				scaleAnim.setAnimationListener(new Animation.AnimationListener() {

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

		};
	}

	/**
	 * The post-record panel takes priority over the tip. When neither is visible the tap does
	 * nothing.
	 */
	private View.OnClickListener getShadowClickListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRecordView.getVisibility() == View.VISIBLE) {
					dismissViewInSildeAnimation(mRecordView);
				} else if (mRecordTip.getVisibility() == View.VISIBLE) {
					dismissViewInSildeAnimation(mRecordTip);
				}
			}
		};
	}

	/**
	 * A nonzero code with a non-blank message only shows that message, so the local toggle made on
	 * click stays as it was. A zero code, or a nonzero code with a blank message, redraws the
	 * screen.
	 */
	protected PraiseAnchorComponet.IRequestListener getPraiseListener() {
		return new PraiseAnchorComponet.IRequestListener() {

			@Override
			public void onResponse(int errorcode, String errorMsg,
					AnchorEntity entity) {
				if (errorcode != 0 && StringUtil.isNotBlank(errorMsg)) {
					ToastFactory.showWarnToast(errorMsg);
				} else {
					refreshUi();
				}
			}
		};
	}

	private View.OnClickListener getOnPlayListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PlayerCenter.gloablInstance().playOrPause(playCallBack, mAnchorEntity);
			}
		};
	}

	/**
	 * Hides the tip at once, without animation, before showing the panel. The post-record page is
	 * inflated on the first call only, when the frame has no child, and is reused on later calls.
	 */
	public void showPostRecordView() {
		if (mRecordTip.getVisibility() == View.VISIBLE) {
			mRecordTip.setVisibility(View.GONE);
		}
		alphaAnimIn = AnimationUtils.loadAnimation(this, R.anim.alpha_anim_in);
		slideInBottomAnim = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_bottom);
		if (mRecordView.getChildAt(0) == null) {
			AnchorPostRecordPage anchorPostRecordPage = new AnchorPostRecordPage(mAnchorEntity, this);
			mRecordView.addView(anchorPostRecordPage.onCreateView(this,
					R.layout.pager_post_record));
		}
		mRecordView.setVisibility(View.VISIBLE);
		mShadowView.setVisibility(View.VISIBLE);
		mRecordView.startAnimation(slideInBottomAnim);
		mShadowView.startAnimation(alphaAnimIn);
	}

	/**
	 * While playing, the animation is attached only if it is not already running. The
	 * stop-then-start restarts it from its first frame. Stop and pause put back the static button
	 * image, and other states leave the button as it is.
	 */
	private void refreshPlayUi() {
		int state = mAnchorEntity.getPlayState().getPlayStatus();
		switch (state) {
		case PlayingState.PLAYING:
			if (mPlayDrawable != null && !mPlayDrawable.isRunning()) {
				mAnchorPlayBtn.setBackgroundDrawable(mPlayDrawable);
				mPlayDrawable.stop();
				mPlayDrawable.start();
			}
			break;
		case PlayingState.STOP:
		case PlayingState.PAUSE:
			mPlayDrawable.stop();
			mAnchorPlayBtn.setBackgroundResource(R.drawable.anchor_gallery_play_btn);
			break;
		default:
			break;
		}
	}

	private void showTipView() {
		alphaAnimIn = AnimationUtils.loadAnimation(this, R.anim.alpha_anim_in);
		slideInBottomAnim = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_bottom);
		mRecordTip.setVisibility(View.VISIBLE);
		mShadowView.setVisibility(View.VISIBLE);
		mRecordTip.startAnimation(slideInBottomAnim);
		mShadowView.startAnimation(alphaAnimIn);
	}

	public void dismissPostRecordView() {
		dismissViewInSildeAnimation(mRecordView);
	}

	/**
	 * Returns true when this call showed the tip, and false when it started dismissing it.
	 */
	public boolean showOrDissmissTipView() {
		boolean isShow = true;
		if (mRecordTip.getVisibility() == View.VISIBLE) {
			dismissViewInSildeAnimation(mRecordTip);
			isShow = false;
		} else {
			showTipView();
			isShow = true;
		}
		return isShow;
	}

	public void showNewMessage() {
		mNewMessageImg.setVisibility(View.VISIBLE);
	}

	public void dismissNewMessage() {
		mNewMessageImg.setVisibility(View.GONE);
	}

	/**
	 * The view and the shadow stay visible until the slide-out ends. Only then are both set to
	 * GONE, so a second call during the animation finds them still visible. New animation objects
	 * are loaded on every call.
	 */
	private void dismissViewInSildeAnimation(final View dismissView) {
		alphaAnimOut = AnimationUtils.loadAnimation(this,
				R.anim.alpha_anim_out);
		slideOutBottomAnim = AnimationUtils.loadAnimation(AnchorDetailActivity.this,
				R.anim.slide_out_bottom);
		slideOutBottomAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dismissView.setVisibility(View.GONE);
				mShadowView.setVisibility(View.GONE);
			}
		});
		dismissView.setAnimation(slideOutBottomAnim);
		mShadowView.startAnimation(alphaAnimOut);
	}

	/**
	 * Index 1 is the order page, following the order in which initValues adds the pages.
	 */
	public void switchToOrderPage() {
		mProgramPager.setCurrentItem(1);
		mAnchorOrderPage.refreshUi();
	}

	/**
	 * Overlays are closed before the screen, in the same priority as a shadow tap.
	 */
	@Override
	public void onBackPressed() {
		if (mRecordView.getVisibility() == View.VISIBLE) {
			dismissPostRecordView();
		} else if (mRecordTip.getVisibility() == View.VISIBLE) {
			dismissViewInSildeAnimation(mRecordTip);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The play state may have changed while the screen was in the background, so the button is
		// redrawn on return.
		refreshPlayUi();
		mAnchorRecordPage.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the global player, so playback does not continue after the screen loses focus.
		PlayerCenter.gloablInstance().pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AnchorCommonCache.getInstance().clearOrderTagStatus();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores cancelled or failed logins. After a login, the stored click is replayed and then
		// the anchor is fetched again. This happens only when a click was pending.
		if(resultCode == RESULT_OK) {
			switch (requestCode) {
				// 登录返回
				case AppDefine.RequestCode.request_login: {
					if (logAfterAction != null) {
						this.runOnUiThread(logAfterAction);
						logAfterAction = null;
						loadAnchorEntityById();
					}
					break;
				}
				default:
					break;
			}
		}
	}
}
