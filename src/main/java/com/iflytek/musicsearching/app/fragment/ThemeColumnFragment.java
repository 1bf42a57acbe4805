/*
 * Shows one song column: a header with the column picture and description, above a pull-to-refresh
 * list of its songs from a SongsByColumnIdComponet. The column entity and an action string come
 * from the fragment arguments. The action selects a SEND_FROM value and, for two actions, an extra
 * DiangeEntity, both of which are passed to the adapter. Views are built in onCreateView, while
 * the component and adapter are created, and the first reload started, in onActivityCreated. Each
 * load result goes to mColumnSongsLoadListener, which shows either the warning state or the
 * refreshed header, pull mode and list. mIsLastLoad carries the "no more data" state to the
 * last-item listener, so its end-of-list tip appears once.
 */
package com.iflytek.musicsearching.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.adapter.ThemeColumnsAdatper;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.IEntitiesManager.IEntitiesLoadListener;
import com.iflytek.musicsearching.componet.SongsByColumnIdComponet;
import com.iflytek.musicsearching.componet.model.DiangeEntity;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.util.PullToRefreshTimeUtil;
import com.iflytek.utils.common.ToastUtil;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ThemeColumnFragment extends BaseFragment {
	/**
	 * Records how the screen was opened; it is derived from the action argument in onCreateView.
	 */
	public enum SEND_FROM {
		SEND_FROM_NORMAL_COLUMN, SEND_FROM_RETURN_BACK, SEND_FROM_PREVIEW_SELECT, SEND_FROM_BIRTH;
	}

	private ImageView mGoBackView;
	private PullToRefreshListView mPullRefreshListView;
	private SongsByColumnIdComponet mSongListComponet;
	private ThemeColumnsAdatper mSongListAdatper;
	private RelativeLayout mColumnDetailView;
	private ImageView mViewPic;
	private TextView mViewInfo;
	private TextView mTitleView;
	private Button refreshButton;
	private LinearLayout loadingLayout;
	private LinearLayout warningLayout;
	private View loadingView;
	private SEND_FROM send_from = SEND_FROM.SEND_FROM_NORMAL_COLUMN;
	/**
	 * Set only for the return-back and birth-column actions; it stays null otherwise.
	 */
	private DiangeEntity diangeEntity = null;
	/**
	 * Both callbacks use mSongListComponet, which is only assigned in setValues during
	 * onActivityCreated.
	 */
	private OnRefreshListener2<ListView> mOnRefreshListener = new OnRefreshListener2<ListView>() {
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			mSongListComponet.reload();
		}

		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mSongListComponet.loadMore();
		}
	};
	
	private  View.OnClickListener mViewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 switch (v.getId()) {
            case R.id.go_back:
                getActivity().onBackPressed();
                break;

            default:
                break;
			}
		}
	};
	
	

	private SongColumnEntity mColumnInfo;
	/**
	 * Set by updateData when the component reports no more pages. Cleared by the last-item
	 * listener once it has shown the end tip, so the tip appears once per final load.
	 */
	private boolean mIsLastLoad;

	public static Fragment newInstance(Bundle bundle) {
		ThemeColumnFragment themeColumnFragment = new ThemeColumnFragment();
		themeColumnFragment.setArguments(bundle);
		return themeColumnFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The column entity is required. If it is null, the activity is finished and no view is
		// built.
		mColumnInfo = (SongColumnEntity) getArguments().getSerializable(
				"AppDefine.IntentExtra.COLUMN_ENTITY_INFO");
		if (mColumnInfo == null) {
			getActivity().finish();
			return null;
		}
		// Each of the three actions is matched case-insensitively. Any other action falls back to
		// a normal column, with no DiangeEntity.
		String action = getArguments().getString(
				"AppDefine.IntentExtra.INTENT_ACTION");
		if(StringUtil.equalsIgnoreCase(action,
				"com.iflytek.item.action.preview.ColumnDetailActivity")){
			send_from = SEND_FROM.SEND_FROM_PREVIEW_SELECT;
		}else if (StringUtil.equalsIgnoreCase(action,
				"com.iflytek.item.action.returnback.ColumnDetailActivity")) {
			send_from = SEND_FROM.SEND_FROM_RETURN_BACK;
			diangeEntity = (DiangeEntity) getArguments().getSerializable(
					"AppDefine.IntentExtra.DIANGE_ENTITY_RETURN");
		} else if(StringUtil.equalsIgnoreCase(action,
				"com.iflytek.item.action.BirthColumnAction")) {
			send_from = SEND_FROM.SEND_FROM_BIRTH;
			diangeEntity = (DiangeEntity) getArguments().getSerializable(
					"AppDefine.IntentExtra.DIANGE_ENTITY_BIRTH_COLUMN");
		}else{
			send_from = SEND_FROM.SEND_FROM_NORMAL_COLUMN;
		}

		View rootView = inflater.inflate(R.layout.fragment_theme_column,
				container, false);
		// The header is inflated without a parent and attached to the list's inner ListView
		// further down.
		View header = LayoutInflater.from(getActivity()).inflate(
				R.layout.header_song_column_layout, null);
		mColumnDetailView = (RelativeLayout) header.findViewById(R.id.song_chooser_view);
		mTitleView = (TextView) rootView.findViewById(R.id.theme_column_title);
		mViewPic = (ImageView)header.findViewById(R.id.song_chooser_pic);
		mViewInfo = (TextView)header.findViewById(R.id.song_chooser_info);
		mGoBackView = (ImageView) rootView.findViewById(R.id.go_back);

		// Must run after the title and header views are looked up, because initColumnInfo writes
		// into them.
		initColumnInfo();

		mGoBackView.setOnClickListener(mViewClickListener);

		mPullRefreshListView = (PullToRefreshListView) rootView
				.findViewById(R.id.column_song_list_view);
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(mOnRefreshListener);
		mPullRefreshListView.setOnPullEventListener(mOnPullEventListener);
		mPullRefreshListView.setOnLastItemVisibleListener(mOnLastItemVisibleListener );
		// The header here, and the footer in setValues, are both added before setAdapter, the
		// order older ListView versions require.
		mPullRefreshListView
				.getRefreshableView().addHeaderView(header);
		initLoadingView(rootView);
		return rootView;
	}

	private void initColumnInfo() {
		mTitleView.setText(mColumnInfo.title);
		// The header is filled only when the entity has a non-blank picture. Otherwise it stays
		// hidden until updateColumnInfo finds a picture in loaded data.
		if(mColumnInfo != null && mColumnInfo.songProgProp != null && !StringUtil.isBlank(mColumnInfo.songProgProp.picture)){
			initViewInfo(mColumnInfo.songProgProp.picture, mColumnInfo.desc);
		} else {
			mColumnDetailView.setVisibility(View.GONE);
		}
	}
	
	private void updateColumnInfo(){
		// Loaded title and picture replace the entity's values only when non-blank, so a blank
		// field in the reply keeps what the arguments supplied.
		if(StringUtil.isNotBlank(mSongListComponet.mColumnTitle)){
			mTitleView.setText(mSongListComponet.mColumnTitle);
		}
		if(StringUtil.isNotBlank(mSongListComponet.mColumnPic)){
			mColumnDetailView.setVisibility(View.VISIBLE);
			initViewInfo(mSongListComponet.mColumnPic, mSongListComponet.mColumnDesc);
		}
	}
    private void initLoadingView(View root) {
        loadingView = root.findViewById(R.id.loading);
        loadingLayout = (LinearLayout) root.findViewById(R.id.loading_state_layout);
        warningLayout = (LinearLayout) root.findViewById(R.id.warning_state_layout);
        refreshButton = (Button) root.findViewById(R.id.warning_refresh_button);
        // The loading state shows as soon as the view exists, before the first reload starts in
        // onActivityCreated.
        showLoading();
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoading();
                mSongListComponet.reload();
            }
        });
    }
    
	private void initViewInfo(String picUrl, String desc){
		ImageLoader.getInstance().displayImage(picUrl, mViewPic);
		mViewInfo.setText(desc);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The component and adapter are built here rather than in onCreateView, because they need
		// getActivity(); nothing is loaded without a column.
		if (mColumnInfo != null) setValues();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The adapter is null when no column was given. Otherwise rows are redrawn from the
		// component's current data each time the screen resumes.
		if (mSongListAdatper != null) {
			mSongListAdatper.notifyDataSetChanged();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Playback through the global player is paused whenever this screen leaves the foreground.
		PlayerCenter.gloablInstance().pause();
	}

	private void setValues() {
		mSongListComponet = new SongsByColumnIdComponet(mColumnInfo.progNo);
		mSongListComponet.setLoadListener(mColumnSongsLoadListener);
		mSongListAdatper = new ThemeColumnsAdatper(getActivity(),
				mSongListComponet, send_from, mColumnInfo, this.diangeEntity);
		mPullRefreshListView.getRefreshableView().addFooterView(new View(getActivity()));
		// Footer dividers are turned off only when the user agent equals "SM701".
		if ("SM701".equals(PhoneUtil.getUserAgent())) {
			mPullRefreshListView.getRefreshableView().setFooterDividersEnabled(false);
		}
		mPullRefreshListView.getRefreshableView().setAdapter(mSongListAdatper);
		mSongListComponet.reload();
	}

	private IEntitiesLoadListener mColumnSongsLoadListener = new IEntitiesLoadListener() {
		@Override
		public void onLoad(int errorcode, String errorMsg) {
			// A nonzero errorcode means failure: any message is toasted, then the warning path
			// runs. Zero goes to updateData.
			if (errorcode != 0) {
				if (StringUtil.isNotBlank(errorMsg)) {
					ToastFactory.showWarnToast(errorMsg);
				}
				updateWarning();
			} else {
				updateData();
			}
		}
	};

	private void updateWarning(){
        mPullRefreshListView.onRefreshComplete();
        // The count comes from the adapter alone, so the header row is not included. With zero
        // songs, pulling is disabled and the retry state is shown; with songs, the list stays
        // pullable both ways.
        if(mSongListAdatper.getCount() == 0){
            mPullRefreshListView.setMode(Mode.DISABLED);
            showWarning();
        }else{
            mPullRefreshListView.setMode(Mode.BOTH);
        }
	}
	
	/**
	 * Header info is updated first, from any column data the component now holds. The mode then
	 * follows hasMore. For example, when hasMore is false, pull-up is removed and mIsLastLoad
	 * becomes true, so the next time the last item is reached the tip is shown.
	 */
	private void updateData() {
		updateColumnInfo();
	    mPullRefreshListView.onRefreshComplete();
		if (mSongListComponet.hasMore()) {
			mPullRefreshListView.setMode(Mode.BOTH);
		} else {
			mPullRefreshListView.setMode(Mode.PULL_FROM_START);
			mIsLastLoad = true;
		}
        loadingView.setVisibility(View.GONE);
		mSongListAdatper.notifyDataSetChanged();
	}
	
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        warningLayout.setVisibility(View.GONE);
    }
    
    private void showWarning() {
        // The outer loading container stays visible; only its two inner layouts are swapped, so
        // the warning replaces the spinner in the same place.
        loadingView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        warningLayout.setVisibility(View.VISIBLE);
    }

	private PullToRefreshBase.OnPullEventListener<ListView> mOnPullEventListener = new PullToRefreshBase.OnPullEventListener<ListView>() {

		@Override
		public void onPullEvent(PullToRefreshBase<ListView> refreshView,
				State state, Mode direction) {
			// Same per-direction label as the pull listener in the list screen, using this
			// column's reload and load-more times.
			if (direction == Mode.PULL_FROM_START) {
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						PullToRefreshTimeUtil.getRefreshTime(mSongListComponet.getLastReloadTime()));
			} else if (direction == Mode.PULL_FROM_END) {
				mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(
						PullToRefreshTimeUtil.getRefreshTime(mSongListComponet.getLastLoadMoreTime()));
			}

		}
	};
	private PullToRefreshBase.OnLastItemVisibleListener mOnLastItemVisibleListener = new PullToRefreshBase.OnLastItemVisibleListener() {

		@Override
		public void onLastItemVisible() {
			// loadMore is requested on every arrival at the last item. The end-of-list tip only
			// appears when the previous load reported no more pages.
			mSongListComponet.loadMore();
            if(mIsLastLoad){
                mIsLastLoad = false;
                ToastUtil.toast(R.string.list_data_end_tip);
            }
		}
	};

}
