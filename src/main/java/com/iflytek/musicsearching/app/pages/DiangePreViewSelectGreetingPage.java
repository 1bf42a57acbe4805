/*
 * Manages the greeting-selection part of the preview page: a horizontal scene list and a ViewPager
 * of greeting fragments, both built from the same ScenesComponet and kept in step by index.
 * setContentView injects the views, creates both adapters, fills them through updateScenes and
 * restores the stored selection with loadSelected. Selecting a page, by swiping or by tapping a
 * topic (which calls setCurrentItem), updates the scene selection, play image, SMS templates and
 * record info held by DiangeController. The pager's last page is the record-greeting fragment, and
 * every earlier page is a scene greeting fragment. The constructor must run first, because
 * setContentView relies on the controller and scene component it stores.
 */
package com.iflytek.musicsearching.app.pages;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.adapter.GreetingsFragmentPagerStateAdapater;
import com.iflytek.musicsearching.app.adapter.PreviewScenesAdapter;
import com.iflytek.musicsearching.app.fragment.DianGePreviewGreetFragment;
import com.iflytek.musicsearching.app.fragment.NewDiangePreviewFragment;
import com.iflytek.musicsearching.app.fragment.NewPreviewRecordFragment;
import com.iflytek.musicsearching.app.widget.HorizontalListView;
import com.iflytek.musicsearching.componet.DiangeController;
import com.iflytek.musicsearching.componet.ScenesComponet;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.common.DelayHandle;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览页祝福选择页
 *
 */
public class DiangePreViewSelectGreetingPage {

    @ViewInject(R.id.new_preview_wish_greeting_pager)
    private ViewPager new_preview_wish_greeting_pager;
    @ViewInject(R.id.new_preview_topics_list)
    private HorizontalListView new_preview_topics_list;
    @ViewInject(R.id.new_preview_play_imv)
    private ImageView new_preview_play_imv;
    @ViewInject(R.id.new_preview_wish_layout)
    private View wish_layout;

    private DiangeController diangeController;
    private ScenesComponet scenesComponet;
    private GreetingsFragmentPagerStateAdapater greetingsFragmentAdapter;
    private PreviewScenesAdapter scenesAdapter;
    private SceneEnity mCurrentSceneEnity;
    private OnLoadSongInfoListener onLoadSongListener;
    private DisplayImageOptions defaultDisplayImageOptions;
    private NewDiangePreviewFragment previewFragment;

    /**
     * Order matters: views are injected before the adapters use them, and loadSelected runs after
     * updateScenes so that the adapters already hold entries.
     */
    public void setContentView(NewDiangePreviewFragment fragment, View mContentView) {
        previewFragment = fragment;
        ViewUtils.inject(this, mContentView);
        initDefalutImg();
        scenesAdapter = new PreviewScenesAdapter(fragment.getActivity(), scenesComponet, SceneEnity.NoneScene, SceneEnity.recordScene);
        new_preview_topics_list.setAdapter(scenesAdapter);
        greetingsFragmentAdapter = new GreetingsFragmentPagerStateAdapater(fragment.getChildFragmentManager(), diangeController,
                fragment, SceneEnity.NoneScene, SceneEnity.recordScene);
        new_preview_wish_greeting_pager.setAdapter(greetingsFragmentAdapter);
        new_preview_wish_greeting_pager.setOnPageChangeListener(getGreetingPageListener());
        updateScenes();
        loadSelected();
    }

    public DiangePreViewSelectGreetingPage(DiangeController diangeController, ScenesComponet scenesComponet) {
        this.diangeController = diangeController;
        this.scenesComponet = scenesComponet;
    }


    /**
     * Builds image options that show the no_play_bg drawable for an empty URI, on failure and
     * while loading, with memory and disk caching.
     */
    private void initDefalutImg() {
        int resId = R.drawable.no_play_bg;
        defaultDisplayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(resId)
                .showImageOnFail(resId).showImageOnLoading(resId).cacheInMemory(true).cacheOnDisk(true)
                .build();
    }

    private ViewPager.OnPageChangeListener getGreetingPageListener() {
        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The scene is selected first, so the getSelectedIfExsit calls further down return
                // this page's scene.
                scenesComponet.selectScene(greetingsFragmentAdapter.getItemEntity(position));

                // The last index is the record page, e.g. with getCount 5, positions 0 to 3 are
                // greeting fragments and 4 records.
                if (position < greetingsFragmentAdapter.getCount() - 1) {
                    DianGePreviewGreetFragment fragment = (DianGePreviewGreetFragment) greetingsFragmentAdapter.instantiateItem(new_preview_wish_greeting_pager, position);
                    fragment.setDiangeController(diangeController);
                    fragment.setOnLoadSongListener(onLoadSongListener);
                    //推荐场景用默认图，其他场景用场景的播放图
                    if (position == 0) {
                        new_preview_play_imv.setImageResource(R.drawable.new_preview_recommend_play);
                    } else {
                        // Scene pages other than the first load the scene's playpicture URL into
                        // the play image through ImageLoader.
                        updatePlayImage(greetingsFragmentAdapter.getItemEntity(position).senceProp.playpicture);
                    }
                    //选择其他场景时，录制信息置null
                    diangeController.setRecordInfo(null);
                    // loadGreet runs only after the controller and listener are handed to the
                    // fragment.
                    fragment.loadGreet();
                    // 切换选中的场景时重新设置短信模板
                    diangeController.setSendSmsContent(scenesComponet.getSelectedIfExsit().senceProp.newsmstemplate, scenesComponet.getSelectedIfExsit().senceProp.newtimedsmstemplate);
                    // 切换到场景时停止录音
                    NewPreviewRecordFragment recordFragment = (NewPreviewRecordFragment) greetingsFragmentAdapter.
                            getItem(greetingsFragmentAdapter.getCount() - 1);
                    // Leaving for a scene page stops any recording on the record fragment, fetched
                    // with getItem at the last index.
                    if (recordFragment.getAACRecorder() != null) {
                        recordFragment.getAACRecorder().stop();
                    }
                    // 切换选择的场景日志记录
                    EventLogUtil.onEvent("select_scene", "sceneid", greetingsFragmentAdapter.getItemEntity(position).progNo);
                } else {
                    //录制祝福
                    NewPreviewRecordFragment fragment = (NewPreviewRecordFragment) greetingsFragmentAdapter.getItem(position);
                    fragment.setDiangeController(diangeController);

                    // The record page hands the recorder's current recorded entity to the
                    // controller, where scene pages set it to null.
                    diangeController.setRecordInfo(fragment.getAACRecorder().getRecordedEntity());
                    new_preview_play_imv.setImageResource(R.drawable.record_play_bg);
                    EventLogUtil.onEvent("swtichpage_preview", "page", "录祝福");
                }
                // Runs after either branch, but only once setContentView has stored the preview
                // fragment.
                if (previewFragment != null) {
                    previewFragment.playOrPauseMusic();
                }
                // Keeps the topic list's highlight on the same index as the pager.
                new_preview_topics_list.setSelection(position);
                scenesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        };
    }

    private void updatePlayImage(String url) {

        ImageLoader.getInstance().displayImage(url, new_preview_play_imv);
    }

    /**
     * The null checks let this be called before setContentView. The pager adapter gets a fresh
     * list filled by collectAllEntities.
     */
    public void updateScenes() {
        if (scenesAdapter != null)
            scenesAdapter.notifyDataSetChanged();
        if (greetingsFragmentAdapter != null) {
            List<SceneEnity> list = new ArrayList<SceneEnity>();
            scenesComponet.collectAllEntities(list);
            greetingsFragmentAdapter.notifyDataChanged(list);
        }
    }

    @OnItemClick(R.id.new_preview_topics_list)
    public void onTopicItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // The tapped index is used directly as the pager index, so both adapters must list the
        // scenes in the same order. setCurrentItem fires onPageSelected when the page actually
        // changes.
        mCurrentSceneEnity = scenesComponet.selectScene((SceneEnity) scenesAdapter.getItem(position));
        new_preview_wish_greeting_pager.setCurrentItem(position);
        updateViewsSelected();
    }

    public static interface OnMItemClick {
        public void onItemClick(SceneEnity.GreetingEntity entity);
    }

    /**
     * The default listener does nothing on a greeting click.
     */
    public OnMItemClick onItemClick = new OnMItemClick() {

        @Override
        public void onItemClick(SceneEnity.GreetingEntity entity) {
        }
    };

    public void hide() {
        wish_layout.setVisibility(View.GONE);
    }

    public void show() {
        updateViewsSelected();
        wish_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing when no scene is selected. Otherwise it searches the scene adapter 100 ms later
     * for the selected entity by reference and moves the list and pager to that index.
     */
    public void loadSelected() {
        mCurrentSceneEnity = scenesComponet.getSelectedIfExsit();
        if (mCurrentSceneEnity != null) {
            DelayHandle.delay(100, new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < scenesAdapter.getCount(); i++) {
                        if (mCurrentSceneEnity != (SceneEnity) scenesAdapter.getItem(i)) {
                            continue;
                        }
                        new_preview_topics_list.setSelection(i);
                        new_preview_wish_greeting_pager.setCurrentItem(i);
                        //第一项不会触发页面切换回调，需手动加载
                        if (i == 0) {
                            // Repeats the scene-page work of onPageSelected for index 0, but
                            // fetches the fragment with getItem and does not stop the recorder.
                            scenesComponet.selectScene(greetingsFragmentAdapter.getItemEntity(i));
                            DianGePreviewGreetFragment fragment = (DianGePreviewGreetFragment) greetingsFragmentAdapter
                                    .getItem(0);
                            fragment.setDiangeController(diangeController);
                            fragment.setOnLoadSongListener(onLoadSongListener);
                            fragment.loadGreet();
                            //赋图
                            new_preview_play_imv.setImageResource(R.drawable.new_preview_recommend_play);
                            // 选择其他场景时，录制信息置null
                            diangeController.setRecordInfo(null);
                            // 切换选中的场景时重新设置短信模板
                            diangeController.setSendSmsContent(scenesComponet.getSelectedIfExsit().senceProp.newsmstemplate, scenesComponet.getSelectedIfExsit().senceProp.newtimedsmstemplate);
                            // 切换选择的场景日志记录
                            EventLogUtil.onEvent("select_scene", "sceneid", mCurrentSceneEnity.progNo);
                            scenesAdapter.notifyDataSetChanged();
                        }
                        // Stops at the first matching index.
                        break;
                    }
                }
            });

        }
    }

    private void updateViewsSelected() {
        scenesAdapter.notifyDataSetChanged();
    }

    public interface OnLoadSongInfoListener {
        public void OnLoadComplete();
    }

    /**
     * Each greeting fragment receives this listener when its page is selected, so it must be set
     * before selection to reach them.
     */
    public void setOnLoadSongInfoListener(OnLoadSongInfoListener onLoadSongListener) {
        this.onLoadSongListener = onLoadSongListener;
    }
}
