/*
 * Builds the order form shown inside the anchor detail screen. It inflates the layout, wires the
 * tag pager, the three text fields and the buttons, and fills the counters from the anchor entity
 * and the current user's info. Pressing send validates the form, then builds and posts one
 * SubmitAnchorOrderRequest; the field holding that request also serves as an in-flight guard and
 * is cleared in each of its three callbacks. On success the remaining counts returned by the
 * server are written back into the anchor entity and user info, the form is reset, and the
 * activity is told to hide this view, refresh and switch to its order page.
 */
package com.iflytek.musicsearching.app.pages;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.AnchorDetailActivity;
import com.iflytek.musicsearching.app.adapter.AnchorTagPagerAdapter;
import com.iflytek.musicsearching.app.widget.RoundedImageView;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.cache.AnchorCommonCache;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.componet.model.AnchorOrderTagEntity;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.SubmitAnchorOrderRequest;
import com.iflytek.utils.string.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

public class AnchorPostRecordPage extends IPager {
	private AnchorDetailActivity mActivity;
	private AnchorEntity mAnchorEntity;

	private RoundedImageView mAnchorImg;
	private TextView mAdditionLastTxt;
	private TextView mTotalOrderTxt;
	// 用户一天预计可以提交多少条
	private TextView mUserOrderCountTxt;
	private TextView mLastOrderTxt;

	private Button mCancelBtn;
	private Button mOrderSendBtn;

	private ViewPager mViewPager;
	private AnchorTagPagerAdapter mTagAdapter;
	private CirclePageIndicator mCirclePageIndicator;
	
	private EditText mSenderNameTxt;
	private EditText mReceiverNameTxt;
	private EditText mAdditionalInfo;
	
	

	// 提交订单内容
	private AnchorOrderTagEntity mAnchorOrderTagEntity;
	/**
	 * Snapshots of the field text taken by checkParamValid right before a send, so the request
	 * carries exactly the values that passed the checks.
	 */
	private String mSenderName;
	private String mReceiverName;
	private String mAdditional;
	// 提交订单请求
	private SubmitAnchorOrderRequest mSubmitAnchorOrderRequest;

	/**
	 * Only stores the anchor and activity; every view field stays null until onCreateView runs, so
	 * refreshUi and the listeners depend on that call having happened.
	 */
	public AnchorPostRecordPage(AnchorEntity entity, AnchorDetailActivity activity) {
		mAnchorEntity = entity;
		mActivity = activity;
	}

	@Override
	public View onCreateView(Context context, int resId) {
		View root = LayoutInflater.from(context).inflate(resId,null);
		mAnchorImg = (RoundedImageView) root.findViewById(R.id.order_anchor_img);
		// 提交数目
		mTotalOrderTxt = (TextView) root.findViewById(R.id.order_total_info);
		mLastOrderTxt = (TextView) root.findViewById(R.id.order_last_info);
		mUserOrderCountTxt = (TextView) root.findViewById(R.id.user_total_order_count);
		// 附加内容
		mAdditionLastTxt = (TextView) root.findViewById(R.id.additional_last_text);
		// 按钮
		mCancelBtn = (Button) root.findViewById(R.id.cancel_order_btn);
		mOrderSendBtn = (Button) root.findViewById(R.id.send_order);
		// 输入框
		mSenderNameTxt = (EditText) root.findViewById(R.id.sender_name);
		mReceiverNameTxt = (EditText) root.findViewById(R.id.receiver_name);
		mAdditionalInfo = (EditText) root.findViewById(R.id.additional_info);
		// 设置回车
		mSenderNameTxt.setOnEditorActionListener(mSenderEditorActionListener);
		mReceiverNameTxt.setOnEditorActionListener(mReceiverEditorActionListener);
		mAdditionalInfo.setOnEditorActionListener(mCompleteEditorActionListener);
		mAdditionalInfo.addTextChangedListener(mTextChangedListener);
		
		// 初始化viewpager
		mViewPager = (ViewPager) root.findViewById(R.id.content_theme_pager);
		// The adapter is attached before the indicator is bound, because the indicator's
		// setViewPager requires a pager that already has an adapter.
		mTagAdapter = new AnchorTagPagerAdapter(mActivity);
		mViewPager.setAdapter(mTagAdapter);
		mTagAdapter.notifyDataSetChanged();

		// 初始化指示器
		mCirclePageIndicator = (CirclePageIndicator) root.findViewById(R.id.content_theme_indicator);
		mCirclePageIndicator.setViewPager(mViewPager);
		mCirclePageIndicator.setRadius(mActivity.getResources().getDimension(R.dimen.anchor_indication_raduis));
		mCirclePageIndicator.setFillColor(0xFFFFD066);
		// Fill colour marks the current page and page colour marks the others; a zero stroke width
		// draws the dots without an outline.
		mCirclePageIndicator.setPageColor(0xFFD2D2D4);
		mCirclePageIndicator.setStrokeWidth(0);

		mCancelBtn.setOnClickListener(getCancelClick());
		mOrderSendBtn.setOnClickListener(getSendOrderClick());
		mTagAdapter.setOnItemClickListener(getOnItemClick());
		// Runs last so every counter view has already been looked up.
		refreshUi();
		return root;
	}

	@Override
	public void onResume(){
	}

	/**
	 * Reads lastOrderNumber and the user's dailyOrder and lastOrder on each call, so calling it
	 * again after a successful send shows the counts the server returned.
	 */
	private void refreshUi() {
		// 总的数目
		mTotalOrderTxt.setText(String.format(mActivity.getString(R.string.anchor_order_last_number),
				mAnchorEntity.lastOrderNumber));
		// 用户当天提交最大上限
		mUserOrderCountTxt.setText(String.format(mActivity.getString(R.string.person_order_limit_number),
				UserCenter.gloablInstance().getUserInfo().dailyOrder));
		// 用户当天还可以提交的数目
		mLastOrderTxt.setText(String.format(mActivity.getString(R.string.person_order_last_number),
				UserCenter.gloablInstance().getUserInfo().lastOrder));
		
		ImageLoader.getInstance().displayImage(mAnchorEntity.headPortrait, mAnchorImg);
	}

	// 点击事件
	private View.OnClickListener getSendOrderClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkParamValid()) {
					return;
				}
				// While a request is pending this field is non-null, so further taps or Enter
				// presses are ignored until a callback clears it; validation still runs first and
				// may show its toasts.
				if (null != mSubmitAnchorOrderRequest) {
					return;
				}
				mSubmitAnchorOrderRequest = new SubmitAnchorOrderRequest(mAnchorEntity.id, mAdditional,
						mAnchorOrderTagEntity.tagId, mSenderName, mReceiverName,
						new DefaultResponseDelivery<ResponseEntity<SubmitAnchorOrderRequest.Result>>(
								new DefaultResponseDelivery.ResponseListener<ResponseEntity<SubmitAnchorOrderRequest.Result>>() {
									@Override
									public void onResponseSuccess(ResponseEntity<SubmitAnchorOrderRequest.Result> response) {
										// Cleared first so another order can be sent even if a
										// later step fails.
										mSubmitAnchorOrderRequest = null;
										// 成功
										// 设置剩余的
										mAnchorEntity.lastOrderNumber = response.Result.anchorLastTimes;
										UserCenter.gloablInstance().getUserInfo().lastOrder = response.Result.userLastTimes;
										clearEditText();
										mActivity.dismissPostRecordView();
										ToastFactory.showSuccess("需求发送成功");
										mActivity.refreshUi();
										mActivity.switchToOrderPage();
										// Runs after the counts above are updated, so the counters
										// on this form show the new values.
										refreshUi();
									}

									@Override
									public void onResponseFailed(ResponseEntity<SubmitAnchorOrderRequest.Result> response) {
										mSubmitAnchorOrderRequest = null;
										// A blank description from the server falls back to the
										// generic server-error text.
										String errorMsg = response.Base.description;
										if (StringUtil.isNotBlank(errorMsg)) {
											ToastFactory.showWarnToast(errorMsg);
										} else {
											ToastFactory.showWarnToast(mActivity.getResources().getString(
													R.string.server_error));
										}
									}
								}), new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Volley network or transport failure; the guard is cleared here
								// too so the user can retry.
								mSubmitAnchorOrderRequest = null;
								ToastFactory.showWarnToast(mActivity.getResources().getString(
										R.string.connect_error));
							}
						});
				mSubmitAnchorOrderRequest.postRequest();
			}
		};
	}

	/**
	 * Setting each field to empty fires the additional-info watcher, which puts the counter label
	 * back to its default text; the shared tag status is cleared and the pager redrawn so no tag
	 * shows as selected.
	 */
	private void clearEditText() {
		mSenderNameTxt.setText("");
		mReceiverNameTxt.setText("");
		mAdditionalInfo.setText("");
		//重置标签状态
		AnchorCommonCache.getInstance().clearOrderTagStatus();
		mAnchorOrderTagEntity = null;
		mTagAdapter.notifyDataSetChanged();
	}

	private View.OnClickListener getCancelClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides the form; typed text and the chosen tag are kept for the next time it
				// is shown.
				mActivity.dismissPostRecordView();
			}
		};
	}

	private AnchorTagPagerAdapter.OnTagItemClickListener getOnItemClick() {
		return new AnchorTagPagerAdapter.OnTagItemClickListener() {
			@Override
			public void OnitemClick(AnchorOrderTagEntity entity) {
				// A null tag is ignored and the previous selection stays in place.
				if (null != entity) {
					mAnchorOrderTagEntity = entity;
					mTagAdapter.notifyDataSetChanged();
				}
			}
		};
	}

	/**
	 * 提交请求之前的检查条件
	 */
	protected boolean checkParamValid() {
		// Checks run in order and stop at the first failure with a single toast; only an exact
		// zero blocks here. Example: anchor has 3 left, a tag is chosen, sender is empty, so the
		// sender toast shows and focus moves to the sender field.
		if (0 == mAnchorEntity.lastOrderNumber) {
			// 已经完成
			ToastFactory.showWarnToast(mActivity.getString(R.string.anchor_order_max_tip));
			return false;
		}
		// 是否选择了标签
		if (null == mAnchorOrderTagEntity) {
			ToastFactory.showWarnToast(mActivity.getString(R.string.anchor_order_tag_empty));
			return false;
		}
		// 发件人
		mSenderName = mSenderNameTxt.getText().toString();
		if (StringUtil.isBlank(mSenderName)) {
			ToastFactory.showWarnToast(mActivity.getString(R.string.anchor_order_sender_empty));
			mSenderNameTxt.requestFocus();
			return false;
		}
		// 收件人
		mReceiverName = mReceiverNameTxt.getText().toString();
		if (StringUtil.isBlank(mReceiverName)) {
			ToastFactory.showWarnToast(mActivity.getString(R.string.anchor_order_rev_empty));
			mReceiverNameTxt.requestFocus();
			return false;
		}
		// 额外内容
		mAdditional = mAdditionalInfo.getText().toString();
		return true;
	}

	// 回车事件
	private TextView.OnEditorActionListener mSenderEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returning false marks the action as not consumed, so the editor's default handling
			// still runs.
			mReceiverNameTxt.requestFocus();
			return false;
		}
	};

	private TextView.OnEditorActionListener mReceiverEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			mAdditionalInfo.requestFocus();
			return false;
		}
	};
	
	private TextView.OnEditorActionListener mCompleteEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Goes through the same send handler, so validation and the in-flight guard apply.
			mOrderSendBtn.performClick();
			return false;
		}
	};
	
	private TextWatcher mTextChangedListener = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String content = mAdditionalInfo.getText().toString();
			if (StringUtil.isNotBlank(content)) {
				// Remaining characters are 50 minus the current length; for example 12 characters
				// gives 38. Empty text shows the default label instead.
				int lastNum = 50 - content.length();
				mAdditionLastTxt.setText(String.format(mActivity.getString(R.string.anchor_order_info_limit), lastNum));
			}else{
				mAdditionLastTxt.setText(mActivity.getString(R.string.anchor_order_txt_count));
			}
		}
	};

	@Override
	public void onPause() {
		
	}

}
