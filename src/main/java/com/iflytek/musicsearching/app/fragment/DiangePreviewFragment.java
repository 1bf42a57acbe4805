/*
 * Drives a preview screen where a song is chosen and paired with either a recorded voice greeting
 * or a greeting from the selected scene, before the user moves on to a send step. Setup runs in
 * onActivityCreated. First initCompent takes the shared controller from the host activity, builds
 * the recorder and its listener, selects the stored scene and seeds its first song. Then initViews
 * builds the record, record-manager, player and greeting pages and a two-tab bar that swaps
 * between them. Every song change is written into the controller and then mirrored onto the labels
 * by updateViews. Playback runs through the global PlayerCenter, whose callbacks refresh the play
 * views; isShowConfirmDlg decides whether back press asks before leaving.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.DiangeActivity;
import com.iflytek.musicsearching.app.pages.DiangePreViewPlayerPage;
import com.iflytek.musicsearching.app.pages.DiangePreViewRecordMgrPage;
import com.iflytek.musicsearching.app.pages.DiangePreViewRecordPage;
import com.iflytek.musicsearching.app.pages.DiangePreViewSelectGreetingPage;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.EasyTabLayout;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.common.StartUpConfig;
import com.iflytek.musicsearching.componet.AACRecorder;
import com.iflytek.musicsearching.componet.DiangeController;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.ScenesComponet;
import com.iflytek.musicsearching.componet.model.DiangeEntity;
import com.iflytek.musicsearching.componet.model.RecordEntity;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.iflytek.musicsearching.componet.model.SongEntity;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.player.PlayingState;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Fragment whose onBackPress override takes part in back handling; newInstance keeps the caller's
 * Bundle as its arguments.
 */
public class DiangePreviewFragment extends BaseFragment {

    private Logger logger = Logger.log2File("DiangePreviewFragment");
    private ScenesComponet scenesComponet;
    private DiangeController diangeController;
    private DiangePreViewRecordPage recordPage;
    private DiangePreViewRecordMgrPage recordMgrPage;
    @ViewInject(R.id.playorpause_btn)
    private ImageView play_pause_btn;
    @ViewInject(R.id.play_waiting_view)
    private ImageView play_waiting_view;
    @ViewInject(R.id.preview_guild_01)
    private ImageView preview_guild_01;
    @ViewInject(R.id.preview_play_imv)
    private ImageView preview_play_imv;
    @ViewInject(R.id.preview_record_mgr_play)
    private ImageView preview_record_mgr_play;
    @ViewInject(R.id.preview_exit_btn)
    private Button preview_exit_btn;
    @ViewInject(R.id.preview_nextstep_btn)
    private Button preview_nextstep_btn;
    @ViewInject(R.id.preview_select_song_imv)
    private TextView preview_select_song_btn;
    @ViewInject(R.id.preview_songinfo_song_tv)
    private TextView preview_songinfo_song_tv;
    @ViewInject(R.id.preview_songinfo_singer_tv)
    private TextView preview_songinfo_singer_tv;
    @ViewInject(R.id.preview_wish_select_song_imv)
    private TextView preview_wish_select_song_btn;
    @ViewInject(R.id.preview_wish_songinfo_song_tv)
    private TextView preview_wish_songinfo_song_tv;
    @ViewInject(R.id.preview_wish_songinfo_singer_tv)
    private TextView preview_wish_songinfo_singer_tv;
    @ViewInject(R.id.preview_record_time_tv)
    private TextView preview_record_time_tv;
    private DiangePreViewSelectGreetingPage selectGreetingPage;
    private DiangePreViewPlayerPage playSongPage;
    @ViewInject(R.id.preview_diange_tabs)
    private EasyTabLayout preview_diange_tabs;

    /**
     * One recorder shared by the record page, the record-manager page and this fragment; its
     * recorded entity is what tab 0 writes into the controller and what the record-play button
     * plays.
     */
    private AACRecorder aacRecorder;
    /**
     * State chosen by updatePlayViews for display. playOrPauseMusic resumes playback only when
     * this is PLAYING or WAITING; it stays null until the first play-state callback.
     */
    private PlayingState playingState;
    /**
     * Playables seen at the last play-state callback, compared in playOrPauseMusic with the
     * current ones to tell whether the song changed.
     */
    private PlayerCenter.IPlayable[] LastPlayables;
    /**
     * When true, back press shows a give-up dialog instead of leaving; it starts false so an
     * untouched preview exits at once.
     */
    private boolean isShowConfirmDlg = false;

    /**
     * 第一次进入点歌输出提示页面
     */
    private ViewStub preview_tip;

    public static DiangePreviewFragment newInstance(Bundle args) {
        DiangePreviewFragment fragment = new DiangePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                R.layout.fragment_diange_preview, container, false);
        // Fills the @ViewInject fields from the inflated view and binds the @OnClick method; every
        // injected view field is null before this call.
        ViewUtils.inject(DiangePreviewFragment.this, contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initCompent must run before initViews, because the pages built there take the
        // controller, recorder and scene component that initCompent sets.
        initCompent();
        initViews(getView());
    }

    private AACRecorder.AACRecorderListener aacRecorderListener;

    private void initCompent() {
        // The controller comes only from a DiangeActivity host; with any other host the field
        // stays null.
        if (getActivity() instanceof DiangeActivity) {
            diangeController = ((DiangeActivity) getActivity())
                    .getDiangeController();
            if (null == diangeController) {
                logger.e("diangeController null");
            }
        }
        // Recorder events are forwarded to recordPage and recordMgrPage, which are created later
        // in initViews, so these callbacks rely on recording starting only after view setup.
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
                // Only a successful recording becomes the controller's record info; any other ok
                // type leaves the controller untouched and switches the manager page to its
                // no-record view.
                if (recordEntity.getOkType() == RecordEntity.OK_SUCCESS) {
                    recordMgrPage.updateRecordOkView();
                    diangeController.setRecordInfo(recordEntity);
                } else {
                    recordMgrPage.updateRecordNoOkView();
                }
                // The label is the duration number followed by a quote mark and a fixed suffix, so
                // a duration of 12 shows as 12" and that suffix.
                preview_record_time_tv.setText(recordEntity.getDuration() + "\"录音");
            }

            @Override
            public void onRecordCancel(RecordEntity recordEntity) {
                recordPage.updateRecordCancelView(recordEntity);
            }
        };

        aacRecorder = new AACRecorder(null, aacRecorderListener);

        scenesComponet = ScenesComponet.getInstance();
        // Selects the scene by the number stored in the controller's entity, so the preview opens
        // on the scene chosen earlier.
        scenesComponet.intiSelectSceneByNo(diangeController.getDiangeEntity().sceneEntityNoSelected);
        // Seeds the scene's first song, if it has any, as the default. The views are already
        // injected here, but playSongPage is still null, which updateViews tolerates.
        if (null != scenesComponet.getSelectedIfExsit().songs && scenesComponet.getSelectedIfExsit().songs.size() >= 1){
            diangeController.setSongInfo(scenesComponet.getSelectedIfExsit().songs.get(0));
            updateViews();
        }
        // Registered here and removed in onDestroy; scene reloads after setup arrive through
        // mIEntitiesLoadListener.
        scenesComponet.addEntitiesLoadListener(this.mIEntitiesLoadListener);
    }

    /**
     * Runs when scene entities finish loading. errcode and errmsg are not inspected, so every load
     * takes the same path, and nothing happens until initViews has created selectGreetingPage.
     */
    private IEntitiesManager.IEntitiesLoadListener mIEntitiesLoadListener = new IEntitiesManager.IEntitiesLoadListener() {

        @Override
        public void onLoad(int errcode, String errmsg) {
            if (null != selectGreetingPage) {
                selectGreetingPage.updateScenes();
                // Re-applies the stored scene number to the freshly loaded scenes before the
                // selected scene's songs are read.
                scenesComponet.selectSceneByProgNo(diangeController.getDiangeEntity().sceneEntityNoSelected);
                // Like initCompent, this checks songs for null. The scene's first song
                // is applied only when no song has been chosen yet, so a song the user picked
                // survives a reload.
                if (null != scenesComponet.getSelectedIfExsit().songs && scenesComponet.getSelectedIfExsit().songs.size() >= 1){
                    if (diangeController.getDiangeEntity().resinfo.songinfo == null ){
                        diangeController.setSongInfo(scenesComponet.getSelectedIfExsit().songs.get(0));
                        updateViews();
                    }
                    // Runs whenever the scene has songs, even when an existing song was kept.
                    selectGreetingPage.loadSelected();
                }
            }
        }
    };

    /**
     * Passed to PlayerCenter together with the song playables; each state change recomputes the
     * play state that is shown.
     */
    private PlayerCenter.IPlayStateCallBack playerCallBack
            = new PlayerCenter.IPlayStateCallBack() {
        @Override
        public void onPlayStateChange() {
            updatePlayViews();
        }

    };
    /**
     * Callback for playing the recorded greeting; each change refreshes the manager page from the
     * recorder's current entity.
     */
    private PlayerCenter.IPlayStateCallBack recordPlayerCallBack
            = new PlayerCenter.IPlayStateCallBack() {
        @Override
        public void onPlayStateChange() {
            recordMgrPage.updateRecordPlayView(aacRecorder.getRecordedEntity());
        }
    };

    private void initViews(View contentRootView) {
        recordPage = new DiangePreViewRecordPage(diangeController,
                aacRecorder);
        recordPage.setContentView(DiangePreviewFragment.this,
                contentRootView);
        // The manager page receives the record page and the same recorder, so both act on one
        // recording.
        recordMgrPage = new DiangePreViewRecordMgrPage(diangeController,
                recordPage, aacRecorder);
        recordMgrPage.setContentView(DiangePreviewFragment.this,
                contentRootView);

        // Built only here, so updateViews calls made before this point skip the loading view.
        playSongPage = new DiangePreViewPlayerPage(contentRootView);
        selectGreetingPage = new DiangePreViewSelectGreetingPage(diangeController, scenesComponet);
        selectGreetingPage.setOnLoadSongInfoListener(mOnLoadSongInfoListener);
        preview_diange_tabs.setDivideViewColorAndPadding(R.drawable.preview_tab_divide, 13, 1);
        preview_diange_tabs.addTabBar("录祝福", getActivity().getResources().getColor(R.color.home_tab_text_selector), R.drawable.preview_tab_record_selector, R.drawable.preview_tab_selector);
        preview_diange_tabs.addTabBar("选祝福", getActivity().getResources().getColor(R.color.home_tab_text_selector), R.drawable.preview_tab_wish_selector, R.drawable.preview_tab_selector);
        // Tabs are added in order, so position 0 is the record tab and 1 the greeting tab handled
        // in the switch below.
        preview_diange_tabs.commitAddViews();
        preview_diange_tabs.setOnEaSyTabChangeListener(new EasyTabLayout.OnEasyTabChangeListener() {
            @Override
            public void onSelectedTab(int position) {
                switch (position) {
                    // Record tab: the recorder's latest entity becomes the controller's record,
                    // and isShowConfirmDlg is set so that leaving now asks first.
                    case 0:
                        showRecord();
                        diangeController.setRecordInfo(aacRecorder.getRecordedEntity());
                        EventLogUtil.onEvent(
                                "swtichpage_preview", "page", "录祝福");
                        // Called after the controller changes, so playback restarts only if music
                        // was playing and the playables differ from the last seen ones.
                        playOrPauseMusic();
                        updateViews();
                        isShowConfirmDlg = true;
                        break;
                    // Greeting tab: copies the selected scene greeting and its two SMS templates
                    // into the controller; unlike tab 0 it leaves isShowConfirmDlg alone.
                    case 1:
                        showGreeting();
                        diangeController.setGreetingInfo(scenesComponet.getSelectedGreeting());
                        diangeController.setSendSmsContent(scenesComponet.getSelectedIfExsit().senceProp.newsmstemplate,
                                scenesComponet.getSelectedIfExsit().senceProp.newtimedsmstemplate);
                        EventLogUtil.onEvent(
                                "swtichpage_preview", "page", "送祝福");
                        playOrPauseMusic();
                        updateViews();
                        break;
                    default:
                        break;
                }
            }
        });
        // Opens on the greeting tab; the greeting page is shown and the labels are refreshed here
        // directly as well.
        preview_diange_tabs.setCurSelectedItem(1);
        showGreeting();
        updateViews();

        // On the first start, the tip stub is shown over the page and the next-step button stays
        // hidden until the tip is tapped.
        if (StartUpConfig.isFristStartUpDianGe()) {
            preview_tip  = (ViewStub) contentRootView.findViewById(R.id.preview_tip_stub);
            preview_tip.setVisibility(View.VISIBLE);
            preview_nextstep_btn.setVisibility(View.GONE);
            // The stub's layout joins the view tree only once setVisibility inflates it, so this
            // lookup must follow that call.
            View preview_tip_layout = contentRootView.findViewById(R.id.preview_tip);
            preview_tip_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preview_tip.setVisibility(View.GONE);
                    preview_nextstep_btn.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The greeting page calls this once it has loaded song info, so the labels follow the new
     * song.
     */
    private DiangePreViewSelectGreetingPage.OnLoadSongInfoListener mOnLoadSongInfoListener = new DiangePreViewSelectGreetingPage.OnLoadSongInfoListener() {
        @Override
        public void OnLoadComplete() {
            updateViews();
        }
    };

    /**
     * Exactly one of the two pages is visible at a time; showGreeting and showRecord each set both
     * pages.
     */
    private void showGreeting() {
        recordMgrPage.hide();//隐藏录祝福页面
        selectGreetingPage.show();
    }

    private void showRecord() {
        recordMgrPage.show();//显示录祝福页面
        selectGreetingPage.hide();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses playback of the recording and stops the recorder, so neither
        // keeps running while paused.
        recordMgrPage.pause();//暂停录音播放
        aacRecorder.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scene component comes from getInstance and would otherwise keep the anonymous
        // listener, and with it this fragment.
        scenesComponet.removeEntitiesLoadListener(mIEntitiesLoadListener);
    }

    @Override
    public boolean onBackPress() {

        // Returns true when the press is consumed. The record page gets the first chance; after
        // that, if the user has acted, only confirming the give-up dialog exits the recorder and
        // finishes the activity. Otherwise the recorder is exited and false lets default back
        // handling run.
        if (recordPage.backPressed()) {
            return true;
        }
        if (isShowConfirmDlg){
            DialogFactory.create(DialogFactory.DialogType.GIVE_UP, getActivity(), null, new DialogFactory.DialogListener() {
                @Override
                public void onClickResult() {
                    aacRecorder.exit();
                    getActivity().finish();
                }
            }).show();
        }else{
            aacRecorder.exit();
            return false;
        }
        return true;
    }


    @OnClick({R.id.preview_select_song_imv, R.id.preview_exit_btn,
            R.id.preview_nextstep_btn, R.id.preview_record_mgr_play, R.id.preview_wish_select_song_imv,
            R.id.playorpause_btn, R.id.play_waiting_view
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.preview_exit_btn: {
                // Goes through the activity's back handling, so the exit button follows the same
                // confirm rules as the back key.
                getActivity().onBackPressed();
            }
            break;
            case R.id.preview_nextstep_btn:
                EventLogUtil.onEvent(
                        "click_preview_next");
                ((DiangeActivity)getActivity()).switchSend();
                isShowConfirmDlg = true;
                break;
            // The song-change buttons on both tabs open the same search.
            case R.id.preview_wish_select_song_imv:
            case R.id.preview_select_song_imv: {
                onChangeSongClick();
                isShowConfirmDlg = true;
            }
            break;
            case R.id.preview_record_mgr_play:
                playRecord();
                break;
            case R.id.playorpause_btn:
            case R.id.play_waiting_view:
            {
                isShowConfirmDlg = true;
                switchPlayerState();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 预选页面换歌
     */
    private void onChangeSongClick() {
        // The search is seeded from the currently selected scene and its song program number.
        SceneEnity sceneEntity = scenesComponet.getSelectedIfExsit();
        EventLogUtil.onEvent(
                "click_switchsong", "sceneid", sceneEntity.progNo);
        String title = sceneEntity.title;
        // A scene whose title matches the no-scene placeholder, ignoring case, gets a fixed
        // fallback title for the search screen.
        if (StringUtil.equalsIgnoreCase(SceneEnity.NoneScene.title, title)) {
            title = "热门";
        }
        ActivityJumper.startSearch(DiangePreviewFragment.this, sceneEntity.senceProp.songprogno, title,
                "com.iflytek.item.action.preview.SearchActivity");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the current song stays.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A song picked in the search replaces the controller's song, and the labels are
                // refreshed.
                case AppDefine.RequestCode.request_select: {
                    SongEntity songEntity = (SongEntity) data
                            .getSerializableExtra("AppDefine.IntentExtra.SELECT_SONG_ENTITY_INTO");
                    diangeController.setSongInfo(songEntity);
                    updateViews();
                }
                break;
                default:
                    break;
            }
        }
    }

    private void playRecord() {
        // Toggles the recorded greeting: if it is playing, the global player is stopped; otherwise
        // playOrPause starts it with recordPlayerCallBack.
        if (aacRecorder.getRecordedEntity().getPlayState().getPlayStatus() == PlayingState.PLAYING) {
            PlayerCenter.gloablInstance().stop();
        } else {
            PlayerCenter.gloablInstance()
                    .playOrPause(recordPlayerCallBack, aacRecorder.getRecordedEntity());
        }
    }


    private void updateViews() {
        DiangeEntity diangeEntity = diangeController.getDiangeEntity();
        // With a song, the labels on both tabs show its name and "- " plus the singer, so singer X
        // reads "- X". Without one, the labels and play controls are hidden and the player page
        // shows its loading view.
        if (diangeEntity.resinfo.songinfo != null){
            preview_songinfo_song_tv.setVisibility(View.VISIBLE);
            preview_songinfo_singer_tv.setVisibility(View.VISIBLE);
            preview_wish_songinfo_song_tv.setVisibility(View.VISIBLE);
            preview_wish_songinfo_singer_tv.setVisibility(View.VISIBLE);
            play_pause_btn.setVisibility(View.VISIBLE);
            play_waiting_view.setVisibility(View.VISIBLE);
            if (playSongPage != null){
                playSongPage.clearLoadingSongView();
            }
            preview_songinfo_song_tv.setText(diangeEntity.resinfo.songinfo.songName);
            preview_songinfo_singer_tv.setText("- " + diangeEntity.resinfo.songinfo.singer);
            preview_wish_songinfo_song_tv.setText(diangeEntity.resinfo.songinfo.songName);
            preview_wish_songinfo_singer_tv.setText("- " + diangeEntity.resinfo.songinfo.singer);
        } else {
            preview_songinfo_song_tv.setVisibility(View.GONE);
            preview_songinfo_singer_tv.setVisibility(View.GONE);
            preview_wish_songinfo_song_tv.setVisibility(View.GONE);
            preview_wish_songinfo_singer_tv.setVisibility(View.GONE);
            play_pause_btn.setVisibility(View.GONE);
            play_waiting_view.setVisibility(View.GONE);
            if (playSongPage != null){
                playSongPage.loadingSongView();
            }
        }
    }

    private void updatePlayViews() {
        // Picks the state to display: the first playable that is PLAYING or WAITING, else the
        // first playable's state. For example, if the second of two playables is WAITING, its
        // state wins over the first's. With an empty array, LastPlayables is still replaced but
        // neither playingState nor the page changes.
        PlayerCenter.IPlayable[] diangePlayables = diangeController.getDiangePlayables();
        LastPlayables = diangePlayables;

        if (diangePlayables.length != 0){
            playingState = LastPlayables[0].getPlayState();

            for (PlayerCenter.IPlayable playable : diangePlayables) {
                PlayingState playState = playable.getPlayState();
                if (playState.getPlayStatus() == PlayingState.PLAYING
                        || playState.getPlayStatus() == PlayingState.WAITING) {
                    playingState = playState;
                    break;
                }
            }

            playSongPage.UpdateView(playingState);
        }
    }

    /**
     * Lets the host set or clear the give-up confirmation that onBackPress checks.
     */
    public void setShowConfirmDlg(boolean showConfirmDlg) {
        isShowConfirmDlg = showConfirmDlg;
    }

    private void switchPlayerState() {
        // Logs the play event first, then toggles play or pause on all of the controller's
        // playables, with playerCallBack receiving state changes.
        playlog();
        PlayerCenter.gloablInstance().playOrPause(playerCallBack, diangeController.getDiangePlayables());
    }

    /**
     * 判断播放状态切换是预览页的歌曲是否切换，没切换就接着播
     * 否则从头播
     */
    public void playOrPauseMusic(){
        // When both the last and current sets hold one playable, equal states count as the same
        // song and the method returns, so playback simply continues. Otherwise the new playables
        // go to playOrPause only when the last shown state was WAITING or PLAYING.
        PlayerCenter.IPlayable[] diangePlayables = diangeController.getDiangePlayables();
        if (LastPlayables != null && LastPlayables.length == 1 && diangePlayables.length == 1){
            PlayingState lastState = LastPlayables[0].getPlayState();
            PlayingState currState = diangePlayables[0].getPlayState();
            //两首歌是同一首的时候走这里
            if (lastState.equals(currState)){
                return;
            }
        }
        if(playingState != null && (
                playingState.getPlayStatus() == PlayingState.WAITING ||
                    playingState.getPlayStatus() == PlayingState.PLAYING
                )){
            playlog();
            PlayerCenter.gloablInstance().playOrPause(playerCallBack, diangePlayables);
        }
    }

    private void playlog(){
        DiangeEntity diangeEntity = diangeController
                .getDiangeEntity();
        // A missing song or greeting is logged as empty strings rather than skipped, so each event
        // carries all three keys.
        String songno = "";
        if(diangeEntity.resinfo.songinfo != null)songno = diangeEntity.resinfo.songinfo.songNo;
        String greetingno = "",greetingtype = "";
        if(diangeEntity.resinfo.greetinginfo != null) {
            greetingtype = diangeEntity.resinfo.greetinginfo.greetingType;
            greetingno = diangeEntity.resinfo.greetinginfo.greetingNo;
        }
        EventLogUtil.onEvent(
                "play_preview2",
                "songid",songno,"greetingno",greetingno,"greetingtype",greetingtype);
    }

}
