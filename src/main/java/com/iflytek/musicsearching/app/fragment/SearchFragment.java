/*
 * Shows a song list in one of two modes, chosen from the fragment arguments: a column-based
 * recommendation list with a greeting header, or keyword search results. Both modes share one
 * pull-to-refresh list and one adapter, and the field cuurentComponet names the component that
 * feeds them. Pull gestures, the retry button and last-item scrolling all act on that component.
 * Each component reports back through mLoadListener, which switches among the loading, warning,
 * empty and result layouts and sets the pull mode from hasMore. Typing or pressing search leaves
 * the column mode, creating the search component on first use and replacing the list adapter.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.iflytek.musicsearching.app.adapter.SearchColumnsAdapter;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.IEntitiesManager.IEntitiesLoadListener;
import com.iflytek.musicsearching.componet.search.ChangeByColumnIdComponet;
import com.iflytek.musicsearching.componet.search.SearchCollectsComponet;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.PullToRefreshTimeUtil;
import com.iflytek.utils.common.ToastUtil;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;

/**
 * 搜索页面
 *
 */
public class SearchFragment extends BaseFragment
{

    /**
     * Last keyword taken from the arguments, from each text edit, or from the trimmed input on an
     * explicit search. Pull-down refresh in search mode reuses it.
     */
    private String mSearchKeyword;
    /**
     * True only when the action extra matches the preview action string. It selects the column
     * mode, is passed to every adapter, and picks the source label in the search event log.
     */
    private boolean mIsSelected;

    // 主页面信息
    private EditText  mSearchKeywordView;
    private ImageView mSearchSongView;
    private TextView  mSearchDelView;

    private TextView        mHeadGreetingView;
    private ImageView mGoBackView;
    private View            mChangeSongHeadView;
    /**
     * Rebuilt each time showHotList or showSearch runs, so it always wraps the component that is
     * current at that moment.
     */
    private SearchColumnsAdapter mSongListAdatper;

    /**
     * Null until showSearch first runs. Callers test it to decide between building the search list
     * and just issuing another search.
     */
    private SearchCollectsComponet mSearchCollectsComponet;
    /**
     * Receives reload, loadMore and retry calls. It is either the column component or the same
     * object as mSearchCollectsComponet.
     */
    private IEntitiesManager<Object> cuurentComponet;

    private PullToRefreshListView mPullRefreshListView;
    /**
     * Set by an explicit search so the next successful load scrolls the list back to the first row
     * once.
     */
    private boolean mIsSearchAction;
    /**
     * Set when a load reports no more pages. The last-item listener consumes it to show the
     * end-of-list toast once.
     */
    private boolean mIsLastLoad;

    private View mLoadingLayout;

    private TextView mWarningTextView;
    private View     mWarningLayout;
    private Button      mRefreshButton;

    /**
     * Container for both the loading and the warning layouts. It is hidden only when results are
     * shown.
     */
    private View mLoadingView;

    private View            mSearchResultLayout;
    private InputMethodManager mInputMethodMgr;

    public static Fragment newInstance(Bundle argus)
    {
        SearchFragment f = new SearchFragment();
        f.setArguments(argus);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The views must be bound before setValues writes into them. The text watcher is added
        // last, so the prefilled setText in setValues does not fire afterTextChanged and start a
        // second search.
        mInputMethodMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        initViews(root);
        setValues();
        addTextChangedListener();
        return root;
    }

    private void setValues()
    {
    	// Requires an arguments bundle, as newInstance sets. In column mode this value is used as
    	// the column id rather than as a search keyword.
    	mSearchKeyword = getArguments().getString("AppDefine.IntentExtra.SEARCH_TEXT_INFO");
        mIsSelected = StringUtil.equalsIgnoreCase(getArguments().getString("AppDefine.IntentExtra.INTENT_ACTION"), "com.iflytek.item.action.preview.SearchActivity");
        if(!mIsSelected)
        {
        	// A prefilled keyword is placed with the cursor at its end and the clear button shown.
        	// With no keyword, the soft keyboard is requested 500 ms later through a Handler on
        	// the current thread.
        	if(StringUtil.isNotBlank(mSearchKeyword))
        	{
	    		mSearchKeywordView.setText(mSearchKeyword);
	    		mSearchKeywordView.setSelection(mSearchKeyword.length());
	    		mSearchDelView.setVisibility(View.VISIBLE);
        	}else{
	    		Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
				@Override
				public void run() {
					mInputMethodMgr.showSoftInput(mSearchKeywordView, 0);
				}
            }, 500);
        	}
    	}
        
        // Search mode runs showSearch even for a blank keyword. That builds the empty search list,
        // but searchSong returns before sending any request.
        if(mIsSelected){
        	showHotList(mSearchKeyword);
        }else{
        	showSearch(mSearchKeyword);
        }
    }
    
    /**
     * Adds the greeting header and an empty footer before setAdapter, which ListView requires on
     * older Android versions. It then triggers the first load. For a greeting extra "X" the header
     * reads "推荐X歌曲".
     */
    private void showHotList(String progoId){
    	 String greeting = getArguments().getString("AppDefine.IntentExtra.SEARCH_TEXT_INFO_GREETING_NAME");
    	 cuurentComponet = new ChangeByColumnIdComponet(progoId);
         cuurentComponet.setLoadListener(mLoadListener);
         mChangeSongHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.view_song_change_item, null);
         mPullRefreshListView.getRefreshableView().addHeaderView(mChangeSongHeadView);
         mHeadGreetingView = (TextView) mChangeSongHeadView.findViewById(R.id.search_song_greeting);
         mHeadGreetingView.setText(("推荐"+greeting+"歌曲"));
         mSongListAdatper = new SearchColumnsAdapter(this, this.cuurentComponet,mIsSelected);
         mSongListAdatper.setTextSearch(false);
         mPullRefreshListView.getRefreshableView().setHeaderDividersEnabled(false);
         mPullRefreshListView.getRefreshableView().setSelection(0);
         mPullRefreshListView.getRefreshableView().addFooterView(new View(getActivity()));
         // Footer dividers are turned off only when the user agent equals this exact string.
         if ("SM701".equals(PhoneUtil.getUserAgent()))
         {
             mPullRefreshListView.getRefreshableView().setFooterDividersEnabled(false);
         }
         mPullRefreshListView.getRefreshableView().setAdapter(mSongListAdatper);
         // The result arrives through mLoadListener, which replaces the loading state with the
         // list or a warning.
         cuurentComponet.reload();
    }
    /**
     * Makes a new search component current and removes the column header if one was added. It
     * attaches a fresh adapter with text-search mode on, then searches for the keyword.
     */
    private void showSearch(String searchKeyword){
    	
    	mSearchCollectsComponet = new SearchCollectsComponet();
        cuurentComponet = mSearchCollectsComponet;
        
        cuurentComponet.setLoadListener(mLoadListener);
        // mChangeSongHeadView is non-null only if showHotList ran, so leaving search mode without
        // it is a no-op here.
        if(mChangeSongHeadView!=null){
        	 mPullRefreshListView.getRefreshableView().removeHeaderView(mChangeSongHeadView);
        }
       
        mSongListAdatper = new SearchColumnsAdapter(this, this.cuurentComponet,mIsSelected);
        mSongListAdatper.setTextSearch(true);
        mPullRefreshListView.getRefreshableView().setSelection(0);
        mPullRefreshListView.getRefreshableView().addFooterView(new View(getActivity()));
        if ("SM701".equals(PhoneUtil.getUserAgent()))
        {
            mPullRefreshListView.getRefreshableView().setFooterDividersEnabled(false);
        }
        mPullRefreshListView.getRefreshableView().setAdapter(mSongListAdatper);
        
        // Blank keywords stop inside searchSong, so the list can exist with no request sent.
        searchSong(searchKeyword);
    }
    private void addTextChangedListener()
    {
        // Only afterTextChanged acts. Each edit searches at once: typing "ab" one character at a
        // time issues a search for "a" and then for "ab".
        mSearchKeywordView.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Clearing the field also empties the search results and pauses global playback.
                if (s.length() == 0)
                {
                    clearSearchText();
                    PlayerCenter.gloablInstance().pause();
                }

                if (s.length() > 0)
                {
                    mSearchDelView.setVisibility(View.VISIBLE);
                    mSearchKeyword = s.toString();
                	// The first non-empty edit in column mode replaces the column list with the
                	// search list.
                	if(mSearchCollectsComponet==null){
                		showSearch(mSearchKeyword);
                	}else{
                		searchSong(mSearchKeyword);
                	}
                }

                
            }

        });
    }

    private void initViews(View root)
    {
        // 搜索部分
        mSearchKeywordView = (EditText) root.findViewById(R.id.search_search_keyword);
        // Only the IME search action is consumed, by returning true. Other editor actions fall
        // through to default handling.
        mSearchKeywordView.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean retVal = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    trySearchSong();
                    retVal = true;
                }
                return retVal;
            }
        });
        mSearchDelView = (TextView) root.findViewById(R.id.seaech_del_view);
        mSearchDelView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // Setting empty text fires the watcher with length 0, which clears the results and
                // pauses playback.
                mSearchKeywordView.setText("");
                mInputMethodMgr.showSoftInput(mSearchKeywordView, 0);
            }
        });
        mSearchSongView = (ImageView) root.findViewById(R.id.search_search_action);
        mSearchSongView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                trySearchSong();
            }
        });
        mGoBackView = (ImageView) root.findViewById(R.id.go_back);
        mGoBackView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	getActivity().onBackPressed();
            }
        });
        // 列表部分
        mPullRefreshListView = (PullToRefreshListView) root.findViewById(R.id.search_song_list_view);
        // Pulling starts disabled. updateData and updateWarning later switch between PULL_FROM_END
        // and DISABLED.
        mPullRefreshListView.setMode(Mode.DISABLED);
        // In search mode a pull-down re-runs the stored keyword search. Otherwise it reloads the
        // column list. A pull-up always asks the current component for the next page.
        mPullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>()
        {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // 歌单歌曲刷新
            	if(cuurentComponet instanceof SearchCollectsComponet){
            		((SearchCollectsComponet) cuurentComponet).searchKeyword(mSearchKeyword);
            	}else{
            		cuurentComponet.reload();
            	}
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
            	cuurentComponet.loadMore();
            }

        });

        mPullRefreshListView.setOnPullEventListener(mOnPullEventListener);
        mPullRefreshListView.setOnLastItemVisibleListener(mOnLastItemVisibleListener);

        // 搜索结果主页面
        mSearchResultLayout = root.findViewById(R.id.search_result_layout);

        // 加载中布局
        mLoadingView = root.findViewById(R.id.loading);
        mLoadingLayout = root.findViewById(R.id.loading_state_layout);

        // 加载错误布局
        mWarningLayout = root.findViewById(R.id.warning_state_layout);
        mWarningTextView = (TextView) root.findViewById(R.id.warning_state_textView);
        mRefreshButton = (Button) root.findViewById(R.id.warning_refresh_button);
        mRefreshButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                // The column list retries with reload. The search list retries through
                // trySearchSong, which re-reads the input field and warns if it is empty.
                if(cuurentComponet!=mSearchCollectsComponet){
                	cuurentComponet.reload();
                }else{
                	trySearchSong();
                }
            }
        });
    }

    /**
     * Hides the clear button, drops the search component's entities and redraws the list.
     */
    private void clearSearchText()
    {
        mSearchDelView.setVisibility(View.INVISIBLE);
        mSearchCollectsComponet.clearEntity();
        mSongListAdatper.notifyDataSetChanged();
    }

    /**
     * Loading, warning and empty states all show mLoadingView and hide the result list. They
     * differ only in which inner layout is visible.
     */
    private void showLoading()
    {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mWarningLayout.setVisibility(View.GONE);
        mSearchResultLayout.setVisibility(View.GONE);
    }

    private void showWarning()
    {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mWarningLayout.setVisibility(View.VISIBLE);
        mSearchResultLayout.setVisibility(View.GONE);
    }

    /**
     * Used for the empty-result code. It shows the message with the retry button hidden and
     * re-enables the search controls that trySearchSong disabled.
     */
    private void showNullWarning(String errorMsg)
    {
        mSearchSongView.setEnabled(true);
        mSearchKeywordView.setEnabled(true);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingLayout.setVisibility(View.GONE);
        mWarningLayout.setVisibility(View.VISIBLE);
        mWarningTextView.setText(errorMsg);
        mRefreshButton.setVisibility(View.GONE);
        mSearchResultLayout.setVisibility(View.GONE);
    }

    /**
     * Re-enables the search controls and reveals the list.
     */
    private void showResultLayout()
    {
        mSearchSongView.setEnabled(true);
        mSearchKeywordView.setEnabled(true);
        mLoadingView.setVisibility(View.GONE);
        mSearchResultLayout.setVisibility(View.VISIBLE);
    }

    private void trySearchSong()
    {
        // Input is trimmed, so "  " becomes empty and only shows the warning toast.
        mSearchKeyword = mSearchKeywordView.getText().toString().trim();
        if (mSearchKeyword.length() <= 0)
        {
            ToastFactory.showWarnToast("请输入关键词~~");
        }
        else
        {
            // 在搜到数据后让界面自动跳到首行
            mIsSearchAction = true;
            // The controls stay disabled until mLoadListener re-enables them through
            // showResultLayout, showNullWarning or updateWarning.
            mSearchSongView.setEnabled(false);
            mSearchKeywordView.setEnabled(false);

            mInputMethodMgr.hideSoftInputFromWindow(mSearchKeywordView.getWindowToken(), 0);
            // As in the text watcher, the first search in column mode builds the search list.
            // Later searches reuse the component.
            if(mSearchCollectsComponet==null){
            	showSearch(mSearchKeyword);
            }else{
            	searchSong(mSearchKeyword);
            }
            
        }
    }

    /**
     * Always queries mSearchCollectsComponet, so callers run showSearch first. A blank keyword
     * returns before logging, the loading state or the playback pause.
     */
    private void searchSong(String keyword)
    {
    	if(StringUtil.isBlank(keyword)){
    		return ;
    	}
    	// The event source label depends on the mode recorded at creation, even after switching to
    	// the search list.
    	if(mIsSelected){
    		EventLogUtil.onEvent("search", "keyword", keyword,"from", "换首歌");
    	}else{
    		EventLogUtil.onEvent("search", "keyword", keyword,"from", "搜索");
    	}
        showLoading();
        PlayerCenter.gloablInstance().pause();
        mSearchCollectsComponet.searchKeyword(keyword);
    }

    private void updateData()
    {
        showResultLayout();
        mPullRefreshListView.onRefreshComplete();

        // More pages enable pull-up. Otherwise pulling stops and mIsLastLoad is armed for the
        // end-of-list toast.
        if (cuurentComponet.hasMore())
        {
            mPullRefreshListView.setMode(Mode.PULL_FROM_END);
        }
        else
        {
            mPullRefreshListView.setMode(Mode.DISABLED);
            mIsLastLoad = true;
        }

        mSongListAdatper.notifyDataSetChanged();

        // The scroll to the top happens once per explicit search, not on load-more or on searches
        // started by typing.
        if (mIsSearchAction)
        {
            mPullRefreshListView.getRefreshableView().setSelection(0);
            mIsSearchAction = false;
        }
    }

    /**
     * With rows already shown, a failed load keeps them and re-enables pull-up so the user can try
     * again. With no rows, the full warning with its retry button replaces the list.
     */
    private void updateWarning()
    {
        mSearchSongView.setEnabled(true);
        mSearchKeywordView.setEnabled(true);
        mPullRefreshListView.onRefreshComplete();

        if (mSongListAdatper.getCount() == 0)
        {
            mPullRefreshListView.setMode(Mode.DISABLED);
            showWarning();
        }
        else
        {
            mPullRefreshListView.setMode(Mode.PULL_FROM_END);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The adapter is created in setValues. The null check covers a resume before that has run.
        if (mSongListAdatper != null)
        {
            mSongListAdatper.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Global playback is paused whenever this fragment leaves the foreground.
        PlayerCenter.gloablInstance().pause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // When an activity started with request_select returns OK, its data is passed on as this
        // activity's result and the activity finishes.
        if (resultCode == Activity.RESULT_OK && requestCode == AppDefine.RequestCode.request_select)
        {
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    /**
     * Errorcode 0 means success and refreshes the list. -2 means an empty result and shows the
     * message with no retry. Any other non-zero code goes through updateWarning. A non-blank
     * message is toasted first for every error.
     */
    private IEntitiesLoadListener   mLoadListener         = new IEntitiesLoadListener()
                                                          {

                                                              @Override
                                                              public void onLoad(int errorcode, String errorMsg)
                                                              {
                                                                  if (errorcode != 0)
                                                                  {
                                                                      if (StringUtil.isNotBlank(errorMsg))
                                                                      {
                                                                          ToastFactory.showWarnToast(errorMsg);
                                                                      }
                                                                      // 内容为空
                                                                      if (errorcode == -2)
                                                                      {
                                                                          showNullWarning(errorMsg);
                                                                      }
                                                                      else
                                                                      {
                                                                          updateWarning();
                                                                      }
                                                                  }
                                                                  else
                                                                  {
                                                                      updateData();
                                                                  }
                                                              }
                                                          };

    /**
     * The last-updated label shows the component's last reload time for pulls from the start and
     * its last load-more time for pulls from the end.
     */
    private OnPullEventListener<ListView>   mOnPullEventListener  = new OnPullEventListener<ListView>()
                                                                  {

                                                                      @Override
                                                                      public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                                                              State state, Mode direction)
                                                                      {
                                                                          if (direction == Mode.PULL_FROM_START)
                                                                          {
                                                                              mPullRefreshListView
                                                                                      .getLoadingLayoutProxy()
                                                                                      .setLastUpdatedLabel(
                                                                                              PullToRefreshTimeUtil
                                                                                                      .getRefreshTime(cuurentComponet
                                                                                                              .getLastReloadTime()));
                                                                          }
                                                                          else if (direction == Mode.PULL_FROM_END)
                                                                          {
                                                                              mPullRefreshListView
                                                                                      .getLoadingLayoutProxy()
                                                                                      .setLastUpdatedLabel(
                                                                                              PullToRefreshTimeUtil
                                                                                                      .getRefreshTime(cuurentComponet
                                                                                                              .getLastLoadMoreTime()));
                                                                          }
                                                                      }
                                                                  };

    /**
     * loadMore is called on every bottom reach. The end toast shows only after a final page. For
     * example, a load reports hasMore false and arms the flag, the next bottom reach toasts and
     * clears it, and later reaches stay silent.
     */
    private OnLastItemVisibleListener mOnLastItemVisibleListener  = new OnLastItemVisibleListener()
                                                                  {

                                                                      @Override
                                                                      public void onLastItemVisible()
                                                                      {
                                                                          cuurentComponet.loadMore();
                                                                          
                                                                          if(mIsLastLoad)
                                                                          {
                                                                              mIsLastLoad=false;
                                                                              
                                                                              ToastUtil.toast(R.string.list_data_end_tip);
                                                                          }
                                                                      }
                                                                  };

}
