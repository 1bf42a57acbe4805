/*
 * Shows the discover list, loaded page by page through a BigDiscoverComponent. On every load
 * result the fragment copies all of the component's entities into its own list, generates each
 * entity's id, sorts the list by id in descending order and hands it to the adapter. Only pull-up
 * is used: it asks for the next page using the date of the last entry, and it is disabled once the
 * component has no more. A failed load that leaves nothing to show brings up the retry panel. A
 * tapped entry is logged and opened in a web page.
 */
package com.iflytek.musicsearching.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.adapter.BigDiscoverListAdapter;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.newhome.BigDiscoverComponent;
import com.iflytek.musicsearching.componet.newhome.BigDiscoverEntity;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * 新发现 大列表
 *
 */
public class BigDiscoverFragment extends BaseFragment {

    @ViewInject(R.id.title_content)
    private TextView titleView;

    @ViewInject(R.id.warning_refresh_button)
    private Button warning_refresh_button;

    @ViewInject(R.id.loading_state_layout)
    private View isLoadingView;

    @ViewInject(R.id.warning_state_layout)
    private View loadingFailView;

    @ViewInject(R.id.loadingView)
    private View loadingView;

    @ViewInject(R.id.fragment_discover_content_listview)
    private PullToRefreshListView fragment_discover_content_listview;

    private BigDiscoverListAdapter discoverAdapter;
    private BigDiscoverComponent discoverComponent;
    /**
     * A snapshot rebuilt from the component on every load; its last element is the paging cursor
     * for pull-up.
     */
    private List<BigDiscoverEntity> list = new ArrayList<BigDiscoverEntity>();

    public static BigDiscoverFragment newInstance(Bundle data) {
        BigDiscoverFragment fragment = new BigDiscoverFragment();
        fragment.setArguments(data);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the activity's inflater and no parent, so the root view's layout params
        // from the XML are not applied against a container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_bigdiscover, null);
        ViewUtils.inject(this, view);

        initView();

        return view;
    }

    private void initView(){
        titleView.setText(R.string.discover_title);

        discoverComponent = new BigDiscoverComponent();
        discoverAdapter = new BigDiscoverListAdapter(getActivity());

        fragment_discover_content_listview.setAdapter(discoverAdapter);
        fragment_discover_content_listview.setOnRefreshListener(getOnRefreshListener2());
        // Only pull-from-end is ever enabled, so onPullDownToRefresh below has nothing to do.
        fragment_discover_content_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // The listener is set before reload so the first result is delivered.
        discoverComponent.setLoadListener(getComponentLoadListener());
        discoverComponent.reload();
    }

    private  PullToRefreshBase.OnRefreshListener2<ListView> getOnRefreshListener2() {
        return new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            // 查阅更多触发刷新
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no entries there is no date to page from, and the pull does nothing.
                if(null != list && list.size() >= 1){
                    BigDiscoverEntity entity = list.get(list.size() -1);
                    // The list is sorted by descending id, so the last element has the smallest
                    // id; for ids 30, 20, 10, list.get(2) is the id 10 entry and its getLastDate()
                    // is passed.
                    discoverComponent.loadMore(entity.getLastDate());
                }
            }
        };
    }

    @OnClick(R.id.go_back)
    private void onBackClick(View view) {
        onBackPress();
    }

    @Override
    public boolean onBackPress() {
        EventLogUtil.onEvent("back_discover_list");

        // Logs the back event and finishes the host activity; returns false.
        getActivity().finish();
        return false;
    }

    private IEntitiesManager.IEntitiesLoadListener getComponentLoadListener(){
        return new IEntitiesManager.IEntitiesLoadListener() {
            @Override
            public void onLoad(int errorcode, String errorMsg) {
                // Clearing and collecting again makes the list mirror everything the component
                // holds, whether this result came from reload or loadMore.
                list.clear();
                discoverComponent.collectAllEntities(list);

                for(int i = 0; i < list.size();i++){
                    BigDiscoverEntity entity = list.get(i);
                    // Ids must be generated before sorting, because the comparator orders by id.
                    entity.generateId();
                }

                Collections.sort(list, new DiscoverEntityComp());

                fragment_discover_content_listview.onRefreshComplete();
                // Pull-up paging stays on only while the component reports more; otherwise the
                // list view's pull modes are disabled.
                fragment_discover_content_listview.setMode(discoverComponent.hasMore() ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.DISABLED);
                discoverAdapter.notifyDataSetChange(list);

                // After a failure with no rows the retry panel shows; after a failure with rows,
                // or after success, all three state views are hidden.
                if(errorcode != 0){
                    if(discoverAdapter.getCount() == 0){
                        loadingView.setVisibility(View.VISIBLE);
                        isLoadingView.setVisibility(View.GONE);
                        loadingFailView.setVisibility(View.VISIBLE);
                    }else{
                        loadingView.setVisibility(View.GONE);
                        isLoadingView.setVisibility(View.GONE);
                        loadingFailView.setVisibility(View.GONE);
                    }
                }else{
                    loadingView.setVisibility(View.GONE);
                    isLoadingView.setVisibility(View.GONE);
                    loadingFailView.setVisibility(View.GONE);
                }
            }
        };
    }

    @OnClick(R.id.warning_refresh_button)
    private void onReloadClick(View view){

        // All three state views are set so the spinner shows and the failure panel hides, whatever
        // state the last load left.
        loadingView.setVisibility(View.VISIBLE);
        isLoadingView.setVisibility(View.VISIBLE);
        loadingFailView.setVisibility(View.GONE);

        discoverComponent.reload();

    }

    @OnItemClick(R.id.fragment_discover_content_listview)
    public void onItemClick(AdapterView<?> parent, View view,
                                      int position, long id){
        BigDiscoverEntity entity = (BigDiscoverEntity) parent.getItemAtPosition(position);

        // Logs the entry's tag and showDate before opening it.
        EventLogUtil.onEvent("click_discover_list_item", "discovertag", entity.props.tag, "discovertime",entity.showDate);

        ActivityJumper.startDiscoverWeb(this, entity);
    }



    /**
     * Sorts in descending id order: for lhs.id 5 and rhs.id 9 it returns 1, so the id 9 entry
     * comes first. Explicit comparisons are used rather than subtraction, so large ids cannot
     * overflow the result.
     */
    public class DiscoverEntityComp implements Comparator<BigDiscoverEntity>{
        @Override
        public int compare(BigDiscoverEntity lhs, BigDiscoverEntity rhs) {
            if(lhs.id < rhs.id){
                return 1;
            }

            if(lhs.id > rhs.id){
                return -1;
            }

            return 0;
        }
    }


}
