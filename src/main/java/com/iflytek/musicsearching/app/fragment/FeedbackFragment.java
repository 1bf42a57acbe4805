/*
 * Lets a logged-in user type and submit feedback text. The input gets focus and the keyboard about
 * half a second after the view is built. A send click validates the text, may redirect to login,
 * and is limited to one request per 5 seconds. It then posts a SubmitFeedBackRequest while the
 * button stays disabled. Success clears the input and pops the fragment. A login that returns
 * RESULT_OK replays the send click.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.NullResult;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.SubmitFeedBackRequest;
import com.iflytek.musicsearching.util.ImmUtil;
import com.iflytek.utils.common.ToastUtil;
import com.iflytek.utils.string.StringUtil;

public class FeedbackFragment extends BaseFragment{
	private ImageView mGoBackView;
	private EditText mViewFeedbackInfo;
	private Button mViewSend;
	/**
	 * Time of the last send that passed validation; it starts at 0, so the first valid click is
	 * never throttled.
	 */
	private long lastClickTime;
	
	public int getLayoutId(){
		return R.layout.fragment_feedback;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutId(), container, false);
		((TextView)rootView.findViewById(R.id.title_content)).setText("意见反馈");
		mViewFeedbackInfo = (EditText)rootView.findViewById(R.id.feedback_info);
		mGoBackView = (ImageView)rootView.findViewById(R.id.go_back);
		mGoBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Hides the keyboard before popping, using the input's window token.
				ImmUtil.closeImm(getActivity(), mViewFeedbackInfo.getWindowToken());
				getFragmentManager().popBackStack();
			}
		});
		
		mViewSend = (Button) rootView.findViewById(R.id.feedback_send);
		mViewSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The text is captured before validation, and checkData reads the same field
				// again.
				final String feedbackData = mViewFeedbackInfo.getText().toString();
				if (checkData()) {
					// Example: a send at t=0 goes out; a click at t=3000 only shows the toast and
					// leaves lastClickTime unchanged, so a click after t=5000 goes out.
					if(System.currentTimeMillis()-lastClickTime <=5000){
						ToastUtil.toast("提交速度过快，请稍微休息一下吧~~");
						return;
					}
					lastClickTime = System.currentTimeMillis();
					sendFeedback(v,feedbackData);
				}
			}
		});
		
		/**
		 * 延迟弹出软键盘
		 */
		Handler handler = new Handler();
		// Focus and keyboard are requested 500 ms after the view is created.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mViewFeedbackInfo.requestFocus();
				ImmUtil.showSoftInput(getActivity(), mViewFeedbackInfo);
			}
		}, 500);
		
		return rootView;
	}
	
	private void sendFeedback(final View view,final String feedbackData) {
		// The button stays disabled until one of the three callbacks below re-enables it, which
		// blocks duplicate sends while the request is in flight.
		view.setEnabled(false);
		SubmitFeedBackRequest request = new SubmitFeedBackRequest(
				UserCenter.gloablInstance().getBindCaller(), feedbackData,
				new DefaultResponseDelivery<ResponseEntity<NullResult>>(
						new DefaultResponseDelivery.ResponseListener<ResponseEntity<NullResult>>() {
							
							@Override
							public void onResponseSuccess(ResponseEntity<NullResult> response) {
								view.setEnabled(true);
								ToastFactory.showWarnToast("反馈成功");
								mViewFeedbackInfo.setText("");
								ImmUtil.closeImm(getActivity(), mViewFeedbackInfo.getWindowToken());
								// On success the input is cleared and the keyboard closed before
								// the fragment is popped, unless the user has left it already.
								if (isAdded()) {
									getFragmentManager().popBackStack();
								}
							}
							
							@Override
							public void onResponseFailed(ResponseEntity<NullResult> response) {
								view.setEnabled(true);
								ToastFactory.showWarnToast("反馈失败");
							}
						}), new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Network-level errors end up here rather than in onResponseFailed, with
						// the generic connection-error text.
						view.setEnabled(true);
						ToastFactory.showWarnToast(BaseApplication.globalContext().getString(R.string.connect_error));
					}
				});
		
		request.postRequest();
	}

	/**
	 * Returns true only when the user is logged in and the text is non-blank with at least 3
	 * characters, for example "ab" is rejected and "abc" accepted; otherwise it shows a toast or
	 * starts login and returns false.
	 */
	public boolean checkData() {
		String mBackValue = mViewFeedbackInfo.getText().toString();
		if (!UserCenter.gloablInstance().isLogin()) {
			ActivityJumper.startLoginActivity(this);
		} else if (StringUtil.isBlank(mBackValue)) {
			ToastUtil.toast("反馈内容不能为空");
		} else if(mBackValue.length() < 3) {
			ToastUtil.toast("反馈内容不能少于3个字");
		} else {
			return true;
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login started by checkData counts; performClick runs the full
		// validation and throttle again rather than sending directly.
		if(resultCode == Activity.RESULT_OK && requestCode == AppDefine.RequestCode.request_login){
			if(mViewSend != null){
				mViewSend.performClick();
			}
		}
	}
}
