/*
 * Builds the header of the song-picking screen. The header combines a birthday banner, an MV entry
 * image, a horizontal list of scenes and three sub-pages that share its inflated root. The
 * constructor only stores references and registers for run-config results. onCreateView inflates
 * the layout, finds the views, creates the sub-pages and then calls setValues, which wires the
 * scene adapter and shows the MV image from CommonConfig. A later run-config result swaps that
 * image for the URL it carries. Clicking a scene opens it directly.
 */
package com.iflytek.musicsearching.app.pages;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.adapter.ScenesAdapter;
import com.iflytek.musicsearching.app.widget.HorizontalListView;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.IEntitiesManager;
import com.iflytek.musicsearching.componet.ScenesComponet;
import com.iflytek.musicsearching.componet.anchor.AnchorListComponet;
import com.iflytek.musicsearching.componet.model.SceneEnity;
import com.iflytek.musicsearching.http.request.GetRunConfigRequest;
import com.iflytek.musicsearching.upgrade.RunConfigMgr;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.string.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PointSongHeaderPage extends IPager implements RunConfigMgr.IRunConfigCallBack {

    private ScenesComponet scenesComponet;

    private HorizontalListView mHorizontalListView;

    private View mSongColumnTile;

    private View mThemeLayout;

    private ScenesAdapter scenesAdapter;

    private Context mContext;

    private BirthCyclePage birthCyclePage;

    private HomeBigDiscoverPage bigDiscoverPage;
    
    private HomeNewMvPage mvPage;

    private Fragment mFragment;

    private ImageView mMvEntryView;

    private View birth_guild_root_layout;

    public PointSongHeaderPage(Fragment fragment, AnchorListComponet anchorListComponet, ScenesComponet scenesComponet) {
        mFragment = fragment;
        this.scenesComponet = scenesComponet;
        // The RunConfigMgr callback writes to mMvEntryView, which is assigned only in
        // onCreateView, so the view has to exist before a run-config result arrives.
        RunConfigMgr.getInstance().addRunConfigCallBack(this);
    }

    private View.OnClickListener mMvEntryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EventLogUtil.onEvent("click_mv_banner");
            ActivityJumper.startMvTemplate(mFragment);
        }
    };

    private View.OnClickListener mOnBirthRemindClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EventLogUtil.onEvent("click_birth_banner");
            ActivityJumper.startBirthListActivity(mFragment.getActivity());
        }
    };

    @Override
    public View onCreateView(Context context, int resId) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(resId, null);
        birth_guild_root_layout = root.findViewById(R.id.birth_guild_layout);
        birth_guild_root_layout.setOnClickListener(mOnBirthRemindClick);
        mHorizontalListView = (HorizontalListView) root.findViewById(R.id.song_columns);
        mThemeLayout = root.findViewById(R.id.theme_layout);
        mSongColumnTile = root.findViewById(R.id.song_colums_layout);

        mMvEntryView = (ImageView) root.findViewById(R.id.video_image_view);

        // Each sub-page is given the same inflated root rather than a view of its own.
        birthCyclePage = new BirthCyclePage(mFragment, root);

        bigDiscoverPage = new HomeBigDiscoverPage(mFragment, root, null);

        mvPage = new HomeNewMvPage(mFragment, root);

        // initValues
        setValues();

        return root;
    }

    protected void setValues() {
        scenesComponet.setLoadListener(getLoadColumnsListener());

        scenesAdapter = new ScenesAdapter(mContext, scenesComponet, null);
        mHorizontalListView.setAdapter(scenesAdapter);
        mHorizontalListView.setOnItemClickListener(getOnClickOrderColumnListener());
        // The initial picture URL comes from CommonConfig; OnRunConfigRequestComplete can replace
        // it later through the same method.
        setMvEntryImage(CommonConfig.getConfig("mv_entry_pic_url"));
    }

    private void setMvEntryImage(String url) {
        ImageLoader.getInstance().displayImage(url, mMvEntryView);
        // The click listener is set again on each call, so the image always opens the MV template
        // however many times the picture changes.
        mMvEntryView.setOnClickListener(mMvEntryClickListener);
    }

    private IEntitiesManager.IEntitiesLoadListener getLoadColumnsListener() {
        return new IEntitiesManager.IEntitiesLoadListener() {

            @Override
            public void onLoad(int errorcode, String errorMsg) {
                // Only a failure with a non-blank message produces a toast; any other outcome
                // redraws the list and shows the theme layout once it has items.
                if (errorcode != 0 && StringUtil.isNotBlank(errorMsg)) {
                    ToastFactory.showWarnToast(errorMsg);
                } else {
                    scenesAdapter.notifyDataSetChanged();
                    if (scenesAdapter.getCount() != 0) {
                        mThemeLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    private AdapterView.OnItemClickListener getOnClickOrderColumnListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object o = adapterView.getItemAtPosition(position);
                if (o != null && o instanceof SceneEnity) {
                    SceneEnity entity = (SceneEnity) o;
                    EventLogUtil.onEvent("click_home_scene", "sceneid", entity.progNo, "scenename", entity.title);
                    // Unlike HomeScenesPage, no check on the scene's songs is made here; the
                    // entity is passed to the next screen as it is.
                    ActivityJumper.startDiange(mContext, entity);
                }
            }
        };
    }

    public void showSongColumnsTitle() {
        mSongColumnTile.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        // Of the three sub-pages, only birthCyclePage receives resume and pause.
        birthCyclePage.onResume();
        scenesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        birthCyclePage.onPause();
    }

    @Override
    public void OnRunConfigRequestComplete(GetRunConfigRequest.Result result) {
        setMvEntryImage(result.mvEntryPicUrl);
    }

}
