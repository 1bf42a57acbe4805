/*
 * Shows up to four discover entries from the home page programs component in a 2x2 grid, and opens
 * the matching page when a cell is tapped. The constructor registers a load listener on the
 * component before it builds the view. On each later load the listener clears the shared entity
 * list, refills it from the component and runs setValues, which chooses how many cells to fill
 * from the list size. Each filled cell's root layout is tagged with its entity, and the four click
 * handlers read that tag back to log the click and open the discover web page with the context
 * saved when the view was created.
 */
package com.iflytek.musicsearching.app.pages;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.newhome.BigDiscoverEntity;
import com.iflytek.musicsearching.componet.newhome.HomePageProgramsComponet;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页发现page
 *
 */
public class HomeBigDiscoverPage extends IHomePage {

    /**
     * Clickable root of each grid cell; refreshDiscoverView stores the cell's BigDiscoverEntity in
     * it with setTag so the click handlers can read it back.
     */
    @ViewInject(R.id.discover_top_left_root_layout)
    private View discover_top_left_root_layout;
    @ViewInject(R.id.discover_bottom_left_root_layout)
    private View discover_bottom_left_root_layout;
    @ViewInject(R.id.discover_top_right_root_layout)
    private View discover_top_right_root_layout;
    @ViewInject(R.id.discover_bottom_right_root_layout)
    private View discover_bottom_right_root_layout;

    /**
     * Container of the whole grid, shown or hidden as a unit by refreshDiscoverView.
     */
    @ViewInject(R.id.big_discover_parent_layout)
    private View big_discover_parent_layout;
    @ViewInject(R.id.big_discover_more_tv)
    private TextView big_discover_more_tv;

    /**
     * Per-cell views: the title view receives the entity's props.tag, the image view its picture
     * and the des view the entity's title.
     */
    @ViewInject(R.id.big_discover_top_right_title)
    private TextView big_discover_top_right_title;
    @ViewInject(R.id.big_discover_top_right_imv)
    private ImageView big_discover_top_right_imv;
    @ViewInject(R.id.big_discover_top_right_des)
    private TextView big_discover_top_right_des;

    @ViewInject(R.id.big_discover_top_left_title)
    private TextView big_discover_top_left_title;
    @ViewInject(R.id.big_discover_top_left_imv)
    private ImageView big_discover_top_left_img;
    @ViewInject(R.id.big_discover_top_left_des)
    private TextView big_discover_top_left_des;

    @ViewInject(R.id.big_discover_bottom_left_title)
    private TextView big_discover_bottom_left_title;
    @ViewInject(R.id.big_discover_bottom_left_imv)
    private ImageView big_discover_bottom_left_img;
    @ViewInject(R.id.big_discover_bottom_left_des)
    private TextView big_discover_bottom_left_des;

    @ViewInject(R.id.big_discover_bottom_right_title)
    private TextView big_discover_bottom_right_title;
    @ViewInject(R.id.big_discover_bottom_right_imv)
    private ImageView big_discover_bottom_right_imv;
    @ViewInject(R.id.big_discover_bottom_right_des)
    private TextView big_discover_bottom_right_des;

    /**
     * Source of discover entries; collectAllFindProgs fills the list below on each load.
     */
    private HomePageProgramsComponet homePageComponent;
    /**
     * Filled only by the load listener, so it is still empty at the first setValues call and the
     * grid starts hidden.
     */
    private List<BigDiscoverEntity> homeDiscoverEntityList;
    /**
     * Activity context saved by onCreateView; the click handlers start activities with it, so they
     * rely on onCreateView having run.
     */
    private Context context;

    public HomeBigDiscoverPage(Fragment fragment, View view, HomePageProgramsComponet homePageComponent) {
        super(fragment);
        this.homePageComponent = homePageComponent;
        // The list must exist before onCreateView runs, because setValues reads its size.
        homeDiscoverEntityList = new ArrayList<BigDiscoverEntity>();
        this.homePageComponent.addLoadListener(getLoadListener());
        onCreateView(fragment.getActivity(), view);
    }


    /**
     * 初始化界面
     */
    public void onCreateView(Context context, View view) {
        // Binds the annotated fields and click handlers to views under the given root; this must
        // come before setValues, which writes to those fields.
        ViewUtils.inject(this, view);
        this.context = context;
        setValues();
    }

    /**
     * 设置显示值
     */
    private void setValues() {
        // Maps the list size to a cell count. 0 or 1 entries give 1, which falls to the default
        // case and hides the grid. 2 and 3 map to themselves. Any count of 4 or more uses only the
        // first four entries, so with 6 entries, indexes 4 and 5 are not shown.
        if (homeDiscoverEntityList.size() < 2) {
            refreshDiscoverView(1);
        } else {
            int discoverCnt = homeDiscoverEntityList.size();
            if (discoverCnt == 2)
                refreshDiscoverView(2);
            else if (discoverCnt == 3)
                refreshDiscoverView(3);
            else if (discoverCnt >= 4)
                refreshDiscoverView(4);
        }
    }


    /**
     * 刷新四格布局显示
     *
     * @param showGridCnt
     */
    private void refreshDiscoverView(int showGridCnt) {
        // Entries fill cells in the order top-left, top-right, then bottom-left and bottom-right,
        // and a cell without an entry is set GONE; showGridCnt never exceeds the list size when it
        // comes from setValues, so every get(i) here has an entry.
        switch (showGridCnt) {
            // Two entries: only the top row shows, and both cells use the large picture
            // (bpicture).
            case 2:
                big_discover_parent_layout.setVisibility(View.VISIBLE);
                discover_top_left_root_layout.setVisibility(View.VISIBLE);
                discover_bottom_left_root_layout.setVisibility(View.GONE);
                discover_top_right_root_layout.setVisibility(View.VISIBLE);
                discover_bottom_right_root_layout.setVisibility(View.GONE);
                //描述
                big_discover_top_left_des.setText(homeDiscoverEntityList.get(0).title);
                big_discover_top_right_des.setText(homeDiscoverEntityList.get(1).title);
                //标签
                big_discover_top_left_title.setText(homeDiscoverEntityList.get(0).props.tag);
                big_discover_top_right_title.setText(homeDiscoverEntityList.get(1).props.tag);
                //图片
                ImageLoader.getInstance().displayImage(homeDiscoverEntityList.get(0).props.bpicture, big_discover_top_left_img);
                ImageLoader.getInstance().displayImage(homeDiscoverEntityList.get(1).props.bpicture, big_discover_top_right_imv);
                //绑定实体信息
                discover_top_left_root_layout.setTag(homeDiscoverEntityList.get(0));
                discover_top_right_root_layout.setTag(homeDiscoverEntityList.get(1));
                break;
            // Three entries: top-left keeps the large picture, entries 1 and 2 fill the right
            // column with the small picture (spicture), and bottom-left stays hidden.
            case 3:
                big_discover_parent_layout.setVisibility(View.VISIBLE);
                discover_top_left_root_layout.setVisibility(View.VISIBLE);
                discover_bottom_left_root_layout.setVisibility(View.GONE);
                discover_top_right_root_layout.setVisibility(View.VISIBLE);
                discover_bottom_right_root_layout.setVisibility(View.VISIBLE);
                //描述
                big_discover_top_left_des.setText(homeDiscoverEntityList.get(0).title);
                big_discover_top_right_des.setText(homeDiscoverEntityList.get(1).title);
                big_discover_bottom_right_des.setText(homeDiscoverEntityList.get(2).title);
                //标签
                big_discover_top_left_title.setText(homeDiscoverEntityList.get(0).props.tag);
                big_discover_top_right_title.setText(homeDiscoverEntityList.get(1).props.tag);
                big_discover_bottom_right_title.setText(homeDiscoverEntityList.get(2).props.tag);
                //图片
                ImageLoader.getInstance().displayImage(homeDiscoverEntityList.get(0).props.bpicture, big_discover_top_left_img);
                ImageLoader.getInstance().displayImage(homeDiscoverEntityList.get(1).props.spicture, big_discover_top_right_imv);
                ImageLoader.getInstance().displayImage(homeDiscoverEntityList.get(2).props.spicture, big_discover_bottom_right_imv);
                //绑定实体信息
                discover_top_left_root_layout.setTag(homeDiscoverEntityList.get(0));
                discover_top_right_root_layout.setTag(homeDiscoverEntityList.get(1));
                discover_bottom_right_root_layout.setTag(homeDiscoverEntityList.get(2));
                break;
            // Four entries: the top row uses bpicture and the bottom row uses spicture.
            case 4:
                big_discover_parent_layout.setVisibility(View.VISIBLE);
                discover_top_left_root_layout.setVisibility(View.VISIBLE);
                discover_bottom_left_root_layout.setVisibility(View.VISIBLE);
                discover_top_right_root_layout.setVisibility(View.VISIBLE);
                discover_bottom_right_root_layout.setVisibility(View.VISIBLE);
                //描述
                big_discover_top_left_des.setText(homeDiscoverEntityList.get(0).title);
                big_discover_top_right_des.setText(homeDiscoverEntityList.get(1).title);
                big_discover_bottom_left_des.setText(homeDiscoverEntityList.get(2).title);
                big_discover_bottom_right_des.setText(homeDiscoverEntityList.get(3).title);
                //标签
                big_discover_top_left_title.setText(homeDiscoverEntityList.get(0).props.tag);
                big_discover_top_right_title.setText(homeDiscoverEntityList.get(1).props.tag);
                big_discover_bottom_left_title.setText(homeDiscoverEntityList.get(2).props.tag);
                big_discover_bottom_right_title.setText(homeDiscoverEntityList.get(3).props.tag);
                //图片
                ImageLoader.getInstance().displayImage(homeDiscoverEntityList.get(0).props.bpicture, big_discover_top_left_img);
                ImageLoader.getInstance().displayImage(homeDiscoverEntityList.get(1).props.bpicture, big_discover_top_right_imv);
                ImageLoader.getInstance().displayImage(homeDiscoverEntityList.get(2).props.spicture, big_discover_bottom_left_img);
                ImageLoader.getInstance().displayImage(homeDiscoverEntityList.get(3).props.spicture, big_discover_bottom_right_imv);
                //绑定实体信息
                discover_top_left_root_layout.setTag(homeDiscoverEntityList.get(0));
                discover_top_right_root_layout.setTag(homeDiscoverEntityList.get(1));
                discover_bottom_left_root_layout.setTag(homeDiscoverEntityList.get(2));
                discover_bottom_right_root_layout.setTag(homeDiscoverEntityList.get(3));
                break;
            // Reached with 1 from setValues, that is, with fewer than two entries.
            default:
                big_discover_parent_layout.setVisibility(View.GONE);
                break;
        }

        big_discover_parent_layout.setVisibility(View.GONE);//当前始终隐藏该区域

    }


    @Override
    public void onLoadComponet() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * 点击更多
     *
     * @param view
     */
    @OnClick(R.id.big_discover_more_tv)
    public void onMoreDiscoverClick(View view) {
        // Logs the click before launching; the target activity is found by the intent action
        // alone, with no data or extras.
        EventLogUtil.onEvent("click_home_discover_more");
        Intent intent = new Intent();
        intent.setAction("com.iflytek.item.action.BigDiscoverAction");
        context.startActivity(intent);
    }


    /**
     * The four cell handlers differ only in their debug text; each logs the bound entity and opens
     * its web page.
     */
    @OnClick(R.id.discover_top_left_root_layout)
    private void onTopLeftImvClick(View view) {
        Logger.log().d("点击了首页发现左上角");
        // Gets the entity that refreshDiscoverView bound to this cell; the cast relies on
        // BigDiscoverEntity being the only kind of value set as a tag.
        BigDiscoverEntity bigDiscoverEntity = (BigDiscoverEntity) view.getTag();
        onHomeDiscoverLog(bigDiscoverEntity);
        ActivityJumper.startDiscoverWeb(context, bigDiscoverEntity);
    }

    @OnClick(R.id.discover_bottom_left_root_layout)
    private void onBottomLeftImvClick(View view) {
        Logger.log().d("点击了首页发现左下角");
        BigDiscoverEntity bigDiscoverEntity = (BigDiscoverEntity) view.getTag();
        onHomeDiscoverLog(bigDiscoverEntity);
        ActivityJumper.startDiscoverWeb(context, bigDiscoverEntity);
    }

    @OnClick(R.id.discover_top_right_root_layout)
    private void onTopRightImvClick(View view) {
        Logger.log().d("点击了首页发现右上角");
        BigDiscoverEntity bigDiscoverEntity = (BigDiscoverEntity) view.getTag();
        onHomeDiscoverLog(bigDiscoverEntity);
        ActivityJumper.startDiscoverWeb(context, bigDiscoverEntity);
    }

    @OnClick(R.id.discover_bottom_right_root_layout)
    private void onBottomRightImvClick(View view) {
        Logger.log().d("点击了首页发现右下角");
        BigDiscoverEntity bigDiscoverEntity = (BigDiscoverEntity) view.getTag();
        onHomeDiscoverLog(bigDiscoverEntity);
        ActivityJumper.startDiscoverWeb(context, bigDiscoverEntity);
    }

    private void onHomeDiscoverLog(BigDiscoverEntity bigDiscoverEntity) {
        // Sends the entity's tag and showDate as the discovertag and discovertime parameters of
        // the click event.
        EventLogUtil.onEvent("click_discover_home_item", "discovertag", bigDiscoverEntity.props.tag,"discovertime",bigDiscoverEntity.showDate);
    }

    /**
     * 首页发现数据加载Listener
     *
     * @return
     */
    private IEntitiesManager.IEntitiesLoadListener getLoadListener() {
        // One listener serves the whole life of this page. onLoad ignores code and errorMsg, so a
        // failed load still rebuilds the grid from whatever the component holds.
        return new IEntitiesManager.IEntitiesLoadListener() {
            @Override
            public void onLoad(int code, String errorMsg) {
                // Clearing first keeps entries from an earlier load out of the refilled list.
                homeDiscoverEntityList.clear();
                homePageComponent.collectAllFindProgs(homeDiscoverEntityList);
                setValues();
            }
        };
    }
}
