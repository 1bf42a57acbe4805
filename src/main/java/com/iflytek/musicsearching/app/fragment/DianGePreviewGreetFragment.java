/*
 * Shows the greetings of the currently selected scene as a toggleable list, and keeps a shared
 * DiangeController and a linked preview fragment in step with the choice. The controller must be
 * supplied through setDiangeController before loadGreet runs, because both the item click handler
 * and the load callback dereference it. loadGreet reads the selected scene from the ScenesComponet
 * singleton, registers a completion listener and asks the component to request data for the
 * scene's progNo. On completion, the first greeting is preselected, and if the controller still
 * lacks song info, the scene's first song is taken or the activity is finished.
 */
package com.iflytek.musicsearching.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.adapter.DiangeGreetsAdapter;
import com.iflytek.musicsearching.app.pages.DiangePreViewSelectGreetingPage;
import com.iflytek.musicsearching.componet.DiangeController;
import com.iflytek.musicsearching.componet.ScenesComponet;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

/***
 * 欢迎语预览界面
 * */
public class DianGePreviewGreetFragment extends Fragment {

	private DiangeController mDiangeController;
	@ViewInject(R.id.fragment_greets_listview)
	private PullToRefreshListView mGreetsListView;
	private DiangeGreetsAdapter mDiangeGreetsAdapter;

	@ViewInject(R.id.loading)
	private View mLoadLayout;
	@ViewInject(R.id.loading_state_layout)
	private View mLoadingView;
	@ViewInject(R.id.warning_state_layout)
	private View mLoadNoneView;
	@ViewInject(R.id.warning_refresh_button)
	private Button mLoadButton;

	private DiangePreViewSelectGreetingPage.OnLoadSongInfoListener onLoadSongInfoListener;
	private ScenesComponet scenesComponet;
	private SceneEnity mCurrentSceneEnity;

	public DianGePreviewGreetFragment() {
	}

	public static DianGePreviewGreetFragment newInstance(Bundle args) {
		DianGePreviewGreetFragment fragment = new DianGePreviewGreetFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_diange_greet_detail_layout,
				container, false);
		// Injection must run before initComponet, because the @ViewInject fields such as the list
		// view stay null until then.
		ViewUtils.inject(this, view);
		
		initComponet();
		return view;
	}

	private void initComponet() {
		mDiangeGreetsAdapter = new DiangeGreetsAdapter(getActivity());
		mGreetsListView.setAdapter(mDiangeGreetsAdapter);
	}

	@OnClick(R.id.warning_refresh_button)
	private void onClick(View view) {
		loadGreet();
	}

	@OnItemClick(R.id.fragment_greets_listview)
	private void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SceneEnity.GreetingEntity entity = (SceneEnity.GreetingEntity) parent
				.getItemAtPosition(position);
		// The flag lives on the entity the adapter shows, so notifyDataSetChanged below is what
		// redraws its check state; other items' flags are not cleared here.
		entity.isSelected = !entity.isSelected;
		if (entity.isSelected) {
			EventLogUtil.onEvent("select_greeting", "greetingno",
					entity.greetingNo);
			// The value returned by selectGreeting, rather than the tapped entity itself, becomes
			// the controller's greeting.
			mDiangeController.setGreetingInfo(scenesComponet
					.selectGreeting(entity));
			mDiangeController.setSendSmsContent(scenesComponet
					.getSelectedIfExsit().senceProp.newsmstemplate,
					scenesComponet.getSelectedIfExsit().senceProp.newtimedsmstemplate);
		} else {
			mDiangeController.setGreetingInfo(null);
		}
		mDiangeGreetsAdapter.notifyDataSetChanged();
		// A selected item supplies its own icon. Deselecting falls back to the scene's play
		// picture, or to an empty string when no scene has been loaded yet (mCurrentSceneEnity
		// null gives "").
		updateNewDiangePreviewView(entity.isSelected ? entity.icon
				: mCurrentSceneEnity == null ? ""
						: mCurrentSceneEnity.senceProp.playpicture);
	}

	/** 加载欢迎语 */
	public void loadGreet() {

		scenesComponet = ScenesComponet.getInstance();
		// The scene is cached here and read later by requestGreets, the callback and the click
		// handler; with no selected scene, nothing is requested.
		mCurrentSceneEnity = scenesComponet.getSelectedIfExsit();
		if (mCurrentSceneEnity != null) {
			requestGreets(mCurrentSceneEnity.progNo);
		}
	}

	private void requestGreets(String progNo) {
		if (StringUtil.isBlank(progNo)) {
			return;
		}
		// The loading spinner appears only when no greetings are cached, so reloading over an
		// existing list leaves the list visible.
		if (mCurrentSceneEnity.greetings == null
				|| mCurrentSceneEnity.greetings.isEmpty()) {
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadLayout.setVisibility(View.VISIBLE);
			mLoadNoneView.setVisibility(View.GONE);
		}
		// A fresh anonymous listener is registered on every request.
		scenesComponet.setOnLoadSongListener(new ScenesComponet.OnLoadSongListener() {
			@Override
			public void OnLoadComplete(int error, String errorMsg) {
				if (error == 0) {
					if (mCurrentSceneEnity.greetings == null) {
					} else if (mCurrentSceneEnity.greetings.isEmpty()) {
						mLoadLayout.setVisibility(View.VISIBLE);
						mLoadingView.setVisibility(View.GONE);
						mLoadNoneView.setVisibility(View.VISIBLE);
					} else {
						// On success, the first greeting is marked selected, logged and pushed to
						// the controller and the preview, mirroring what a user tap does.
						mCurrentSceneEnity.greetings.get(0).isSelected = true;
						EventLogUtil.onEvent("select_greeting", "greetingno",
								mCurrentSceneEnity.greetings.get(0).greetingNo);
						mDiangeController
								.setGreetingInfo(mCurrentSceneEnity.greetings
										.get(0));
						mDiangeController
								.setSendSmsContent(
										scenesComponet.getSelectedIfExsit().senceProp.newsmstemplate,
										scenesComponet.getSelectedIfExsit().senceProp.newtimedsmstemplate);
						mDiangeGreetsAdapter.notifyDataSetChanged();
						updateNewDiangePreviewView(mCurrentSceneEnity.greetings
								.get(0).icon);
						mLoadLayout.setVisibility(View.GONE);
					}
				} else if (!StringUtil.isBlank(errorMsg)) {
					if (mCurrentSceneEnity.greetings == null
							|| mCurrentSceneEnity.greetings.isEmpty()) {
						mLoadLayout.setVisibility(View.VISIBLE);
						mLoadingView.setVisibility(View.GONE);
						mLoadNoneView.setVisibility(View.VISIBLE);
					}
				}

				// This runs whatever the load outcome. When the controller has no song yet, the
				// selected scene's first song is used and the page listener notified. With no
				// songs, the hosting activity is finished if still attached.
				if (mDiangeController.getDiangeEntity().resinfo.songinfo == null) {
					if (scenesComponet.getSelectedIfExsit().songs != null
							&& !scenesComponet.getSelectedIfExsit().songs
									.isEmpty()) {
						mDiangeController
								.setSongInfo(scenesComponet
										.getSelectedIfExsit().songs.get(0));
						if (onLoadSongInfoListener != null) {
							onLoadSongInfoListener.OnLoadComplete();
						}
					} else if (getActivity() != null) {
						getActivity().finish();
					}
				}
			}
		});
		// The progNo was already checked non-blank at the top of this method.
		scenesComponet.requestSongs(mCurrentSceneEnity.progNo);
	}

	public void setDiangeController(DiangeController controller) {
		this.mDiangeController = controller;
	}

	public void setOnLoadSongListener(DiangePreViewSelectGreetingPage.OnLoadSongInfoListener listener) {
		this.onLoadSongInfoListener = listener;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private NewDiangePreviewFragment previewFragment;

	public void setNewDiangePreviewFragment(NewDiangePreviewFragment fragment) {
		this.previewFragment = fragment;
	}

	/***
	 * 更新新点歌预览界面 切换播放状态 并且改变背景地址
	 * */
	private void updateNewDiangePreviewView(String playBkUrl) {
		// Nothing happens until setNewDiangePreviewFragment has supplied a preview fragment.
		if (previewFragment != null) {
			Logger.log().d("updateNewDiangePreviewView");
			previewFragment.playOrPauseMusic();
			previewFragment.updatePlayBk(playBkUrl);
		}
	}

}
