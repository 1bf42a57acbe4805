/*
 * Shows a pull-to-refresh list of anchors whose data lives in an AnchorListComponet, which the
 * adapter also reads from. onCreateView injects views, wires the listeners and then starts a
 * reload. Every load result comes back through one load listener: it ends the refresh animation,
 * refreshes the adapter, switches between the loading, failure and list states, and uses hasMore()
 * to decide whether pull-up paging stays enabled. Pull-down reloads, pull-up loads more and the
 * retry button reloads. A tapped item opens the anchor detail screen, an anchor handed back from
 * it replaces the matching entry, and playback stops when the fragment pauses.
 */
package com.iflytek.musicsearching.app.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.adapter.AnchorAdapter;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.AppDefine;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.anchor.AnchorListComponet;
import com.iflytek.musicsearching.componet.model.AnchorEntity;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.PullToRefreshTimeUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

public class AnchorListFragment extends BaseFragment {

    @ViewInject(R.id.title_content)
    private TextView titleView;

    @ViewInject(R.id.warning_refresh_button)
    private Button warning_refresh_button;

    @ViewInject(R.id.loading_state_layout)
    private View isLoadingView;

    @ViewInject(R.id.loadingView)
    private View loadingView;

    @ViewInject(R.id.warning_state_layout)
    private View loadingFailView;

    @ViewInject(R.id.fragment_anchor_list_listview)
    private PullToRefreshListView fragment_anchor_list_listview;

    /**
     * Owns the list data; the adapter is built on it, so notifyDataSetChanged shows whatever
     * reload, loadMore or updateAnchor left in it.
     */
    private AnchorListComponet anchorListComponent;
    private AnchorAdapter anchorListAdapter;

    /**
     * Stores data as the fragment's arguments, which Android keeps with the fragment when it is
     * recreated.
     */
    public static AnchorListFragment newInstance(Bundle data) {
        AnchorListFragment fragment = new AnchorListFragment();

        fragment.setArguments(data);

        return fragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_anchor_list, null);
        // Must run before any @ViewInject field is touched, titleView included, and it also binds
        // the @OnClick and @OnItemClick methods below.
        ViewUtils.inject(this, view);
        
        titleView.setText("主播送");
        
        // initViews must come before setValues: reload needs the component created and its load
        // listener set, or the first result would be lost.
        initViews();
        setValues();

        return view;
    }

    private void initViews() {
        anchorListComponent = new AnchorListComponet();

        // Only updates the header or footer's last-updated label; loading is started by the
        // refresh listener.
        fragment_anchor_list_listview.setOnPullEventListener(getPullEnventListener());
        fragment_anchor_list_listview.setOnRefreshListener(getRefreshListener2());

        anchorListAdapter = new AnchorAdapter(getActivity(), anchorListComponent);

        fragment_anchor_list_listview.setAdapter(anchorListAdapter);

        // Set after the adapter, so notifyDataSetChanged in the listener always finds an attached
        // adapter.
        anchorListComponent.setLoadListener(getAchorListLoadListener());
    }

    private void setValues() {
        anchorListComponent.reload();
    }

    private IEntitiesManager.IEntitiesLoadListener getAchorListLoadListener() {
        return new IEntitiesManager.IEntitiesLoadListener() {

            @Override
            public void onLoad(int errorcode, String errorMsg) {
                Logger.log().d("IEntityLoadListener onLoad");

                // Runs before the result is checked, so the pull header or footer is released
                // after both success and failure.
                fragment_anchor_list_listview.onRefreshComplete();

                anchorListAdapter.notifyDataSetChanged();

                // A non-zero code means failure. If no rows exist the failure panel with its retry
                // button is shown; otherwise earlier rows stay and only the overlay is hidden.
                if(errorcode != 0){
                    if(anchorListAdapter.getCount()==0){
                        loadingView.setVisibility(View.VISIBLE);
                        isLoadingView.setVisibility(View.GONE);
                        loadingFailView.setVisibility(View.VISIBLE);
                    }
                    else
                        loadingView.setVisibility(View.GONE);

                    // A failure with a blank message hides the overlay without a toast.
                    if(StringUtil.isNotBlank(errorMsg)){
                        ToastFactory.showWarnToast(errorMsg);
                    }
                }
                else{
                    loadingView.setVisibility(View.GONE);
                    // BOTH lets a pull from the end call loadMore; once there is nothing more,
                    // only pull-down reload stays on.
                    if(anchorListComponent.hasMore()){
                        fragment_anchor_list_listview.setMode(PullToRefreshBase.Mode.BOTH);
                    }else {
                        fragment_anchor_list_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
            }
        };
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> getRefreshListener2() {
        return new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                anchorListComponent.reload();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                anchorListComponent.loadMore();

            }
        };
    }

    private PullToRefreshBase.OnPullEventListener<ListView> getPullEnventListener() {
        return new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView,
                                    PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {

                    // The label shows the last reload time for a pull-down and the last loadMore
                    // time for a pull-up, formatted by PullToRefreshTimeUtil.
                    fragment_anchor_list_listview.getLoadingLayoutProxy().setLastUpdatedLabel(PullToRefreshTimeUtil.getRefreshTime(anchorListComponent.getLastReloadTime()));
                } else if (direction == PullToRefreshBase.Mode.PULL_FROM_END) {

                    fragment_anchor_list_listview.getLoadingLayoutProxy().setLastUpdatedLabel(PullToRefreshTimeUtil.getRefreshTime(anchorListComponent.getLastLoadMoreTime()));
                }
            }
        };
    }

    /**
     * Swaps the failure panel for the spinner and reloads; loadingView is still visible from the
     * failure state, and the outcome returns through the load listener.
     */
    @OnClick(R.id.warning_refresh_button)
    private void onRetryClick(View view) {
        isLoadingView.setVisibility(View.VISIBLE);
        loadingFailView.setVisibility(View.GONE);
        anchorListComponent.reload();
    }

    @OnClick(R.id.go_back)
    private void onBackClick(View view) {
        onBackPress();
    }

    @Override
    public boolean onBackPress() {
        EventLogUtil.onEvent("back_new_anchor_list");

        // Finishes the host activity before returning the base result of false.
        getActivity().finish();
        return super.onBackPress();
    }

    @OnItemClick(R.id.fragment_anchor_list_listview)
    private void onItemClick(AdapterView<?> parent, View v, int position, long id){

        // parent.getItemAtPosition lets the ListView offset any header rows the pull-to-refresh
        // view adds, which indexing the adapter by position would not.
        AnchorEntity anchor = (AnchorEntity)parent.getItemAtPosition(position);

        EventLogUtil.onEvent("click_list_new_anchor_item", "anchorid", String.valueOf(anchor.id), "anchorname", anchor.name);

        // onActivityResult below handles the request_anchor result.
        ActivityJumper.startAnchorDetail(this, anchor);

    }

    @Override
    public void onPause() {
        super.onPause();

        // Runs after the base onPause has logged the page end, and stops the shared player
        // whenever this screen leaves the foreground.
        PlayerCenter.gloablInstance().stop();
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored, so data is only read when the result is RESULT_OK.
		if(resultCode != Activity.RESULT_OK)
			return;

		switch(requestCode){
            case AppDefine.RequestCode.request_anchor:
                // The anchor comes back under the literal key "AppDefine.Anchor.Back"; the
                // component updates its copy and the adapter is told to redraw.
                AnchorEntity entity = (AnchorEntity)data.getSerializableExtra("AppDefine.Anchor.Back");

                anchorListComponent.updateAnchor(entity);
                anchorListAdapter.notifyDataSetChanged();

                break;
		}
	}
}
