/*
 * Shows a pull-to-refresh list of song columns backed by a SongColumnsComponet, which the adapter
 * also reads from. onCreateView binds the views, then setValues wires the listeners and starts the
 * first reload. Every load result arrives in the IEntitiesLoadListener. It ends the refresh
 * animation, picks the pull mode from hasMore, and switches between the list, the loading overlay
 * and a warning layout with a retry button. Pulling down reloads; pulling up or reaching the last
 * item loads more. Tapping a row logs an event and opens that column's detail screen.
 */
package com.iflytek.musicsearching.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.adapter.SongColumnsMoreAdatper;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.IEntitiesManager.IEntitiesLoadListener;
import com.iflytek.musicsearching.componet.SongColumnsComponet;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.PullToRefreshTimeUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

public class SongColumnsMoreFragment extends BaseFragment {
    @ViewInject(R.id.song_column_list_view)private PullToRefreshListView mPullToRefreshListView;
    @ViewInject(R.id.btn_back)private ImageView mBackBtn;
    @ViewInject(R.id.loading_state_layout)private View mLoadingView;
    @ViewInject(R.id.warning_refresh_button)private Button mLoadButton;
    @ViewInject(R.id.warning_state_layout)private View mLoadNoneView;
    @ViewInject(R.id.loading)private View mLoadLayout;
    
    @ViewInject(R.id.title)private TextView mTitle;
    
    private SongColumnsComponet mSongColumnsComponet;
    private SongColumnsMoreAdatper mSongColumnsMoreAdatper;
    public static Fragment newInstance() {
        SongColumnsMoreFragment moreFragment = new SongColumnsMoreFragment();
        return moreFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_song_column_more_layout, container, false);
        // Injection must come before setValues, which uses the injected fields. It also binds the
        // @OnClick and @OnItemClick handlers below.
        ViewUtils.inject(this, rootView);
        setValues();
        return rootView;
    }

    private void setValues() {
        mSongColumnsComponet = new SongColumnsComponet();
        // The adapter reads from the component itself, so after each load notifyDataSetChanged is
        // enough to show the new entries.
        mSongColumnsMoreAdatper = new SongColumnsMoreAdatper(getActivity(), mSongColumnsComponet);
        mPullToRefreshListView.setOnRefreshListener(getOnRefreshListener());
        mPullToRefreshListView.setOnPullEventListener(mOnPullEventListener);
        mPullToRefreshListView.setOnLastItemVisibleListener(mOnLastItemVisibleListener);
        mPullToRefreshListView.setAdapter(mSongColumnsMoreAdatper);
        // The listener is registered before reload so that the first load result is delivered
        // here.
        mSongColumnsComponet.setLoadListener(getSongColumnsLoadListener());
        mSongColumnsComponet.reload();
    }
    
    private IEntitiesLoadListener getSongColumnsLoadListener() {
        return new IEntitiesLoadListener() {
            @Override
            public void onLoad(int errorcode, String errorMsg) {
                // The mode follows hasMore. With no further pages only pull-down refresh remains;
                // otherwise both ends can be pulled.
                mPullToRefreshListView.onRefreshComplete();
                if (!mSongColumnsComponet.hasMore()) {
                    mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
                } else {
                    mPullToRefreshListView.setMode(Mode.BOTH);
                }
                mSongColumnsMoreAdatper.notifyDataSetChanged();
                // A failed load with nothing to show disables pulling entirely, overriding the
                // mode set above, and swaps the loading state for the warning state. A failure
                // with rows already shown only hides the overlay, so the existing list stays
                // usable.
                if (errorcode != 0) {
                    if(mSongColumnsMoreAdatper.getCount() == 0){
                        mPullToRefreshListView.setMode(Mode.DISABLED);
                        mLoadingView.setVisibility(View.GONE);
                        mLoadNoneView.setVisibility(View.VISIBLE);
                    } else {
                        mLoadLayout.setVisibility(View.GONE);
                    }
                    if (StringUtil.isNotBlank(errorMsg)) {
                        ToastFactory.showWarnToast(errorMsg);
                    }
                } else {
                    mLoadLayout.setVisibility(View.GONE);
                }
            }
        };
    }
    
    private OnRefreshListener2<ListView> getOnRefreshListener() {
        OnRefreshListener2<ListView> listener = new OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mSongColumnsComponet.reload();
            }
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mSongColumnsComponet.loadMore();
            }
        };
        return listener;
    }
    
    private OnPullEventListener<ListView> mOnPullEventListener = new OnPullEventListener<ListView>() {

        @Override
        public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
            // Each pull direction shows the time of its own last operation. Any other direction
            // leaves the label unchanged.
            if (direction == Mode.PULL_FROM_START) {
                mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        PullToRefreshTimeUtil.getRefreshTime(mSongColumnsComponet.getLastReloadTime()));
            } else if (direction == Mode.PULL_FROM_END) {
                mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        PullToRefreshTimeUtil.getRefreshTime(mSongColumnsComponet.getLastLoadMoreTime()));
            }

        }
    };
    private OnLastItemVisibleListener mOnLastItemVisibleListener = new OnLastItemVisibleListener() {
        
        @Override
        public void onLastItemVisible() {
            // Reaching the end of the list loads the next page without waiting for a pull-up
            // gesture.
            mSongColumnsComponet.loadMore();
        }
    };
    @OnItemClick(R.id.song_column_list_view)public void OnClickSongColumnsItem(AdapterView<?> parent,
            View view, int position, long id) {
        // The cast assumes every clicked row holds a SongColumnEntity.
        SongColumnEntity entity = (SongColumnEntity)parent.getItemAtPosition(position);
        EventLogUtil.onEvent("click_list_column", "columnid", entity.progNo, "columnname", entity.title);
        // The action string is handed to the jumper along with the entity.
        ActivityJumper.startColumnDetail(this, entity, "com.iflytek.item.action.ColumnDetailActivity");
    }
    
    @OnClick(R.id.btn_back) private void OnClickBack(View view) {
        EventLogUtil.onEvent("click_column_list_back");
        // getActivity() is null once the fragment is detached, so the check avoids a crash on a
        // late click.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
    
    @OnClick(R.id.warning_refresh_button) private void onClick(View view) {
        startLoad();
    }

    /**
     * The retry button reloads from scratch and restores the loading overlay. The list mode stays
     * DISABLED until the next onLoad sets it again.
     */
    private void startLoad(){
        mSongColumnsComponet.reload();
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadNoneView.setVisibility(View.GONE);
    }
}
