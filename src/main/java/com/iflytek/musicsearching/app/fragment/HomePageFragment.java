/*
 * Shows a pull-to-refresh list of song columns under a header page fed by anchor and scene
 * components. onCreateView runs initViews, which builds the list, the header and the loading
 * overlay. It then runs setValues, which creates the column component and adapter and starts the
 * first load of all three components. Pulling down reloads all three, while pulling up or reaching
 * the last row loads more columns. Each column load ends in the listener from
 * getSongColumnsLoadListener, which closes the refresh indicator and chooses between the list, the
 * error view and the loading overlay. onResume and onPause are forwarded to the header page.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.adapter.SongColumnListAdatper;
import com.iflytek.musicsearching.app.adapter.SongColumnListAdatper.OnSongColumnsClickListener;
import com.iflytek.musicsearching.app.pages.PointSongHeaderPage;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.IEntitiesManager.IEntitiesLoadListener;
import com.iflytek.musicsearching.componet.ScenesComponet;
import com.iflytek.musicsearching.componet.SongColumnsComponet;
import com.iflytek.musicsearching.componet.anchor.AnchorListComponet;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.NetWorkWatcher;
import com.iflytek.musicsearching.util.PullToRefreshTimeUtil;
import com.iflytek.utils.string.StringUtil;

/**
 * 首页
 *
 */
@Deprecated
public class HomePageFragment extends BaseFragment {

    public static Fragment newInstance() {
        return new HomePageFragment();
    }

    private Button mLoadButton;
    private View mLoadNoneView;
    private View mLoadingView;
    private View mLoadLayout;

    // -- 真心点歌 --
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * This is the inner list of the pull-to-refresh widget; the header and adapter attach here,
     * not to the wrapper.
     */
    private ListView mListView;

    /**
     * It is created in setValues, after initViews has installed listeners that call it; those
     * listeners fire only on user or load events, which come after onCreateView returns.
     */
    private SongColumnsComponet mSongColumnsComponet;
    private SongColumnListAdatper mSongColumnsAdatper;
    private PointSongHeaderPage mPointSongHeaderPager;
    private AnchorListComponet mAnchorListComponet;
    /**
     * This is a shared instance from ScenesComponet.getInstance, unlike the other two components,
     * which are created per fragment. initViews adds it to NetWorkWatcher each time it runs.
     */
    private ScenesComponet scenesComponet;
    private ImageView userResearchImv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_point_song_layout, container, false);
        // initViews must run first because setValues uses mListView, mAnchorListComponet,
        // scenesComponet and the loading views that it assigns.
        initViews(root);
        setValues();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        mPointSongHeaderPager.onResume();
    }

    protected void initViews(View view) {

        mPullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.song_column_list_view);
        mListView = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setOnRefreshListener(getOnRefreshListener());
        mPullToRefreshListView.setOnPullEventListener(mOnPullEventListener);
        mPullToRefreshListView
                .setOnLastItemVisibleListener(mOnLastItemVisibleListener);
        mAnchorListComponet = new AnchorListComponet();
        NetWorkWatcher.getInstance().addNetWorkCallBack(mAnchorListComponet);
        scenesComponet = ScenesComponet.getInstance();
        NetWorkWatcher.getInstance().addNetWorkCallBack(scenesComponet);

        // 真心点歌页头
        mPointSongHeaderPager = new PointSongHeaderPage(this, mAnchorListComponet, scenesComponet);
        View headerView = mPointSongHeaderPager.onCreateView(getActivity(), R.layout.pager_poing_song_header);
        // The header is added here, before setAdapter in setValues, because on older Android
        // versions addHeaderView must come before setAdapter.
        mListView.addHeaderView(headerView);


        mLoadingView = view.findViewById(R.id.loading_state_layout);
        mLoadNoneView = view.findViewById(R.id.warning_state_layout);
        mLoadLayout = view.findViewById(R.id.loading);
        // The empty listener makes the overlay clickable so taps on it do not reach the list
        // below.
        mLoadLayout.setOnClickListener(mNullClickListener);
        mLoadButton = (Button) view.findViewById(R.id.warning_refresh_button);
        mLoadButton.setOnClickListener(mOnclickLoadListener);

        // The survey entry is shown only when user_research_url is configured and non-blank;
        // otherwise the image keeps its layout visibility and gets no listener.
        if (StringUtil.isNotBlank(CommonConfig.getConfig("user_research_url"))) {
          userResearchImv = (ImageView) view.findViewById(R.id.user_research_imv);
          userResearchImv.setVisibility(View.VISIBLE);
          userResearchImv.setOnClickListener(getOnResearchListener());
        }
    }

    private OnClickListener getOnResearchListener() {
	return new OnClickListener() {
	    public void onClick(View v) {
		// The URL is read from config again at click time, not captured when the view was set up.
		ActivityJumper.startWebActivity(getActivity(), "真心点歌有奖调研", "开卷有惊喜，来吧，真心点歌派发有奖问卷啦！", CommonConfig.getConfig("user_research_url"), true, false);
	    }
	};
    }

    /**
     * 创建onRefreshListener
     */
    private OnRefreshListener2<ListView> getOnRefreshListener() {
        return new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A full refresh reloads all three components, but only the column component
                // reports back through the load listener, which ends the refresh animation.
                mSongColumnsComponet.reload();
                mAnchorListComponet.reload();
                scenesComponet.reload();

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-up and the last-item listener both call loadMore, so either gesture pages
                // the column list.
                mSongColumnsComponet.loadMore();
            }
        };
    }

    private OnLastItemVisibleListener mOnLastItemVisibleListener = new OnLastItemVisibleListener() {

        @Override
        public void onLastItemVisible() {
            mSongColumnsComponet.loadMore();
        }
    };

    /**
     * 监听下拉刷新的事件
     */
    private OnPullEventListener<ListView> mOnPullEventListener = new OnPullEventListener<ListView>() {
        @Override
        public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
            // The label shows the last reload time when pulling down and the last load-more time
            // when pulling up; any other mode leaves it unchanged.
            if (direction == Mode.PULL_FROM_START) {
                mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        PullToRefreshTimeUtil.getRefreshTime(mSongColumnsComponet.getLastReloadTime()));
            } else if (direction == Mode.PULL_FROM_END) {
                mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        PullToRefreshTimeUtil.getRefreshTime(mSongColumnsComponet.getLastLoadMoreTime()));
            }
        }
    };

    protected void setValues() {
        mSongColumnsComponet = new SongColumnsComponet();
        NetWorkWatcher.getInstance().addNetWorkCallBack(mSongColumnsComponet);
        // The listener is set before the first reload so the initial result reaches it.
        mSongColumnsComponet.setLoadListener(getSongColumnsLoadListener());
        mSongColumnsAdatper = new SongColumnListAdatper(getActivity(), mSongColumnsComponet);
        mListView.setAdapter(mSongColumnsAdatper);
        mSongColumnsAdatper.setOnClickSongColumnsClick(getOnClickListener());
        mSongColumnsComponet.reload();
        mAnchorListComponet.reload();
        scenesComponet.reload();
        // Start state: the spinner shows inside the overlay and the error view stays hidden until
        // the load listener decides.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadNoneView.setVisibility(View.GONE);
    }

    private OnSongColumnsClickListener getOnClickListener() {
        return new OnSongColumnsClickListener() {

            @Override
            public void OnClickSongColumnsItem(SongColumnEntity entity) {
                EventLogUtil.onEvent("click_column", "columnname", entity.title, "columnid", entity.progNo);
                ActivityJumper.startColumnDetail(HomePageFragment.this, entity,
                        "com.iflytek.item.action.ColumnDetailActivity");
            }
        };
    }

    private IEntitiesLoadListener getSongColumnsLoadListener() {
        return new IEntitiesLoadListener() {

            @Override
            public void onLoad(int errorcode, String errorMsg) {
                // The pull animation ends on both success and failure.
                mPullToRefreshListView.onRefreshComplete();
                mSongColumnsAdatper.notifyDataSetChanged();
                if (errorcode != 0) {
                    // On failure with nothing listed, the spinner is swapped for the error view
                    // with its retry button and the overlay stays. With rows already listed, the
                    // overlay is removed so the existing rows stay usable. A toast appears only
                    // when the message is non-blank.
                    if (mSongColumnsAdatper.getCount() == 0) {
                        mLoadingView.setVisibility(View.GONE);
                        mLoadNoneView.setVisibility(View.VISIBLE);
                    } else {
                        mLoadLayout.setVisibility(View.GONE);
                    }
                    if (StringUtil.isNotBlank(errorMsg)) {
                        ToastFactory.showWarnToast(errorMsg);
                    }
                } else {
                    // On success the overlay is removed, and the header shows its column title
                    // only when at least one column exists.
                    mLoadLayout.setVisibility(View.GONE);
                    if (mSongColumnsAdatper.getCount() != 0) {
                        mPointSongHeaderPager.showSongColumnsTitle();
                    }
                }
            }
        };
    }

    private OnClickListener mNullClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private OnClickListener mOnclickLoadListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retry reloads all three components and restores the same loading state that
            // setValues starts with.
            mSongColumnsComponet.reload();
            mAnchorListComponet.reload();
            scenesComponet.reload();
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadLayout.setVisibility(View.VISIBLE);
            mLoadNoneView.setVisibility(View.GONE);
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        mPointSongHeaderPager.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case AppDefine.RequestCode.request_anchor: {

                    // The anchor chosen in the launched activity comes back as a serializable
                    // extra under this key and is handed to updateAnchor.
                    AnchorEntity anchor = (AnchorEntity) data.getSerializableExtra("AppDefine.Anchor.Back");
                    mAnchorListComponet.updateAnchor(anchor);
                    break;
                }
            }
        }
    }
}
