/*
 * Binds the home page's horizontal list of song columns and its vertical hot-song list to adapters
 * that read from the shared programs component, and refreshes both when the component reports a
 * load. Tapping the last column item opens the full column list; tapping any other item opens that
 * column's detail page.
 */
package com.iflytek.musicsearching.app.pages;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.adapter.HomeHotSongColumnsAdapter;
import com.iflytek.musicsearching.app.adapter.HomeHotSongsAdapter;
import com.iflytek.musicsearching.app.widget.HorizontalListView;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.model.SongColumnEntity;
import com.iflytek.musicsearching.componet.newhome.HomePageProgramsComponet;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.common.ViewUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

/**
 * 首页热门歌曲
 *
 */
public class HomeHotSongsPage extends IHomePage {

    @ViewInject(R.id.hot_song_columns)
    private HorizontalListView mSongColumnsList;

    @ViewInject(R.id.hot_song)
    private ListView mSongList;

    private HomeHotSongsAdapter mHotSongAdatper;
    private HomeHotSongColumnsAdapter mSongColumnsAdatper;

    private HomePageProgramsComponet mHomePageProgramsComponet;

    public HomeHotSongsPage(Fragment context, View view, HomePageProgramsComponet homePageProgramsComponet) {
        super(context);
        mHomePageProgramsComponet = homePageProgramsComponet;
        // Views are injected before initComponet, which sets adapters on them.
        ViewUtils.inject(this, view);
        initComponet();
    }

    private void initComponet() {
        // Registering the listener here means each component load notifies both adapters created
        // below.
        mHomePageProgramsComponet.addLoadListener(mHomeSongColumnsLoadListener);
        mSongColumnsAdatper = new HomeHotSongColumnsAdapter(mFragment.getActivity(), mHomePageProgramsComponet);
        mSongColumnsList.setAdapter(mSongColumnsAdatper);

        mHotSongAdatper = new HomeHotSongsAdapter(mFragment.getActivity(), mHomePageProgramsComponet);
        mSongList.setAdapter(mHotSongAdatper);
        mSongList.setFocusable(false);
    }

    private IEntitiesManager.IEntitiesLoadListener mHomeSongColumnsLoadListener = new IEntitiesManager.IEntitiesLoadListener() {
        @Override
        public void onLoad(int code, String errorMsg) {
            // Adapters are notified only on success (code 0), but the list height is reset after
            // every load, failed ones included.
            if (code == 0) {
                mSongColumnsAdatper.notifyDataSetChanged();
                mHotSongAdatper.notifyDataSetChanged();
            }
            ViewUtil.resetListViewHeight(mSongList);

        }
    };

    @Override
    public void onLoadComponet() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @OnItemClick(R.id.hot_song_columns)
    public void OnClickSongColumnsItem(AdapterView<?> parent, View view, int position, long id) {
        // The last position is treated as a "more" entry: with 6 items, position 5 opens the
        // more-columns page and positions 0 to 4 open column details.
        if (position == mSongColumnsAdatper.getCount() - 1) {
            EventLogUtil.onEvent("click_home_column_more");
            ActivityJumper.startSongColumnsMoreActivity(mFragment);
        } else {
            // The cast relies on the columns adapter returning a SongColumnEntity for every
            // position before the last.
            SongColumnEntity songColumnEntity = (SongColumnEntity) parent.getItemAtPosition(position);
            EventLogUtil.onEvent("click_home_column", "columnid", songColumnEntity.progNo, "columnname", songColumnEntity.title);
            ActivityJumper.startColumnDetail(mFragment, songColumnEntity, "com.iflytek.item.action.ColumnDetailActivity");
        }
    }
}
