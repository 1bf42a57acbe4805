/*
 * Collects a sender name and one or more receiver phone numbers, optionally a scheduled time, and
 * starts a song send through the DiangeController taken from the hosting DiangeActivity. The
 * receiver list lives in the controller's entity and is shared by this fragment, its adapter and
 * the contact picker, so every change to it is followed by updateSelectedView and
 * updateButtonEnable. onActivityCreated must run initCompent before initView, because initView
 * reads the controller straight away. A send goes sendSong (checks, login, optional fee query),
 * then sendDirect, then the completion callback, which closes the loading dialog, leaves or shows
 * the share screen, and may send SMS through SmsSendHelper.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.DiangeActivity;
import com.iflytek.musicsearching.app.adapter.DianGeSenderAdapter;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.HorizontalListView;
import com.iflytek.musicsearching.app.widget.ListPopupWindow;
import com.iflytek.musicsearching.app.widget.TimePickerWindow;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.DiangeController;
import com.iflytek.musicsearching.componet.model.ContactEntity;
import com.iflytek.musicsearching.componet.model.SendResult;
import com.iflytek.musicsearching.componet.model.res.GreetingInfoEntity;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.contact.ContactComponet;
import com.iflytek.musicsearching.util.EmojiFilter;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.FormatUtil;
import com.iflytek.musicsearching.util.ImmUtil;
import com.iflytek.musicsearching.util.sms.SmsSendHelper;
import com.iflytek.utils.common.TimestampUtil;
import com.iflytek.utils.common.ToastUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("deprecation")
public class DiangeSendFragment extends BaseFragment {
	@ViewInject(R.id.send_from_spin_imv)
	private ImageView send_from_spin_imv;
	@ViewInject(R.id.send_from_delete_imv)
	private ImageView send_from_delete_imv;
	@ViewInject(R.id.send_from_enter_ed)
	private EditText send_from_enter_ed;
	@ViewInject(R.id.send_parent_layout)
	private View rootView;
	@ViewInject(R.id.send_to_enter_ed)
	private EditText send_to_enter_ed;
	@ViewInject(R.id.send_yuyue_btn)
	private Button send_yuyue_btn;
	@ViewInject(R.id.send_sure_btn)
	private Button send_sure_btn;

	@ViewInject(R.id.send_from_popwin_width_view)
	private View send_from_popwin_width_view;

	@ViewInject(R.id.send_to_contact_imv)
	private TextView send_to_contact_imv;
	@ViewInject(R.id.send_to_contact_top_imv)
	private TextView send_to_contact_top_imv;
	@ViewInject(R.id.send_from_tip_imv)
	private ImageView send_from_tip_imv;
	@ViewInject(R.id.send_from_tip_tv)
	private TextView send_from_tip_tv;
	@ViewInject(R.id.send_to_tip_imv)
	private ImageView send_to_tip_imv;
	@ViewInject(R.id.send_to_tip_tv)
	private TextView send_to_tip_tv;
	@ViewInject(R.id.send_sms_warning_text)
	private TextView send_sms_warning_text;
	@ViewInject(R.id.send_back_btn)
	private Button send_back_btn;

	@ViewInject(R.id.selected_layout)
	private View mSelectedView;

	@ViewInject(R.id.divder)
	private View mDivderView;
	
	@ViewInject(R.id.selected_num)
	private TextView mSelectedNum;
	
	@ViewInject(R.id.selected_contact)
	private HorizontalListView mSenderListView;
	
	@ViewInject(R.id.add_to_sender)
	private TextView mSenderAddBtn;

	/**
	 * Set only in initCompent when the host is a DiangeActivity; almost every handler below
	 * dereferences it.
	 */
	private DiangeController diangeController;
	/**
	 * Built over the controller, so it reads the same receivers list this fragment edits.
	 */
	private DianGeSenderAdapter mDianGeSenderAdapter;
	/**
	 * Holds the scheduled time; isYuyue and getYuyueString are read later by sendSong and by the
	 * completion callback.
	 */
	private TimePickerWindow timePickerWindow;

	/* 输入框 发送人输入框的输入监听器 */
	private TextWatcher mSenderWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Calling setText here runs this watcher again with the 12-character text, which does not
		// trim, so a pasted 15-character name is cut to its first 12 and only the outer call shows
		// the toast.
		@Override
		public void afterTextChanged(Editable s) {
			// 控制enter_ed和delete_imv的显示
			if (send_from_enter_ed.getText().length() > 0) {
				// The delete icon is shown only while the field has focus; the focus listener
				// hides it again on blur.
				if (send_from_enter_ed.hasFocus())
					send_from_delete_imv.setVisibility(View.VISIBLE);
			} else {
				send_from_delete_imv.setVisibility(View.GONE);
			}
			// The warning tip shows whenever the whole text fails the name check, including while
			// it is being typed.
			showSenderTip(FormatUtil.checkNameChinest(s.toString()));
			if (s.length() > 12) {
				send_from_enter_ed.setText(s.toString().substring(0, 12));
				send_from_enter_ed.setSelection(send_from_enter_ed.length());

				ToastUtil.toast("字数超出限制");
			}
			updateButtonEnable();
		}
	};

	private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()) {
            case R.id.send_from_enter_ed:
                if (!hasFocus) {
                    send_from_delete_imv.setVisibility(View.GONE);
                }
                break;
            case R.id.send_to_enter_ed:
                if(!hasFocus){
                    // On leaving the receiver field the tip counts as normal for up to 5 receivers
                    // and is shown above that.
                    showReceiverTip(diangeController.getDiangeEntity().receivers.size()<=5);
                }
                break;
            default:
                break;
            }
        }
    };

	private ListPopupWindow mSenderPopupWindow;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_diangesend, container, false);
		// Binds the @ViewInject fields and the @OnClick and @OnItemClick handlers to the inflated
		// layout, so none of them can be used before this runs.
		ViewUtils.inject(this, root);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initCompent();
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recomputes the send button when the screen comes back, since the receivers or login
		// state may have changed in another screen.
		updateButtonEnable();
	}
	private void initCompent() {
		if (getActivity() instanceof DiangeActivity) {
			diangeController = ((DiangeActivity) getActivity()).getDiangeController();
			diangeController.setOnDiangeSendCallBack(new DiangeController.OnDiangeSendCallBack() {
				@Override
				public void onDiangeProgress(int progress) {
				}

				@Override
				public void onDiangeComplete(SendResult result, int errorCode, String errorMsg) {
					// Closes the loading dialog opened by sendDirect, on success and on failure
					// alike.
					DialogFactory.dismiss();
					if (errorCode == DiangeController.OnDiangeSendCallBack.NONE_ERROR) {
						FragmentActivity activity = DiangeSendFragment.this.getActivity();
						// A success either opens the share screen or shows a toast and goes back;
						// the SMS step below runs in both cases.
						if (diangeController.getDiangeEntity().isShowShareDlg) {
							((DiangeActivity)getActivity()).switchShare();
						} else {
							ToastFactory.showSuccess("发送成功");
							if (activity != null) {
								activity.onBackPressed();
							}
						}
						
						// 发送短信
						if(diangeController.getDiangeEntity().smstype.equals("0")){
							// A scheduled send uses timedSmsContent with %time% replaced by the
							// picker's time and sends it to every receiver.
							if(timePickerWindow.isYuyue()){
								String msgContent = diangeController.getDiangeEntity().timedSmsContent;
								msgContent = msgContent.replace("%time%", timePickerWindow.getSmsTimeString());
								// For resourcetype "8" the %song% text is anchor name + "的" +
								// record title; for any other type it is singer + "的" + song name,
								// e.g. singer A and song B give "A的B".
								if (StringUtil.equalsIgnoreCase(diangeController.getDiangeEntity().resourcetype, "8")) {
									msgContent = msgContent.replace("%song%",diangeController.getDiangeEntity().resinfo.anchorinfo.anchorName
													+ "的"
													+ diangeController.getDiangeEntity().resinfo.anchorinfo.recordTitle);
								} else {
									msgContent = msgContent.replace("%song%",diangeController.getDiangeEntity().resinfo.songinfo.singer
													+ "的"
													+ diangeController.getDiangeEntity().resinfo.songinfo.songName);
								}
								SmsSendHelper.sendMessageByMy(diangeController.getDiangeEntity().receivers, msgContent);
							}else{
								String msgContent = diangeController.getDiangeEntity().sendSmsContent;
								if (StringUtil.equalsIgnoreCase(diangeController.getDiangeEntity().resourcetype, "8")) {
									msgContent = msgContent.replace("%song%",diangeController.getDiangeEntity().resinfo.anchorinfo.anchorName
													+ "的"
													+ diangeController.getDiangeEntity().resinfo.anchorinfo.recordTitle);
								} else {
									msgContent = msgContent.replace("%song%",diangeController.getDiangeEntity().resinfo.songinfo.singer
													+ "的"
													+ diangeController.getDiangeEntity().resinfo.songinfo.songName);
								}
								// Works on a copy so that dropping the entry whose number equals
								// usertelno leaves the entity's receivers list unchanged.
								List<ContactEntity> sendList = new ArrayList<ContactEntity>();
								sendList.addAll(diangeController.getDiangeEntity().receivers);
								for(Iterator<ContactEntity> i = sendList.iterator();i.hasNext();){
									ContactEntity entity = i.next();
									if(entity.mPhoneNumber.equals(diangeController.getDiangeEntity().usertelno)){
										i.remove();
									}
								}
								SmsSendHelper.sendMessageByMy(sendList, msgContent);
							}
						}
					} else {
						// On error the button state is recomputed so the user can try again.
						ToastFactory.showWarnToast(errorMsg);
						updateButtonEnable();
					}
				}
			});
		}
	}

	private void initView() {
		
		// 初始化预约窗口
		timePickerWindow = new TimePickerWindow(getActivity(), new TimePickerWindow.ResultListener() {
			@Override
			public void onTimePicked(Calendar newCalendar, String resultStr) {
				// 点击了确定，设置预约按钮的值
				send_sure_btn.setText(resultStr);
				// 设置预约文字
				send_yuyue_btn.setText("取消预约");
				// 设置预约时间
				diangeController.setBespeakTime(timePickerWindow.getYuyueString());
				// 发送短信逻辑
				send_sms_warning_text.setVisibility(View.GONE);
				diangeController.setIsSendSmsUser(false);
			}
			@Override
			public void onTimeClose() {
			}

			@Override
			public void onDismiss() {
			}
		});

		// 发送人
		send_from_spin_imv.setVisibility(View.GONE);
		// The first stored sender name is filled in; the dropdown arrow appears only when there
		// are at least two to choose from.
		if (diangeController.getSenderList() != null && diangeController.getSenderList().size() > 0) {
			send_from_enter_ed.setText(diangeController.getSenderList().get(0));
			if (diangeController.getSenderList().size() > 1) {
				send_from_spin_imv.setVisibility(View.VISIBLE);
				send_from_delete_imv.setVisibility(View.VISIBLE);
			}
		}
		// The watchers are attached after the fill above, so that fill skips validation, while the
		// username fill further down does go through it.
		send_from_enter_ed.addTextChangedListener(mSenderWatcher);
		send_from_enter_ed.setOnFocusChangeListener(mOnFocusChangeListener);

		// 接收人
		send_to_enter_ed.addTextChangedListener(mEditSelectWatcher);
		send_to_enter_ed.setOnFocusChangeListener(mOnFocusChangeListener);
		
		// The adapter is created before updateSelectedView, which calls notifyDataSetChanged and
		// getCount on it.
		mDianGeSenderAdapter = new DianGeSenderAdapter(getActivity(),diangeController);
		mSenderListView.setAdapter(mDianGeSenderAdapter);
		
		// 初始化显示的视图
		updateSelectedView();

		// A username already on the entity takes the place of the first sender-list name.
		if (StringUtil.isNotBlank(diangeController.getDiangeEntity().username)) {
			send_from_enter_ed.setText(diangeController.getDiangeEntity().username);
		}
		// A sendtime already on the entity puts the screen into the same scheduled state that
		// onTimePicked produces, using the picker's own formatting.
		if (StringUtil.isNotBlank(diangeController.getDiangeEntity().sendtime)) {
			timePickerWindow.setmSendTimeInMillis(TimestampUtil.getLongTime(diangeController.getDiangeEntity().sendtime));
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(timePickerWindow.getmSendTimeInMillis());
			send_sure_btn.setText(timePickerWindow.getResultStr(calendar));
			
			send_yuyue_btn.setText("取消预约");
			send_sms_warning_text.setVisibility(View.GONE);
			diangeController.setIsSendSmsUser(false);
		}
		send_sms_warning_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both the view's selected state and the controller flag become false when smstype
				// is currently "0" and true otherwise.
				send_sms_warning_text.setSelected(!diangeController.getDiangeEntity().smstype.equals("0"));
				diangeController.setIsSendSmsUser(!diangeController.getDiangeEntity().smstype.equals("0"));
			}
		});
		// The initial checked state follows smstype: selected only when it equals "0".
		send_sms_warning_text.setSelected(diangeController.getDiangeEntity().smstype.equals("0"));
	}
	
	public static DiangeSendFragment newInstance(Bundle bundle) {
		DiangeSendFragment diangeSendFragment = new DiangeSendFragment();
		diangeSendFragment.setArguments(bundle);
		return diangeSendFragment;
	}
	@OnItemClick(R.id.selected_contact)
	private void OnSelectItemClick(AdapterView<?> parent, View view, int position, long id) {
		// After selectItem, an entity whose select flag is set is taken out of the shared
		// receivers list and the views are refreshed; any other entity only scrolls the strip to
		// its position.
		ContactEntity entity = mDianGeSenderAdapter.getItem(position);
		mDianGeSenderAdapter.selectItem(position);
		if(entity.select) {
			//悬浮的去掉？,同时更新显示
			diangeController.getDiangeEntity().receivers.remove(entity);
			
			showReceiverTip(diangeController.getDiangeEntity().receivers.size()<=5);
			
			updateSelectedView();
			updateButtonEnable();
		}else{
			//悬浮的跳转，还不加回来
			mSenderListView.setSelection(position);
		}
	}
	
	/**
	 * A non-empty list shows the strip and divider, scrolls to its end and labels the count as
	 * e.g. "3人" from the adapter count; an empty list shows only the contact shortcut.
	 */
	private void updateSelectedView() {
		if(!diangeController.getDiangeEntity().receivers.isEmpty()){
			mSelectedView.setVisibility(View.VISIBLE);
			mDivderView.setVisibility(View.VISIBLE);

			mDianGeSenderAdapter.notifyDataSetChanged();
			mSenderListView.setSelection(mDianGeSenderAdapter.getCount());
			
			mSelectedNum.setText(mDianGeSenderAdapter.getCount()+"人");
			send_to_contact_imv.setVisibility(View.GONE);
		} else {
			mSelectedView.setVisibility(View.GONE);
			mDivderView.setVisibility(View.GONE);
			
			send_to_contact_imv.setVisibility(View.VISIBLE);
		}
	}

	private TextWatcher mEditSelectWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The add button is visible for any text but enabled only once the text is a valid
			// mobile number.
			int length = s.length();
			if (length > 0) {
				mSenderAddBtn.setVisibility(View.VISIBLE);
			} else {
				mSenderAddBtn.setVisibility(View.GONE);
			}
			String phone = s.toString();
			if (!FormatUtil.isMobileNumber(phone)) {
				mSenderAddBtn.setEnabled(false);
			} else {
				mSenderAddBtn.setEnabled(true);
			}
			
			updateButtonEnable();
		}
	};

	/**
	 * The send button turns on only with a non-empty sender name and either at least one receiver
	 * or, with none, a valid mobile number typed in the receiver field.
	 */
	private void updateButtonEnable() {
		send_sure_btn.setEnabled(false);
		if (send_from_enter_ed.length() > 0) {
			if (diangeController.getDiangeEntity().receivers.isEmpty()) {
				String sender = send_to_enter_ed.getText().toString();
				if(FormatUtil.isMobileNumber(sender)){
					send_sure_btn.setEnabled(true);
				}
			}else{
				send_sure_btn.setEnabled(true);
			}
		}
	}

	/* 发送歌曲用的界面右上角退出 */
	@OnClick(R.id.send_back_btn)
	private void onSendBackClick(View view) {
		EventLogUtil.onEvent("click_send_back");
		
		// Closes the soft keyboard before leaving so it does not remain over the previous screen.
		ImmUtil.closeImm(getActivity());
		if (getActivity() instanceof DiangeActivity) {
			((DiangeActivity) getActivity()).onBackPressed();
		}
	}

	/* 发送人删除按钮 */
	@OnClick(R.id.send_from_delete_imv)
	private void onSendFromDeleteClick(View view) {
		// Clearing the text runs the sender watcher, which hides this delete icon; focus and the
		// keyboard then return to the field.
		send_from_enter_ed.setText(null);
		send_from_enter_ed.requestFocus();
		ImmUtil.showSoftInput(getActivity(), send_from_enter_ed);
	}

	
	
	/* 预约按钮 */
	@OnClick(R.id.send_yuyue_btn)
	private void onSendYuYueClick(View view) {
		// The mode is read from the button's own label: "预约" opens the picker, any other label
		// cancels the schedule.
		if (send_yuyue_btn.getText().toString()
				.equalsIgnoreCase("预约")) {
			chooseYuyueTime();
		} else {
			EventLogUtil.onEvent("bespeak_cancel");
			
			// 取消预约
			send_sure_btn.setText(getString(R.string.send_at_once));
			diangeController.setBespeakTime("");
			// -1 resets the picker's stored time, and the SMS flag goes back to whatever the
			// warning view's selected state shows.
			timePickerWindow.setmSendTimeInMillis(-1);
			send_yuyue_btn.setText("预约");
			
			// 发送短信逻辑
			send_sms_warning_text.setVisibility(View.VISIBLE);
			diangeController.setIsSendSmsUser(send_sms_warning_text.isSelected());
		}
	}

	/* 立即发送 */
	@OnClick(R.id.send_sure_btn)
	private void onSendClick(View view) {
		sendSong();
	}

	/* 通讯录界面跳转 */
	@OnClick({R.id.send_to_contact_imv,R.id.send_to_contact_top_imv})
	private void onSendToContactClick(View view) {
		EventLogUtil.onEvent("click_contact");
		
		// The current receivers go to the contact screen; its result comes back in
		// onActivityResult under request_contact.
		ActivityJumper.startContact(this,diangeController.getDiangeEntity().receivers);
	}

	/* 控制发送人列表的显示 */
	@OnClick(R.id.send_from_spin_imv)
	private void onSendSpinClick(View view) {
        // The popup is built on the first click only, with its width taken from the placeholder
        // view at that moment.
        if(mSenderPopupWindow == null) {
            int popwinWidth = send_from_popwin_width_view.getWidth();
            
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.window_list, null);
            mSenderPopupWindow = new ListPopupWindow.Builder(diangeController.getSenderList()).
                    setWidth(popwinWidth).build(getActivity(), root);
            mSenderPopupWindow.setOnListItemListener(mOnSenderItemListener);
        }
        mSenderPopupWindow.showListWindow(send_from_popwin_width_view);
	}

    private ListPopupWindow.OnListItemListener mOnSenderItemListener = new ListPopupWindow.OnListItemListener() {
        @Override
        public void OnClickListItem(String sender) {
            EventLogUtil.onEvent("select_sender", "sendername", sender);
            // Selecting a name runs the sender watcher, and the cursor is then moved to the end.
            send_from_enter_ed.setText(sender);
            send_from_enter_ed.setSelection(send_from_enter_ed.length());
        }
    };

	/**
	 * 添加新的发送对象
	 * @param view
	 */
	@OnClick(R.id.add_to_sender)
	private void onClickAddToSender(View view) {
		// The input is read and cleared before any check, so the typed number is dropped even when
		// it turns out to be a duplicate or the list is full.
		String phone = send_to_enter_ed.getText().toString();
		send_to_enter_ed.setText("");
		// At most 5 receivers are added; a number already in the list is rejected with a toast,
		// and a full list only shows the receiver tip.
		if (diangeController.getDiangeEntity().receivers.size() < 5) {
			//如果没有满足维护上限
			ContactEntity entity = new ContactEntity();
			entity.mPhoneNumber = phone;
			for (ContactEntity checkEntity : diangeController.getDiangeEntity().receivers) {
				if (checkEntity.mPhoneNumber.equals(entity.mPhoneNumber)) {
					ToastFactory.showWarnToast("联系人已经存在");
					return;
				}
			}
			EventLogUtil.onEvent("add_reciver", "reciverphone", entity.mPhoneNumber);
			diangeController.getDiangeEntity().receivers.add(entity);
		}else{
			showReceiverTip(false);
			return;
		}
		
		updateSelectedView();
		updateButtonEnable();
	}

	/**
	 * 控制接受人的提示信息显示
	 * @param normal
	 */
	private void showReceiverTip(boolean normal) {
		if (normal) {
			// INVISIBLE rather than GONE keeps the tip's space in the layout, so showing it later
			// does not shift other views.
			send_to_tip_tv.setVisibility(View.INVISIBLE);
			send_to_tip_imv.setVisibility(View.INVISIBLE);
		} else {
			send_to_tip_tv.setVisibility(View.VISIBLE);
			send_to_tip_imv.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 控制发送人的提示信息显示
	 * @param normal
	 */
	private void showSenderTip(boolean normal) {
		if (normal) {
			send_from_tip_tv.setVisibility(View.INVISIBLE);
			send_from_tip_imv.setVisibility(View.INVISIBLE);
		} else {
			send_from_tip_tv.setVisibility(View.VISIBLE);
			send_from_tip_imv.setVisibility(View.VISIBLE);
		}
	}
	
	/* 选择预约时间 */
	private void chooseYuyueTime() {
		EventLogUtil.onEvent("bespeak_show");
		
		// 显示预约窗口
		timePickerWindow.refreshView();
		timePickerWindow.showAtLocation((View) rootView.findViewById(R.id.send_parent_layout),
				Gravity.DISPLAY_CLIP_VERTICAL | Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				0, 0);
	}

	/* 发送歌曲 */
	private void sendSong() {
		// Checks run in order: blank name, then a name failing the check or containing emoji,
		// then, with no receivers, a receiver field that is not a mobile number; the first failure
		// shows a toast and stops.
		if (StringUtil.isBlank(send_from_enter_ed.getText())) {
			ToastFactory.showWarnToast("请填写发送人姓名");
			return;
		}
		if (!FormatUtil.checkNameChinest(send_from_enter_ed.getText().toString())
				|| EmojiFilter.containsEmoji(send_from_enter_ed.getText().toString())) {
			send_from_enter_ed.requestFocus();
			send_from_enter_ed.setSelection(send_from_enter_ed.length());
			ToastFactory.showWarnToast("发送人姓名仅支持中文");
			return;
		}

		if (diangeController.getDiangeEntity().receivers.isEmpty()) {
			String sender = send_to_enter_ed.getText().toString();
			if (!FormatUtil.isMobileNumber(sender)) {
				// 检测接受者
				ToastFactory.showWarnToast("请填写接收人");
				return;
			}
		}
		
		// Without login the login screen opens and the send stops; onActivityResult calls sendSong
		// again after a successful login.
		if (!UserCenter.gloablInstance().isLogin()) {
			ActivityJumper.startLoginActivity(this);
			return;
		} else {
			// With no chosen receivers, the typed number becomes the only receiver with an empty
			// name, and the field is cleared.
			if (diangeController.getDiangeEntity().receivers.isEmpty()) {
				String sender = send_to_enter_ed.getText().toString();
				//手机号
				ContactEntity entity = new ContactEntity("",sender);
				diangeController.getDiangeEntity().receivers.add(entity);
				send_to_enter_ed.setText("");
				updateSelectedView();
			}
			// 设置发送人
			diangeController.setSenderTelNo(UserCenter.gloablInstance().getBindCaller());
			diangeController.setSenderName(send_from_enter_ed.getText().toString());
			// 设置预约时间
			diangeController.setBespeakTime(timePickerWindow.getYuyueString());

			GreetingInfoEntity greet = diangeController.getDiangeEntity().resinfo.greetinginfo;
			// A fee check is needed only when fee_switch parses as true and fee_range is "2", or
			// fee_range is "1" and the greeting's feestatus is "1"; e.g. fee_switch "true",
			// fee_range "1" and no greeting info lead straight to sendDirect.
			if (Boolean.valueOf(CommonConfig.getConfig("fee_switch"))
					&& ("2".equals(CommonConfig.getConfig("fee_range"))
						|| (greet != null 
						&& "1".equals(greet.feestatus)
						&& "1".equals(CommonConfig.getConfig("fee_range"))))) {
				// The callback is registered before the query starts; mFeeQueryCallBack dismisses
				// the loading dialog shown here.
				UserCenter.gloablInstance().setIFeeQueryCallBack(mFeeQueryCallBack);
				UserCenter.gloablInstance().queryOrderStatus(getActivity(), true, "点歌");
				DialogFactory.createLoadingDlg(getActivity(), "", true).show();
			} else {
				sendDirect();
			}
			
		}

	}

	private UserCenter.IFeeQueryCallBack mFeeQueryCallBack = new UserCenter.IFeeQueryCallBack() {
		@Override
		public void feeQueryResult(int returnCode, boolean isVip, String errorMsg) {
			DialogFactory.dismiss();
			if (returnCode == 0 || StringUtil.isBlank(errorMsg)) {
				if (isVip) {
					sendDirect();
				}
			} else {
				ToastFactory.showWarnToast(errorMsg);
			}
		}
	};
	
	private void sendDirect() {
		// The loading dialog appears only when send() returns true, and cancelling it cancels the
		// controller's send.
		boolean send = diangeController.send();
		if(send){
			Dialog loadingDlg = DialogFactory.createLoadingDlg(getActivity(), "发送中");
			loadingDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					diangeController.cancel();
				}
			});
			loadingDlg.show();
		}
		// Receivers are added to recent contacts whatever send() returned.
		ContactComponet.getInstance().addToRecentContact(diangeController.getDiangeEntity().receivers);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, so backing out of the contact or login
        // screen changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        // 选择联系人返回
        case AppDefine.RequestCode.request_contact:
            @SuppressWarnings("unchecked")
            ArrayList<ContactEntity> cEntities = (ArrayList<ContactEntity>) data
                    .getSerializableExtra("AppDefine.Contact.ChosenContact");
            // The picker's list replaces the current receivers through the controller before the
            // views are refreshed.
            diangeController.setSendTo(cEntities);
            updateSelectedView();
            updateButtonEnable();
            break;
        // 登录返回
        case AppDefine.RequestCode.request_login:
			if(UserCenter.gloablInstance().isLogin()){
				sendSong();
			}
			break;
        }
    }
}
