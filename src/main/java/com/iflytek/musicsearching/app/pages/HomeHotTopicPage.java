/*
 * Shows hot topics from the programs component in an auto-cycling pager with a dot indicator. Each
 * load builds a fresh adapter and resets both the pager and the indicator. Cycling runs between
 * onResume and onPause, and each page selection is mapped back to an indicator dot.
 */
package com.iflytek.musicsearching.app.pages;

import android.support.v4.app.Fragment;
import android.view.View;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.adapter.HomeHotPagerAdapter;
import com.iflytek.musicsearching.app.widget.CircleViewPager;
import com.iflytek.musicsearching.app.widget.GalleryIndication;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.newhome.HomePageProgramsComponet;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 首页热点话题
 *
 */
public class HomeHotTopicPage extends IHomePage {

    @ViewInject(R.id.hot_pager)
    private CircleViewPager mHotPager;
    @ViewInject(R.id.hot_indicator)
    private GalleryIndication mPageIndicator;

    private HomeHotPagerAdapter mHomeHotPagerAdapter;
    private HomePageProgramsComponet mHomePageProgramsComponet;

    public HomeHotTopicPage(Fragment context, View view, HomePageProgramsComponet homePageProgramsComponet) {
        super(context);
        mHomePageProgramsComponet = homePageProgramsComponet;
        ViewUtils.inject(this, view);
        initComponet();
    }

    private void initComponet() {
        mHomePageProgramsComponet.addLoadListener(mLoadListener);
        mHotPager.setOnPagerItemClickListener(mOnPagerItemClickListener);
        // Indicator spacing and the unselected and selected drawables are set once here; the dot
        // count is set on each load.
        mPageIndicator.setPadding(mFragment.getResources().getDimensionPixelSize(R.dimen.gallery_padding));
        mPageIndicator.setFlagRes(R.drawable.indication_unselected, R.drawable.indication_selected);
    }

    @Override
    public void onLoadComponet() {
    }

    @Override
    public void onResume() {
        mHotPager.startCirclePage();
    }

    @Override
    public void onPause() {
        mHotPager.stopCirclePage();
    }


    private IEntitiesManager.IEntitiesLoadListener mLoadListener = new IEntitiesManager.IEntitiesLoadListener() {
        @Override
        public void onLoad(int code, String errorMsg) {
            // Only a failure with a non-blank message stops the update; a failure with a blank
            // message still rebuilds the pager from the component.
            if (code != 0 && StringUtil.isNotBlank(errorMsg)) {
                ToastFactory.showWarnToast(errorMsg);
                return;
            }
            mHomeHotPagerAdapter = new HomeHotPagerAdapter(mFragment, mHomePageProgramsComponet);
            mHotPager.setAdapter(mHomeHotPagerAdapter);
            mHomeHotPagerAdapter.notifyDataSetChanged();
            // Starts at a multiple of the item count, so the position maps to index 0 and matches
            // select(0) below; with 5 items the pager starts at 5000.
            mHotPager.setCurrentItem(mHomeHotPagerAdapter.getItemCount() * 1000, false);
            mPageIndicator.setNumber(mHomeHotPagerAdapter.getItemCount());
            mPageIndicator.select(0);
        }
    };

    private CircleViewPager.OnPagerItemClickListener mOnPagerItemClickListener = new CircleViewPager.OnPagerItemClickListener() {
        @Override
        public void onPageSelected(int position) {
            // The check skips the modulo when there are no items, since position % 0 would throw;
            // otherwise, for example, position 5003 with 5 items selects dot 3.
            if (mHomeHotPagerAdapter.getItemCount() > 0) {
                mPageIndicator.select(position % mHomeHotPagerAdapter.getItemCount());
            }
        }
    };

}
