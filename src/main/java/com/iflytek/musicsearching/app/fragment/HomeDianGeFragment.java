/*
 * Builds the home tab of the request feature: a pull-to-refresh scroll view holding six section
 * pages. Three of those pages share one HomePageProgramsComponet, whose load result switches
 * between the loading, content and retry states. A pull-down tells every page to reload and asks
 * the component to request again. Resume, pause and destroy are passed on to each page in list
 * order. The component is also registered with the network watcher while the view exists.
 */
package com.iflytek.musicsearching.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.pages.BirthCyclePage;
import com.iflytek.musicsearching.app.pages.HomeBigDiscoverPage;
import com.iflytek.musicsearching.app.pages.HomeHotSongsPage;
import com.iflytek.musicsearching.app.pages.HomeHotTopicPage;
import com.iflytek.musicsearching.app.pages.HomeNewMvPage;
import com.iflytek.musicsearching.app.pages.HomeScenesPage;
import com.iflytek.musicsearching.app.pages.IHomePage;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.newhome.HomePageProgramsComponet;
import com.iflytek.musicsearching.util.NetWorkWatcher;
import com.iflytek.musicsearching.util.PullToRefreshTimeUtil;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class HomeDianGeFragment extends BaseFragment{
	
	@ViewInject(R.id.root_scroll_view) 
	private PullToRefreshScrollView mPullToRefreshScrollView;
	@ViewInject(R.id.loading_state_layout)
	private View mLoadingView;
	@ViewInject(R.id.warning_state_layout)
	private View mLoadNoneView;
	@ViewInject(R.id.loading) 
	private View mLoadLayout;
	@ViewInject(R.id.warning_refresh_button) 
	private Button mLoadButton;
	@ViewInject(R.id.birth_guild_layout)
	private View birth_guild_root_layout;
	
	private HomePageProgramsComponet mHomePageProgramsComponet;
	
	/**
	 * Sections in display order; refresh and lifecycle calls reach them in this order.
	 */
	private List<IHomePage> mPages;
	
	
	public static Fragment newInstance() {
		Fragment fragment = new HomeDianGeFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_home_diange_layout, container, false);
		ViewUtils.inject(this, root);
		initViews(root);
		// Must run after initViews, which creates the component that this method registers the
		// listener on and requests.
		setComponet();
		return root;
	}
	
	@OnClick(R.id.warning_refresh_button)
	private void onClick(View v){
		startLoad();
	}
	
	protected void initViews(View view){
		mHomePageProgramsComponet = new HomePageProgramsComponet();
		// The programs component is registered with the network watcher so it can react to
		// connectivity changes, until onDestroyView removes it.
		NetWorkWatcher.getInstance().addNetWorkCallBack(mHomePageProgramsComponet);
		mPages = new ArrayList<IHomePage>();
		mPages.add(new BirthCyclePage(HomeDianGeFragment.this, view));
		mPages.add(new HomeScenesPage(HomeDianGeFragment.this,view));
		// 创建话题分区数据模块
		mPages.add(new HomeHotTopicPage(HomeDianGeFragment.this,view, mHomePageProgramsComponet));
		// 歌曲点歌模块
		mPages.add(new HomeHotSongsPage(HomeDianGeFragment.this,view, mHomePageProgramsComponet));
		//新发现
		mPages.add(new HomeBigDiscoverPage(HomeDianGeFragment.this,view, mHomePageProgramsComponet));
		
		//最新MV
		mPages.add(new HomeNewMvPage(HomeDianGeFragment.this,view));
		
		mPullToRefreshScrollView.setOnRefreshListener(getOnRefreshListener());
		mPullToRefreshScrollView.setOnPullEventListener(mOnPullEventListener);
	}
	
	
	private void setComponet(){
		mHomePageProgramsComponet.addLoadListener(mLoadListener);
		mHomePageProgramsComponet.request();
	}
	
	/**
	 * 下拉刷新的listener
	 * 
	 * @return 刷新事件listener
	 */
	private PullToRefreshBase.OnRefreshListener2<ScrollView> getOnRefreshListener() {
		return new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				//刷新通知各组件进行刷新
				for(IHomePage page:mPages){
					// Each page reloads its own data first; the shared component request follows.
					page.onLoadComponet();
				}
				
				mHomePageProgramsComponet.request();
				
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
			}
		};
	}
	
	
	
	
	/**
	 * 首页数据加载结果处理
	 */
	private IEntitiesManager.IEntitiesLoadListener mLoadListener =new IEntitiesManager.IEntitiesLoadListener() {
		
		@Override
		public void onLoad(int errorcode, String errorMsg) {
			// Runs for every result: ends any refresh in progress and re-enables pull-down, which
			// a previous empty failure may have disabled.
			mPullToRefreshScrollView.onRefreshComplete();
			mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			if(errorcode!=0){
				// A failure with nothing loaded yet disables pulling and swaps the loading view
				// for the warning view with its retry button; if older data exists, only the
				// spinner is hidden and that data stays on screen.
				if(!mHomePageProgramsComponet.hasData()){
					mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
					mLoadingView.setVisibility(View.GONE);
					mLoadNoneView.setVisibility(View.VISIBLE);
				}else{
					mLoadLayout.setVisibility(View.GONE);
				}
				// The toast appears only when the server gave a message.
				if(StringUtil.isNotBlank(errorMsg)){
					ToastFactory.showWarnToast(errorMsg);
				}
			}else{
				mLoadLayout.setVisibility(View.GONE);
			}
		}
		
	};
	
	
	private PullToRefreshBase.OnPullEventListener<ScrollView> mOnPullEventListener=new PullToRefreshBase.OnPullEventListener<ScrollView>() {
		
		@Override
		public void onPullEvent(PullToRefreshBase<ScrollView> refreshView,
				PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
			if(direction == PullToRefreshBase.Mode.PULL_FROM_START){
				// During a pull-down, the header label is refreshed from the component's last
				// reload time.
				mPullToRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(PullToRefreshTimeUtil.getRefreshTime(mHomePageProgramsComponet.getLastReloadTime()));
			}
		}
	};
	
	
	/**
	 * Retry path from the warning button: shows both loading views and hides the warning view, and
	 * pull mode is restored by the next onLoad.
	 */
	private void startLoad() {
		mHomePageProgramsComponet.request();
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadLayout.setVisibility(View.VISIBLE);
		mLoadNoneView.setVisibility(View.GONE);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		for(IHomePage page:mPages){
			page.onResume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		for(IHomePage page:mPages){
			page.onPause();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		NetWorkWatcher.getInstance().removeNetWorkCallBack(mHomePageProgramsComponet);
		for(IHomePage page:mPages){
			page.onDestroy();
		}
	}
	
	@OnClick(R.id.user_research)
	private void onUserResearchClick(View v) {
		// The URL comes from the common config under "user_research_url"; title and content come
		// from string resources.
		ActivityJumper.startWebActivity(getActivity(), ResourceUtil.getString(R.string.research_title),ResourceUtil.getString(R.string.research_content),
				CommonConfig.getConfig("user_research_url"), true, false);
	}
	
}
