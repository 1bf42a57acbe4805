/*
 * Shows a search entry box plus a grid of hot search keywords loaded by a SearchHotWordsComponet,
 * with a recommend/share panel on top. onCreateView finds the views and shows the loading state,
 * then wires the componet, adapter and grid and starts a reload. The componet's load callback
 * switches the screen to either the warning state or the keyword grid. Tapping the search box or a
 * keyword opens the search screen, and the refresh button reloads the keywords. Back first closes
 * the share view if it is showing.
 */
package com.iflytek.musicsearching.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.adapter.HotKeywordAdapter;
import com.iflytek.musicsearching.app.widget.AppShareView;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.search.SearchHotWordsComponet;
import com.iflytek.utils.string.StringUtil;

public class HomeSearchFragment extends BaseFragment {

	public static Fragment newInstance() {

		HomeSearchFragment fragment = new HomeSearchFragment();
		return fragment;
	}

	private GridView mHotListView;
	private View mSearchView;
	private View mLoadingView;
	private View mLoadingLayout;
	private View mWarningLayout;
	private Button mRefreshButton;
	private HotKeywordAdapter mHotListAdapter;
	private SearchHotWordsComponet mHotWordsComponet;

	private View mSearchKeywordAreaLayout;

	private View mRecommendLayout;
	private Button mRecommendCancel;
	private Button mRecommendBtn;
	private ImageView mRecommendIcon;

	private AppShareView mShareView;
	private TextView mChangeSearchKeyword;
	/**
	 * Tapping a hot keyword opens the search screen with that keyword filled in.
	 */
	private HotKeywordAdapter.OnHotKeywordClickLisener mHotItemClickListener = new HotKeywordAdapter.OnHotKeywordClickLisener() {

		@Override
		public void onKeywordClick(String keyword) {
			enterSearchSong(keyword);

		}
	};

	private IEntitiesManager.IEntitiesLoadListener mHotWordsLoadListener = new IEntitiesManager.IEntitiesLoadListener() {

		@Override
		public void onLoad(int errorcode, String errorMsg) {

			// A nonzero code counts as a failure: the message is toasted only when it is
			// non-blank, but the warning state with its refresh button is shown either way.
			if (errorcode != 0) {
				if (StringUtil.isNotBlank(errorMsg)) {
					ToastFactory.showWarnToast(errorMsg);
				}
				showWarning();

			} else {
				showKeywordArea();

			}

		}
	};

	private View.OnClickListener mSearchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The search box carries no keyword, so the search screen opens with an empty string.
			enterSearchSong("");

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.fragment_search_home, container,
				false);
		// initViews must run first, because setValues hands the adapter to mHotListView, and the
		// loading state must already be up when the reload starts.
		initViews(root);
		setValues();
		return root;
	}

	private void setValues() {

		mHotWordsComponet = new SearchHotWordsComponet();
		mHotWordsComponet.setLoadListener(mHotWordsLoadListener);

		// The adapter is built on the same componet that loads the words, so it reads the loaded
		// entries straight from the componet.
		mHotListAdapter = new HotKeywordAdapter(getActivity(),mHotWordsComponet);
		mHotListAdapter.setOnKeywordClickListener(mHotItemClickListener);
		mHotListView.setAdapter(mHotListAdapter);

		// Reload runs last, after the listener and adapter are attached, so its result reaches
		// both.
		mHotWordsComponet.reload();

	}

	private void initViews(View root) {
		mSearchView = root.findViewById(R.id.search_view);
		mSearchView.setOnClickListener(mSearchClickListener);

		mHotListView = (GridView) root.findViewById(R.id.search_hot_keyword_list);

		mSearchKeywordAreaLayout = root.findViewById(R.id.search_hot_keyword_area);
		// Swallow clicks so they don't reach views underneath
		mSearchKeywordAreaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		mLoadingView = root.findViewById(R.id.loading);
		// Like the keyword area above, the overlay takes clicks with an empty handler so taps do
		// not pass through while it is shown.
		mLoadingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		mLoadingLayout = root.findViewById(R.id.loading_state_layout);
		mWarningLayout = root.findViewById(R.id.warning_state_layout);
		mRefreshButton =(Button) root.findViewById(R.id.warning_refresh_button);
		// mRefresClickListener is declared further down, but field initializers run when the
		// fragment is built, so it is already set here.
		mRefreshButton.setOnClickListener(mRefresClickListener);
		mRecommendLayout = root.findViewById(R.id.recommend_layout);
		mRecommendIcon = (ImageView) root.findViewById(R.id.recommend_icon);
		mRecommendCancel = (Button) root.findViewById(R.id.recommend_cancel);
		mShareView = (AppShareView) root.findViewById(R.id.share_app_view);
		mRecommendBtn = (Button) root.findViewById(R.id.app_recommend_btn);
		
		// The icon and the recommend button both open the share view, and onBackPress closes it
		// again.
		mRecommendIcon.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				mShareView.setVisibility(View.VISIBLE);			
			}
		});
		
		mRecommendCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mRecommendLayout.setVisibility(View.GONE);				
			}
		});
		mRecommendBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				mShareView.setVisibility(View.VISIBLE);			
			}
		});
		

		showLoading();
	}

	/**
	 * mLoadingView is the overlay around the loading and warning layouts, and each state helper
	 * chooses which of them is visible.
	 */
	private void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.VISIBLE);
		mWarningLayout.setVisibility(View.GONE);
		mSearchKeywordAreaLayout.setVisibility(View.GONE);

	}

	private void showWarning() {
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingLayout.setVisibility(View.GONE);
		mWarningLayout.setVisibility(View.VISIBLE);
		mSearchKeywordAreaLayout.setVisibility(View.GONE);

	}

	/**
	 * Only the overlay is hidden here; the inner loading and warning layouts keep their old
	 * visibility until showLoading or showWarning sets them again.
	 */
	private void showKeywordArea() {
		mLoadingView.setVisibility(View.GONE);
		mSearchKeywordAreaLayout.setVisibility(View.VISIBLE);
		// Tells the grid to re-read the keywords that the componet now holds.
		mHotListAdapter.notifyDataSetChanged();
	}

	private View.OnClickListener mRefresClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The loading state is shown before the reload so the warning disappears at once; the
			// load listener then picks the next state.
			showLoading();
			mHotWordsComponet.reload();
		}
	};

	@Override
	public boolean onBackPress() {

		boolean result;
		// The share view takes back first: while it is visible, back hides it and reports the
		// press as handled.
		if (mShareView.getVisibility() == View.VISIBLE) {
			mShareView.setVisibility(View.GONE);
			result = true;
		} else {
			result = super.onBackPress();
		}

		return result;
	}

	private void enterSearchSong(String keyword) {
		// Opens the search screen through ActivityJumper, passing the keyword, null and the action
		// string of the search activity.
		ActivityJumper.startSearch(this, keyword, null,
				"com.iflytek.item.action.SearchActivity");

	}
}
