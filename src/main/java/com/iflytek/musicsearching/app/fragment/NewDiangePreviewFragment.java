/*
 * Shows the preview of a personalised song for the host DiangeActivity, reading the shared
 * DiangeController from that activity. Once the activity exists, initComponent selects the scene
 * stored in the controller's entity and, if no song is chosen yet, picks the scene's first song.
 * initViews then builds a greeting-selection page and a player page on the root view. The song
 * labels and play controls switch between a filled and a loading state depending on whether a song
 * is set. Play/pause goes through PlayerCenter with the controller's playables, and each state
 * change redraws the player page with the highest-priority state. Scene-load events, a song picked
 * in the search screen and the greeting page's load callback all re-run updateViews.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.DiangeActivity;
import com.iflytek.musicsearching.app.pages.DiangePreViewPlayerPage;
import com.iflytek.musicsearching.app.pages.DiangePreViewSelectGreetingPage;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.componet.DiangeController;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.ScenesComponet;
import com.iflytek.musicsearching.componet.model.DiangeEntity;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个性化点歌彩铃预览页
 */
public class NewDiangePreviewFragment extends BaseFragment {
	/**
	 * The logger's tag is the class's simple name; the log2File factory is used.
	 */
	private Logger logger = Logger.log2File(NewDiangePreviewFragment.class.getSimpleName());
	private DiangeController diangeController;
	private ScenesComponet scenesComponet;
	
	@ViewInject(R.id.new_preview_play_imv)
	private ImageView new_preview_play_imv;
	@ViewInject(R.id.new_preview_songinfo_song_tv)
	private TextView new_preview_songinfo_song_tv;
	@ViewInject(R.id.new_preview_songinfo_singer_tv)
	private TextView new_preview_songinfo_singer_tv;
	
	@ViewInject(R.id.playorpause_btn)
	private ImageView play_pause_btn;
	@ViewInject(R.id.play_waiting_view)
	private ImageView play_waiting_view;
	@ViewInject(R.id.new_preview_nextstep_tv)
	private TextView new_preview_nextstep_tv;
	
	private DiangePreViewSelectGreetingPage selectGreetingPage;
	private DiangePreViewPlayerPage playSongPage;
	
	/**
	 * While true, back presses are consumed and a give-up dialog is shown instead.
	 */
	private boolean isShowConfirmDlg = true;
	
	public static NewDiangePreviewFragment newInstance(Bundle b){
		NewDiangePreviewFragment fragment = new NewDiangePreviewFragment();
		fragment.setArguments(b);
		return fragment;
	}
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initComponent must run first because initViews passes the controller and scenes
        // component into the greeting page.
        initComponent();
        initViews(this.getView());
    }
	private void initComponent(){
		if(this.getActivity() instanceof DiangeActivity){
			diangeController =((DiangeActivity) this.getActivity()).getDiangeController();
			if(diangeController == null)
				logger.e("diangeController null");
		}		
		scenesComponet = ScenesComponet.getInstance();
		// Selects the scene whose number is stored in the controller's entity; getSelectedIfExsit
		// then returns that scene for the checks below.
		scenesComponet.intiSelectSceneByNo(diangeController.getDiangeEntity().sceneEntityNoSelected);
		if((scenesComponet.getSelectedIfExsit().songs != null)
				&&( scenesComponet.getSelectedIfExsit().songs.size() >= 1)
				&&(diangeController.getDiangeEntity().resinfo.songinfo == null)	)	
		{
			diangeController.setSongInfo(scenesComponet.getSelectedIfExsit().songs.get(0));
			// This runs before initViews creates playSongPage, which is why updateViews checks it
			// for null.
			updateViews();
		}
		// Added here and removed in onDestroy, so scene loads after this point re-run the
		// selection below.
		scenesComponet.addEntitiesLoadListener(mIEntitiesLoadListener);
	}
	
	private void initViews(final View root){
	
		selectGreetingPage = new DiangePreViewSelectGreetingPage(diangeController,scenesComponet);
		selectGreetingPage.setContentView(this, root);
		selectGreetingPage.setOnLoadSongInfoListener(mOnLoadSongInfoListener);
		
		playSongPage = new DiangePreViewPlayerPage(root);
		
		updateViews();
	}
	
	private void updateViews(){
		DiangeEntity diangeEntity = diangeController.getDiangeEntity();
		// With a song set, its name and singer are shown with the play controls; without one,
		// those views are hidden and the player page shows its loading view.
		if(diangeEntity.resinfo.songinfo != null){			
			new_preview_songinfo_song_tv.setVisibility(View.VISIBLE);
			new_preview_songinfo_singer_tv.setVisibility(View.VISIBLE);
			play_pause_btn.setVisibility(View.VISIBLE);
			play_waiting_view.setVisibility(View.VISIBLE);
			if(playSongPage != null)
				playSongPage.clearLoadingSongView();
			new_preview_songinfo_song_tv.setText(diangeEntity.resinfo.songinfo.songName);
			new_preview_songinfo_singer_tv.setText(diangeEntity.resinfo.songinfo.singer);
		}else{
			new_preview_songinfo_song_tv.setVisibility(View.GONE);
			new_preview_songinfo_singer_tv.setVisibility(View.GONE);
			play_pause_btn.setVisibility(View.GONE);
			play_waiting_view.setVisibility(View.GONE);
			if(playSongPage != null)
				playSongPage.loadingSongView();
		}		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view gets no layout params from the container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_new_diange_preview, null);
        ViewUtils.inject(this, view);
       
        return view;
    }
	@OnClick({R.id.backbtn})
	private void onBackClick(View v){
		getActivity().onBackPressed();
		
	}
	@OnClick({R.id.new_preview_nextstep_tv})
	private void onNextStepClick(View v){
		EventLogUtil.onEvent("click_preview_next");
		((DiangeActivity)getActivity()).switchSend();
	}
	@OnClick({R.id.new_preview_songinfo_verticalbreak})
	private void onChangeSongClick(View v){
		SceneEnity scene =	scenesComponet.getSelectedIfExsit();
		EventLogUtil.onEvent("click_switchsong", "sceneid", scene.progNo);
		
		String title = scene.title;
		// The none-scene title is compared ignoring case and replaced by "热门" as the search
		// screen's title.
		if(StringUtil.equalsIgnoreCase(SceneEnity.NoneScene.title, title))
			title = "热门";
		// The search screen's result comes back through onActivityResult with request_select.
		ActivityJumper.startSearch(this, scene.senceProp.songprogno, title,
				"com.iflytek.item.action.preview.SearchActivity");
	}
	@OnClick({R.id.playorpause_btn,R.id.play_waiting_view})
	private void onPlayOrPauseBtnClick(View v){
		switchPlayerState();
	}
	private PlayerCenter.IPlayStateCallBack playerCallBack = new PlayerCenter.IPlayStateCallBack() {

		@Override
		public void onPlayStateChange() {
			updatePlayViews();
		}
	};
	
	private PlayingState playingState;
	private PlayerCenter.IPlayable[] LastPlayables;
	
	/**
	 * Picks the first PLAYING or WAITING state among the playables, else the first playable's
	 * state; e.g. [PAUSED, PLAYING] gives PLAYING. An empty array returns early and keeps the
	 * previous playingState.
	 */
	private void updatePlayViews(){
		// The array is saved so that playOrPauseMusic can compare it with the current playables.
		LastPlayables = diangeController.getDiangePlayables();
		if(LastPlayables.length == 0)
			return;
		playingState = LastPlayables[0].getPlayState();
		
		//取优先级最高的状态
		for(PlayerCenter.IPlayable playable : LastPlayables){
			PlayingState state = playable.getPlayState();
			if(state.getPlayStatus() == PlayingState.PLAYING ||
					state.getPlayStatus() == PlayingState.WAITING){
				playingState = state;
				break;
			}
		}
		playSongPage.UpdateView(playingState);
		 
		
	}
	
	private void switchPlayerState(){
		playlog();
		PlayerCenter playerCenter = PlayerCenter.gloablInstance();
		playerCenter.playOrPause(playerCallBack,diangeController.getDiangePlayables());
	}
	public void updatePlayBk(final String playBkUrl){
		ImageLoader.getInstance()
		.displayImage(playBkUrl,  new_preview_play_imv);
	}
	
	/**
	 * Toggles only when the last computed state is PLAYING or WAITING, so in effect it stops
	 * active playback; it does nothing before any play-state callback has set playingState.
	 */
	public void playOrPauseMusic() {
		PlayerCenter.IPlayable[] curPlayables = diangeController.getDiangePlayables();
		
		//单个可播放项且状态未变时不响应
		if(LastPlayables != null && LastPlayables.length == 1 && curPlayables.length == 1){
			PlayingState last = LastPlayables[0].getPlayState();   
			PlayingState curr = curPlayables[0].getPlayState();
			if(last.equals(curr))
				{
				return;
				}
		}
		
		if(playingState == null)
			return ;
		if(playingState.getPlayStatus() == PlayingState.WAITING || 
				playingState.getPlayStatus() == PlayingState.PLAYING){
			playlog();
			PlayerCenter.gloablInstance().playOrPause(playerCallBack, curPlayables);
		}	
		
	}
	/**
	 * Missing song or greeting info is logged as empty strings rather than skipped.
	 */
	private void playlog(){
		DiangeEntity diangeEntity = diangeController.getDiangeEntity();
		String songid = "";
		if(diangeEntity.resinfo.songinfo != null)
			songid = diangeEntity.resinfo.songinfo.songNo;
		String greetingno = "";
		String greetingtype = "";
		if(diangeEntity.resinfo.greetinginfo != null){
			greetingtype = diangeEntity.resinfo.greetinginfo.greetingType; 
			greetingno = diangeEntity.resinfo.greetinginfo.greetingNo;
		}
		
		EventLogUtil.onEvent("play_preview2",
				"songid", songid,
				"greetingno", greetingno,
				"greetingtype", greetingtype);
	}
	
	private DiangePreViewSelectGreetingPage.OnLoadSongInfoListener mOnLoadSongInfoListener =new  DiangePreViewSelectGreetingPage.OnLoadSongInfoListener() {
		
		@Override
		public void OnLoadComplete() {
			updateViews();
		}
	};
	 
	private IEntitiesManager.IEntitiesLoadListener mIEntitiesLoadListener = new IEntitiesManager.IEntitiesLoadListener() {
		
		@Override
		public void onLoad(int errorcode, String resultbody) {
			// Ignored until initViews has built the greeting page.
			if(selectGreetingPage != null){
				selectGreetingPage.updateScenes();
				// Re-selects the stored scene with the newly loaded entities, then applies the
				// same first-song default as initComponent.
				scenesComponet.selectSceneByProgNo(diangeController.getDiangeEntity().sceneEntityNoSelected);
				
				if(scenesComponet.getSelectedIfExsit().songs != null
						&& scenesComponet.getSelectedIfExsit().songs.size()>=1)	 {			
					if(diangeController.getDiangeEntity().resinfo.songinfo == null ){
						diangeController.setSongInfo(scenesComponet.getSelectedIfExsit().songs.get(0));
						updateViews();
					}
					// Reloads the greeting page's selection only when the scene has songs, whether
					// or not a song was just defaulted.
					selectGreetingPage.loadSelected();
				}
			}		
		}
	};
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed result is handled; a cancelled search leaves the current song
		// unchanged.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {				
			case AppDefine.RequestCode.request_select:
				SongEntity diangeSong = (SongEntity) data.getSerializableExtra("AppDefine.IntentExtra.SELECT_SONG_ENTITY_INTO");
				diangeController.setSongInfo(diangeSong);
				updateViews();
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}
	@Override
	public boolean onBackPress() {
			if (isShowConfirmDlg) {
				// Returning true consumes the back press; the activity finishes only when the
				// dialog's confirm is clicked.
				DialogFactory.create(DialogFactory.DialogType.GIVE_UP, getActivity(), null,
						new DialogFactory.DialogListener() {
	
							@Override
							public void onClickResult() {
								getActivity().finish();
							}
						}).show();
				return true;
			}
			return false;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		scenesComponet.removeEntitiesLoadListener(mIEntitiesLoadListener);
	}
	

}
