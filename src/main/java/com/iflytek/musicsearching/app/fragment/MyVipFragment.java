/*
 * Shows the user's VIP page: it starts in a loading state, posts one order-notice request once the
 * activity exists, and on success shows the returned picture and a numbered tip list. On failure
 * or a network error it shows a warning layout whose refresh button sends the request again. The
 * mOrderNoticeRequest field is non-null only while a request is in flight, so it stops duplicate
 * sends and lets onDestroy cancel a pending one. The order button's text and enabled state follow
 * the user's stored order status. They are refreshed again through a fee-query callback after the
 * order dialog.
 */
package com.iflytek.musicsearching.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.QueryOrderNoticeRequest;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVipFragment extends BaseFragment{
	@ViewInject(R.id.go_back)
	private ImageView go_back;
	@ViewInject(R.id.title_content)
	private TextView title_content;
	
	@ViewInject(R.id.vip_layout)
	private View vip_layout;
	@ViewInject(R.id.loading)
	private View loading;
	@ViewInject(R.id.loading_state_layout)
	private View loading_state_layout;
	@ViewInject(R.id.warning_state_layout)
	private View warning_state_layout;
	@ViewInject(R.id.warning_refresh_button)
	private Button warning_refresh_button;
	@ViewInject(R.id.vip_bg_view)
	private ImageView vip_bg_view;
	@ViewInject(R.id.vip_tip_list)
	private ListView vip_tip_list;
	@ViewInject(R.id.order_at_once)
	private Button order_at_once;
	/**
	 * Set when a request is posted and cleared in each of the three callbacks; a non-null value
	 * means a request is still pending.
	 */
	private QueryOrderNoticeRequest mOrderNoticeRequest;
	
	public static Fragment newInstance() {
		return new MyVipFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_my_vip, container,
				false);
		// Injection must run before initView, which writes to the injected title and layout
		// fields.
		ViewUtils.inject(this, rootView);
		initView();
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Nothing is shown but the loading layout until one of the request callbacks switches the
		// view.
		queryOrderNotice(); 
		
	}

	private void initView(){
		title_content.setText("我的VIP");
		showLoading();
	}
	
	/**
	 * Called only from the success callback; a blank notice leaves the tip list without an
	 * adapter, while the picture and button are still updated.
	 */
	private void updateView(String picurl , String notice){
			showVipLayout();
			updateButtonEnable();
			ImageLoader.getInstance().displayImage(picurl, vip_bg_view, DisplayImageOptions.createSimple());
			
			if(!StringUtil.isBlank(notice)){
				List<Map<String, String>> dateList = new ArrayList<Map<String, String>>();
				// The pipe must be escaped because split takes a regular expression, in which a
				// bare pipe means alternation.
				String [] notices = notice.split("\\|");;
				String [] nums = new String[notices.length];
				for (int i = 0; i < nums.length; i++) {
					// Rows are numbered from 1, e.g. notice "ab1|cd2" gives rows ("1、", "1") and
					// ("2、", "2").
					nums[i] = (i+1)+"、";
					Map<String, String> map = new HashMap<String, String>();
					map.put("num", nums[i]);
					// Drops the first two characters of each segment, so every segment needs at
					// least two characters.
					map.put("notice", notices[i].substring(2));
					dateList.add(map);
				}
				
				SimpleAdapter adapter = new  SimpleAdapter(getActivity(),dateList,R.layout.view_vip_tip_item,new  String[]{"num","notice"},new int[]{R.id.vip_tip_num,R.id.vip_tip_content});
				vip_tip_list.setAdapter(adapter);
			}
	}
	
	private void updateButtonEnable() {
		// A blank status or "0" counts as not ordered and enables the button; any other value
		// shows the subscribed text and disables it.
		String orderStatus = UserCenter.gloablInstance().getUserInfo().orderStatus;
		if (StringUtil.isBlank(orderStatus)
				|| StringUtil.equals("0", orderStatus)) {
			order_at_once.setText(getString(R.string.order_vip_at_once));
			order_at_once.setEnabled(true);
		} else {
			order_at_once.setText(getString(R.string.mine_info_vip_with));
			order_at_once.setEnabled(false);
		}
	}
	
	private void queryOrderNotice(){
		// While a request is pending, further calls (such as repeated refresh taps) do nothing.
		if (mOrderNoticeRequest == null) {
			mOrderNoticeRequest = new QueryOrderNoticeRequest(new DefaultResponseDelivery<ResponseEntity<QueryOrderNoticeRequest.Result>>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<QueryOrderNoticeRequest.Result>>() {
				@Override
				public void onResponseSuccess(ResponseEntity<QueryOrderNoticeRequest.Result> result) {
					// Cleared before updating the view so that a later refresh can post a new
					// request.
					MyVipFragment.this.mOrderNoticeRequest = null;
					updateView(result.Result.picurl,result.Result.notice);
				}
				@Override
				public void onResponseFailed(ResponseEntity<QueryOrderNoticeRequest.Result> result) {
					MyVipFragment.this.mOrderNoticeRequest = null;
					showWarning();
					// Uses the server's description for the toast when it has one, else the
					// generic server-error text.
					if (StringUtil.isNotBlank(result.Base.description)) {
						ToastFactory.showWarnToast(result.Base.description);
					} else {
						ToastFactory.showWarnToast(BaseApplication
								.globalContext().getString(
										R.string.server_error));
					}
				}
			}), new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					MyVipFragment.this.mOrderNoticeRequest = null;
					showWarning();
					ToastFactory.showWarnToast(BaseApplication
							.globalContext().getString(
									R.string.connect_error));
				}
			});
			
			mOrderNoticeRequest.postRequest();
		}
	}
	
	@OnClick(R.id.go_back)
	private void OnClickBack(View view){
		getActivity().onBackPressed();
	}
	
	@OnClick(R.id.order_at_once)
	private void onClickOrder(View view){				
		EventLogUtil.onEvent("click_order_apply", "phone", UserCenter.gloablInstance().getUserInfo().telNo);
		// The callback is registered before the dialog opens so that the fee-query result reaches
		// this fragment and refreshes the button.
		UserCenter.gloablInstance().setIFeeQueryCallBack(mFeeQueryCallBack);
		UserCenter.gloablInstance().showOrderDialog("我的VIP");
	}
	
	@OnClick(R.id.warning_refresh_button)
	private void onClickrefresh(View view){
		queryOrderNotice();
	}
	
	
	private void showVipLayout(){
		vip_layout.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}
	
	private void showLoading(){
		vip_layout.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
		loading_state_layout.setVisibility(View.VISIBLE);
		warning_state_layout.setVisibility(View.GONE);
	}
	
	private void showWarning(){
		vip_layout.setVisibility(View.GONE);
		// The warning state keeps the loading container visible and swaps only its inner layout,
		// from the spinner to the warning with its refresh button.
		loading.setVisibility(View.VISIBLE);
		loading_state_layout.setVisibility(View.GONE);
		warning_state_layout.setVisibility(View.VISIBLE);
	}
	private UserCenter.IFeeQueryCallBack mFeeQueryCallBack =new UserCenter.IFeeQueryCallBack() {
		
		@Override
		public void feeQueryResult(int returnCode, boolean isOrdered, String description) {
			// A toast and early return happen only for a non-zero code with a description; a
			// non-zero code with a blank description still refreshes the button.
			if (returnCode != 0 && StringUtil.isNotBlank(description)) {
				ToastFactory.showWarnToast(description);
				return;
			}
			updateButtonEnable();
		}
	};
	

	@Override
	public void onDestroy() {
		// Only a pending request is cancelled, since the callbacks reset the field to null once a
		// request finishes.
		if (mOrderNoticeRequest != null) {
			mOrderNoticeRequest.cancelRequest();
		}
		super.onDestroy();
	}
}
