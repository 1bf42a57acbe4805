/*
 * Hosts the recording page of the personalised-song flow. It builds an AACRecorder whose listener
 * forwards each recording event to a record page and a record-manager page that share the recorder
 * and the DiangeController. The controller comes in through setDiangeController and must be set
 * before onActivityCreated, because both pages are given it there. A successful recording is
 * stored in the controller, and the label shows the recorded length. Pausing stops the recorder
 * and destroying the fragment exits it.
 */
package com.iflytek.musicsearching.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.pages.DiangePreViewRecordMgrPage;
import com.iflytek.musicsearching.app.pages.DiangePreViewRecordPage;
import com.iflytek.musicsearching.componet.AACRecorder;
import com.iflytek.musicsearching.componet.DiangeController;
import com.iflytek.musicsearching.componet.model.RecordEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 个性化点歌声音精灵录音页面
 */
public class NewPreviewRecordFragment extends Fragment {
	private DiangeController diangeController;
	private AACRecorder aacRecorder;
	private AACRecorder.AACRecorderListener aacRecorderListener;
	
	@ViewInject(R.id.preview_record_time_tv)
	private TextView preview_record_time_tv;
	
	private DiangePreViewRecordMgrPage recordMgrPage;
	private DiangePreViewRecordPage recordPage;
	
	
	public static NewPreviewRecordFragment newInstance(Bundle b) {
		NewPreviewRecordFragment fragment = new NewPreviewRecordFragment();
		fragment.setArguments(b);
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initComponent();
		initViews(this.getView());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_new_diange_preview_record, null);
		ViewUtils.inject(this, view);

		return view;
	}

	private void initViews(final View root) {
		// diangeController is still null here unless setDiangeController was called before the
		// activity was created.
		recordPage = new DiangePreViewRecordPage(diangeController,aacRecorder);
		recordPage.setContentView(this, root);
		// The manager page gets the record page and the same recorder, so both pages act on one
		// recording.
		recordMgrPage = new DiangePreViewRecordMgrPage(diangeController,recordPage,aacRecorder);
		recordMgrPage.setContentView(this, root);
		showRecord();
	}

	private void initComponent() {

		// The listener refers to recordPage and recordMgrPage, which initViews creates after this
		// method, so recorder events are expected only after initViews.
		aacRecorderListener = new AACRecorder.AACRecorderListener() {
			@Override
			public void onRecording(RecordEntity recordEntity) {
				recordPage.updateRecordingView(recordEntity);
			}

			@Override
			public void onRecordVolumn(RecordEntity recordEntity) {
				recordPage.updateRecordVolumnView(recordEntity);
			}

			@Override
			public void onRecordStarted(RecordEntity recordEntity) {
				recordPage.updateRecordStartView(recordEntity);
			}

			@Override
			public void onRecordOK(RecordEntity recordEntity) {
				recordPage.updateRecordOkView(recordEntity);
				// Only OK_SUCCESS stores the recording in the controller; any other OK type leaves
				// the controller's recording unchanged and shows the manager page's not-OK view.
				if (recordEntity.getOkType() == RecordEntity.OK_SUCCESS) {
					recordMgrPage.updateRecordOkView();
					diangeController.setRecordInfo(recordEntity);
				} else {
					recordMgrPage.updateRecordNoOkView();
				}
				// Set for both outcomes; e.g. a duration of 12 shows 12"录音.
				preview_record_time_tv.setText(recordEntity.getDuration()+"\"录音");
			}

			@Override
			public void onRecordCancel(RecordEntity recordEntity) {
				recordPage.updateRecordCancelView(recordEntity);
			}
		};

		// The listener is built first because the recorder takes it in its constructor.
		aacRecorder = new AACRecorder(getActivity(), aacRecorderListener);

	}
	
	
	private void showRecord(){
		recordMgrPage.show();
	}
	
	public void setDiangeController(DiangeController diangeController) {
		this.diangeController = diangeController;
	}
	
	public AACRecorder getAACRecorder(){
		return aacRecorder;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pausing the manager page and stopping the recorder means leaving the page does not keep
		// a recording running.
		recordMgrPage.pause();
		aacRecorder.stop();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// exit runs only on destroy, after the stop in onPause has already run.
		aacRecorder.exit();
	}



}
