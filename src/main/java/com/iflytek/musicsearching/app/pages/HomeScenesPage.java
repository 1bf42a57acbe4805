/*
 * Shows a grid of scenes in one home-page section, backed by the ScenesComponet singleton. The
 * constructor injects the annotated views from the given root. initValues then registers the
 * component with the network watcher, attaches a load listener and an adapter, and starts a
 * reload. Clicking a scene opens it at once if its songs are loaded; otherwise it fetches them
 * behind a loading dialog and opens the scene when they arrive, with mEntity carrying the clicked
 * scene across that asynchronous request. onDestroy detaches the load listener from the shared
 * component.
 */
package com.iflytek.musicsearching.app.pages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.adapter.ScenesAdapter;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.GrapeGridview;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.ScenesComponet;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.NetWorkWatcher;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

public class HomeScenesPage extends IHomePage {

    private ScenesComponet scenesComponet;

    @ViewInject(R.id.scenes_columns)
    private GrapeGridview mHorizontalListView;

    @ViewInject(R.id.theme_layout)
    private View mThemeLayout;

    private ScenesAdapter scenesAdapter;

    private SceneEnity mEntity;

    /**
     * Built during field initialisation, before the constructor body runs, so the same instance is
     * added in initValues and removed in onDestroy; it reads scenesAdapter only when a load
     * completes, after the adapter exists.
     */
    private IEntitiesManager.IEntitiesLoadListener mLoadColumnsListener = getLoadColumnsListener();

    public HomeScenesPage(Fragment context, View root) {
        super(context);

        // Injection must come before initValues, which sets the adapter on the injected grid.
        ViewUtils.inject(this, root);

        initValues();
    }

    private void initValues() {

        scenesComponet = ScenesComponet.getInstance();
        NetWorkWatcher.getInstance().addNetWorkCallBack(scenesComponet);
        // Adds a listener rather than replacing one; onDestroy removes it from the singleton.
        scenesComponet.addEntitiesLoadListener(mLoadColumnsListener);
        scenesAdapter = new ScenesAdapter(mFragment.getActivity(), scenesComponet, null);
        mHorizontalListView.setAdapter(scenesAdapter);
        scenesComponet.reload();
    }

    private IEntitiesManager.IEntitiesLoadListener getLoadColumnsListener() {
        return new IEntitiesManager.IEntitiesLoadListener() {

            @Override
            public void onLoad(int errorcode, String errorMsg) {
                // A failure with a blank message falls through to the refresh branch, so the grid
                // is redrawn without a toast; in this class the theme layout is made visible only
                // here and never hidden again.
                if (errorcode != 0 && StringUtil.isNotBlank(errorMsg)) {
                    ToastFactory.showWarnToast(errorMsg);
                } else {
                    scenesAdapter.notifyDataSetChanged();
                    if (scenesAdapter.getCount() != 0) {
                        mThemeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    @OnItemClick(R.id.scenes_columns)
    public void onScenesGridItemClick(AdapterView<?> adapterView, final View view, final int index, long id) {
        Object o = adapterView.getItemAtPosition(index);
        if (o != null && o instanceof SceneEnity) {
            mEntity = (SceneEnity) o;
            EventLogUtil.onEvent("click_home_scene", "sceneid", mEntity.progNo, "scenename", mEntity.title);
            // A scene whose songs list is null or empty needs a fetch first; otherwise it opens
            // immediately with the songs it already holds.
            if (mEntity.songs == null || mEntity.songs.isEmpty()) {
                requestSongs();
            } else {
                ActivityJumper.startDiange(mFragment.getActivity(), mEntity);
            }
        }
    }

    private void requestSongs() {
        Dialog dialog = DialogFactory.createLoadingDlg(mFragment.getActivity(), "", true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Clearing the song listener on cancel stops a late completion from opening the
                // scene after the user has backed out.
                scenesComponet.setOnLoadSongListener(null);
            }
        });
        dialog.show();
        // The listener is set before the request is issued so that the completion is delivered to
        // it.
        scenesComponet.setOnLoadSongListener(mOnLoadSongListener);
        scenesComponet.requestSongs(mEntity.progNo);
    }

    private ScenesComponet.OnLoadSongListener mOnLoadSongListener = new ScenesComponet.OnLoadSongListener() {

        @Override
        public void OnLoadComplete(int returnCode, String errorMsg) {
            // Dismissal comes first, so the loading state ends on both success and failure; the
            // scene opens only if the fetch actually filled mEntity.songs.
            DialogFactory.dismiss();

            if (returnCode == 0) {
                scenesAdapter.notifyDataSetChanged();

                if (mEntity.songs != null && !mEntity.songs.isEmpty()) {
                    ActivityJumper.startDiange(mFragment.getActivity(), mEntity);
                }
            } else {
                if (StringUtil.isNotBlank(errorMsg)) {
                    ToastFactory.showWarnToast(errorMsg);
                }
            }
        }
    };

    @Override
    public void onLoadComponet() {
        scenesComponet.reload();
    }

    @Override
    public void onResume() {
        scenesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        scenesComponet.removeEntitiesLoadListener(mLoadColumnsListener);
    }

}
