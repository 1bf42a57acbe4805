/*
 * Runs the phone-number login or number-change screen: the user types a mobile number, requests an
 * SMS verification code, then submits number and code to UserCenter to bind and log in. A code
 * request saves the returned SP number, opens SMS interception so a four-character code can fill
 * the code field automatically, and starts a one-second Timer whose ticks reach the UI through
 * mHandler. While the countdown runs, the number field and request button are locked. Either the
 * countdown's end or a submit unlocks them. A login broadcast from elsewhere, or a successful
 * bind, finishes the host activity. onDestroy releases the timer, SMS interception and receiver
 * that onCreateView and the request path set up.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetVCodeRequest;
import com.iflytek.musicsearching.pushmsg.PushMessageManager;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.FormatUtil;
import com.iflytek.musicsearching.util.ImmUtil;
import com.iflytek.musicsearching.util.sms.SMSInterceptManager;
import com.iflytek.utils.common.DelayHandle;
import com.iflytek.utils.string.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BindTelNoFragment extends BaseFragment implements View.OnClickListener {
	private EditText mEdTelno;
	private EditText mEdVCode;
	private Button mBtnRegister;
	private Button mBtngainVCode;
	private ImageView tel_del_imageview;

	// 验证码请求
	private GetVCodeRequest mGetVCodeRequest;

	/**
	 * Created by startTimer and released by cancelTimer; null means no countdown is running.
	 */
	private Timer mTimer;

	private LoginBroadcastReceiver loginReceiver;

	private static final int MESSAGE_COUNTDOWN = 1;
	private static final int MESSAGE_TIMEOUT = 2;

	/**
	 * Count of timer ticks since startTimer; it is written on the Timer thread and read only
	 * there.
	 */
	private int mTimePassed = 0;
	/**
	 * Shows the keyboard on the number field; onActivityCreated queues it with a 500 ms delay, and
	 * onDestroy removes it in case it has not run yet.
	 */
	private Runnable mInputRunnable = new Runnable() {

		@Override
		public void run() {
			ImmUtil.showSoftInput(getActivity(), mEdTelno);
		}
	};

	private SMSInterceptManager.OnRandomCodeInterceptListener mRandomCodeListener = new SMSInterceptManager.OnRandomCodeInterceptListener() {

		@Override
		public void onRandomCodeIntercept(String rndcode) {
			// Codes that are blank or not exactly four characters long are ignored, so the field
			// keeps whatever the user typed.
			if (StringUtil.isNotBlank(rndcode) && rndcode.length() == 4) {
				// 记录收到验证码的号码，验证码本身不记
				EventLogUtil.onEvent("bind_receivecode", "phone",
						mEdTelno.getText().toString());
				mEdVCode.setText(rndcode);
			}
		}
	};

	public static Fragment newInstance(Bundle bundle) {
		BindTelNoFragment fragment = new BindTelNoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The delay gives the view time to be laid out before the keyboard is requested.
		DelayHandle.delay(500L, mInputRunnable);
	}

	@Override
	public void onDestroy() {
		DelayHandle.remove(mInputRunnable);
		cancelTimer();
		// Closing interception and clearing the listener come before uninit, so no late SMS can
		// reach this fragment's destroyed views.
		SMSInterceptManager.getInstance().close();
		SMSInterceptManager.getInstance().setOnRandomCodeInterceptListener(null);
		SMSInterceptManager.getInstance().uninit();
		cancelLoginReceiver();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_register,
				null);
		Bundle b = getArguments();
		TextView title_content = (TextView) rootView.findViewById(R.id.title_content);
		// The title depends on the action extra in the arguments: the change-number action gives
		// one title, and any other value gives the login title.
		if (StringUtil.equalsIgnoreCase("com.iflytek.item.action.ChangeTelAction", b.getString("AppDefine.IntentExtra.INTENT_ACTION"))) {
			title_content.setText("更改号码");
		} else {
			title_content.setText("号码登录");
		}
		initLoginReceiver();

        rootView.findViewById(R.id.go_back).setOnClickListener(this);

		// The listener is set before init, so a code that arrives as soon as interception starts
		// already has somewhere to go.
		SMSInterceptManager.getInstance().setOnRandomCodeInterceptListener(
				mRandomCodeListener);
		SMSInterceptManager.getInstance().init(getActivity());

		mEdTelno = (EditText) rootView.findViewById(R.id.et_input_telno);
		mEdVCode = (EditText) rootView.findViewById(R.id.et_verification_code);

		mBtngainVCode = (Button) rootView.findViewById(R.id.btn_gain_verification_code);
		mBtnRegister = (Button) rootView.findViewById(R.id.btn_register);

		// register input listener
		mEdTelno.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();

				// A non-empty number switches to bold 19sp, shows the clear icon and enables the
				// request button; clearing the field reverses all four.
				if (length > 0) {
					mEdTelno.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					mEdTelno.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
					tel_del_imageview.setVisibility(View.VISIBLE);
					mBtngainVCode.setEnabled(true);
				} else {
					mEdTelno.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					mEdTelno.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					tel_del_imageview.setVisibility(View.INVISIBLE);
					mBtngainVCode.setEnabled(false);
				}
			}
		});

		mBtngainVCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String caller = mEdTelno.getText().toString();

				// Numbers that fail the format check stop here with a warning, and no request is
				// sent.
				if (!FormatUtil.isMobileNumber(caller)) {
                    ToastFactory.showWarnToast("请输入移动联通或电信手机号码");
				} else {
					EventLogUtil.onEvent("bind_getvalidcode", "phone", caller);
					requestVCode(caller);
				}
			}
		});

		mBtnRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String caller = mEdTelno.getText().toString();
				String vcode = mEdVCode.getText().toString();
				EventLogUtil.onEvent("bind_confirm");

				if (!FormatUtil.isMobileNumber(caller)) {
                    ToastFactory.showWarnToast("请输入移动联通或电信手机号码");
				} else if (StringUtil.isBlank(vcode)) {
                    ToastFactory.showWarnToast("请输入验证码");
				} else {

					// Stops the countdown and unlocks the number field before binding, so a failed
					// bind leaves the user free to edit and request again.
					cancelTimer();
					regainFocus();
					requestRegister(caller, vcode);
				}
			}
		});

		tel_del_imageview = (ImageView) rootView
				.findViewById(R.id.telno_del_keyword_action);
		tel_del_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEdTelno.setText(null);
			}
		});

		return rootView;
	}

	/**
	 * Only the first call sends anything while a request is pending. The button is made
	 * unclickable until the failure or error path makes it clickable again; the success path keeps
	 * it locked through startTimer.
	 */
	private void requestVCode(String caller) {
		if (mGetVCodeRequest == null) {
			mBtngainVCode.setClickable(false);
			mGetVCodeRequest = new GetVCodeRequest(caller,
					new DefaultResponseDelivery<ResponseEntity<GetVCodeRequest.Result>>(
							new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetVCodeRequest.Result>>() {

								@Override
								public void onResponseSuccess(
										ResponseEntity<GetVCodeRequest.Result> t) {
									mGetVCodeRequest = null;
									GetVCodeRequest.Result result = t.Result;

									UserCenter.gloablInstance().saveSpNumber(
											result.spNumber);
									// Interception is opened only after the server confirms the
									// code was sent, so the listener fires only while a code is
									// expected.
									SMSInterceptManager.getInstance().open();
                                    ToastFactory.showSuccess("验证码已下发");
									startTimer(60);

									mEdTelno.setEnabled(false);
									tel_del_imageview.setVisibility(View.INVISIBLE);
								}

								@Override
								public void onResponseFailed(
										ResponseEntity<GetVCodeRequest.Result> t) {
									mGetVCodeRequest = null;
                                    ToastFactory.showWarnToast(t.Base.description);
									mBtngainVCode.setClickable(true);
								}
							}), new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							mGetVCodeRequest = null;
                            ToastFactory.showWarnToast("验证码下发失败，请检查您的网络");
							mBtngainVCode.setClickable(true);
						}
					});
			mGetVCodeRequest.postRequest();
		}
	}

	/**
	 * Locks the number field and request button and then ticks every 1000 ms with no initial
	 * delay. The period argument is not read; the 60-tick limit is fixed in the task.
	 */
	private void startTimer(int period) {
		mEdTelno.setEnabled(false);
		tel_del_imageview.setVisibility(View.INVISIBLE);
		mBtngainVCode.setEnabled(false);
		mTimePassed = 0;
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Example: the first tick has mTimePassed 0 and posts COUNTDOWN with arg1 60,
                // which shows as "60秒". Tick 59 shows "1秒", and tick 60 posts TIMEOUT.
                Message msg = new Message();
                if (mTimePassed < 60) {
                    msg.what = MESSAGE_COUNTDOWN;
                    msg.arg1 = 60 - mTimePassed;
                } else {
                    msg.what = MESSAGE_TIMEOUT;
                }
                // The task runs on the Timer's background thread, so views are changed only
                // through mHandler, which handles messages on the thread that created it.
                mHandler.sendMessage(msg);
                mTimePassed++;
            }

        }, 0L, 1000L);
	}

	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Puts the request button and number field back to their pre-countdown state, including the
	 * original button label.
	 */
	private void regainFocus() {
		mBtngainVCode.setEnabled(true);
		mBtngainVCode.setClickable(true);
		mEdTelno.setEnabled(true);
		mBtngainVCode.setText("获取验证码");
		tel_del_imageview.setVisibility(View.VISIBLE);
	}

	/**
	 * 绑定号码并登录
	 */
	private void requestRegister(String caller, String vcode) {
		UserCenter.gloablInstance().bindUser(getActivity(), caller, vcode,
				new UserCenter.ILoginCallBack() {

					@Override
					public void loginResult(boolean success, String faildReason) {
						if (success) {
							// The callback can arrive after the fragment is detached; with no
							// activity there is nothing to update or finish.
							if (getActivity() == null) {
								return;
							}

                            ToastFactory.showLongSuccessToast("登录成功");
							ImmUtil.closeImm(getActivity());
							getActivity().setResult(Activity.RESULT_OK);

							// Runs before finish, while getActivity() is still usable for the
							// follow-up launch.
							checkIfHasNext();

							getActivity().finish();
						} else {
							if (getActivity() == null) {
								return;
							}

							if (StringUtil.isNotBlank(faildReason)) {
                                ToastFactory.showWarnToast(faildReason);
							}
						}
					}
				});
	}

	private class LoginBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent only unregisters; a login action finishes the host activity, because
			// another screen has already completed the login.
			if (intent == null) {
				cancelLoginReceiver();
			} else {
				String action = intent.getAction();
				if (StringUtil.equalsIgnoreCase(action,
						"AppDefine.Login.login")) {
					if (getActivity() == null) {
						return;
					} else {
						cancelLoginReceiver();
						getActivity().finish();
					}
				}

			}
		}
	}

	private void initLoginReceiver() {
		loginReceiver = new LoginBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(
				"AppDefine.Login.login");
		getActivity().registerReceiver(loginReceiver, intentFilter);

	}

	private void cancelLoginReceiver() {
		if (loginReceiver != null) {
			// Nulling the field makes a second call a no-op, so onDestroy and onReceive can both
			// call this safely.
			getActivity().unregisterReceiver(loginReceiver);
			loginReceiver = null;
		}

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancels any bind still pending, so its callback is not acted on for this fragment.
		UserCenter.gloablInstance().cancelBindUser();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_COUNTDOWN:
				mBtngainVCode.setText(msg.arg1 + "秒");
				break;
			// Stops the Timer so no further ticks are posted, then restores the controls.
			case MESSAGE_TIMEOUT:
				cancelTimer();
				regainFocus();
				break;
			}
		}
	};


	private void checkIfHasNext() {
		Bundle b = getArguments();
		if(b != null) {
			String nextAction = b.getString("AppDefine.Login.NextAction");

			if(!StringUtil.isBlank(nextAction)) {
				// Only the na_mymv next action is handled: all of this fragment's arguments are
				// copied onto a new Intent and passed to PushMessageManager. Any other value does
				// nothing.
				if(StringUtil.equalsIgnoreCase(nextAction, "AppDefine.Login.na_mymv")) {
					Intent intent = new Intent();
					intent.putExtras(b);
					PushMessageManager.openPush(getActivity(), intent);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.go_back:
				getActivity().finish();
				break;
			default:
				break;
		}
	}
}
