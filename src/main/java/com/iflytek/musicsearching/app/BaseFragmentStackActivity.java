/*
 * Hosts one screen whose fragment is picked from the launching intent's action and shown in the
 * shared container layout. On a fresh start createFragment maps the action to a fragment and
 * initFragment either shows it or finishes the activity. addFragmentToStack swaps the container's
 * content and records a back-stack entry only once a fragment already exists. onBackPressed first
 * lets the topmost BaseFragment consume the key before falling back to default handling.
 */
package com.iflytek.musicsearching.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.fragment.AnchorDetailFragment;
import com.iflytek.musicsearching.app.fragment.AnchorListFragment;
import com.iflytek.musicsearching.app.fragment.BaseFragment;
import com.iflytek.musicsearching.app.fragment.BigDiscoverFragment;
import com.iflytek.musicsearching.app.fragment.BindTelNoFragment;
import com.iflytek.musicsearching.app.fragment.BirthInfoEditFragment;
import com.iflytek.musicsearching.app.fragment.BirthListFragment;
import com.iflytek.musicsearching.app.fragment.ContactChooserFragment;
import com.iflytek.musicsearching.app.fragment.MVTemplateFragment;
import com.iflytek.musicsearching.app.fragment.MineInfoFragment;
import com.iflytek.musicsearching.app.fragment.MyMvWorkFragment;
import com.iflytek.musicsearching.app.fragment.SearchFragment;
import com.iflytek.musicsearching.app.fragment.SettingFragment;
import com.iflytek.musicsearching.app.fragment.SongColumnsMoreFragment;
import com.iflytek.musicsearching.app.fragment.ThemeColumnFragment;
import com.iflytek.musicsearching.app.fragment.WebTitleFragment;
import com.iflytek.utils.string.StringUtil;

import java.util.List;
import java.util.ListIterator;

/**
 * 针对没有具体业务功能的Activity适配<br>
 */
public abstract class BaseFragmentStackActivity extends BaseActivity {
    /**
     * The fragment created on a fresh start; it stays null after recreation, when the
     * FragmentManager restores the fragments itself.
     */
    protected Fragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_layout);
        // Only on a fresh start, so a restored activity does not stack a second copy over the
        // fragments the FragmentManager brings back.
        if (savedInstanceState == null) {
            fragment = createFragment();
            initFragment();
        }
    }

    private Fragment createFragment() {
        String action = getIntent().getAction();
        // The action is copied into the extras before they are read below, so the Bundle passed to
        // most fragments carries the action that opened them.
        getIntent().putExtra("AppDefine.IntentExtra.INTENT_ACTION", action);

        Fragment fragment = null;
        // Matching ignores case, and several actions can share one fragment; an action that
        // matches none of these branches makes this method return null.
        if (StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.ContactChooser")) {
            fragment = ContactChooserFragment.newInstance(getIntent().getExtras());
        } else if (StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.AnchorDetailNewActivity")) {
            fragment = AnchorDetailFragment.newInstance(getIntent().getExtras());
        } else if (StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.SearchActivity")
                || StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.preview.SearchActivity")) {
            fragment = SearchFragment.newInstance(getIntent().getExtras());
        } else if (StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.ColumnDetailActivity")
                || StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.preview.ColumnDetailActivity")
				|| StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.returnback.ColumnDetailActivity")
				|| StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.BirthColumnAction")) {
            fragment = ThemeColumnFragment.newInstance(getIntent().getExtras());
        } else if (StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.SettingActivity")) {
            fragment = SettingFragment.newInstance(getIntent().getExtras());
        } else if (StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.MineInfoActivity")) {
            fragment = MineInfoFragment.newInstance(getIntent().getExtras());
        } else if (StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.MVTemplate")) {
            fragment = MVTemplateFragment.newInstance(getIntent().getExtras());
        } else if (StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.MyMvWork")) {
            fragment = MyMvWorkFragment.newInstance(getIntent().getExtras());
        } else if (StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.MyMvWorkFromMake")) {
            // Same fragment as the plain MyMvWork action; the fragment can tell the two apart
            // through the action extra copied above.
            fragment = MyMvWorkFragment.newInstance(getIntent().getExtras());
        } else if (StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.Web")) {
        	fragment = WebTitleFragment.newInstance(getIntent().getExtras());
        } else if(StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.BirthList")) {
			// Built without the intent extras, so this fragment does not receive the action extra.
			fragment = BirthListFragment.newInstance();
		} else if(StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.BirthEdit")) {
			fragment = BirthInfoEditFragment.newInstance(getIntent().getExtras());
		} else if(StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.LoginAction") 
				|| StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.ChangeTelAction")) {
			fragment = BindTelNoFragment.newInstance(getIntent().getExtras());
		} else if(StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.BigDiscoverAction")) {
			fragment = BigDiscoverFragment.newInstance(getIntent().getExtras());
		} else if(StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.AnchorListAction")) {
			fragment = AnchorListFragment.newInstance(getIntent().getExtras());
		} else if(StringUtil.equalsIgnoreCase(action, "com.iflytek.item.action.SongColumnsAction")) {
			fragment = SongColumnsMoreFragment.newInstance();
		}
        return fragment;
    }

    private void initFragment() {
        // A null fragment means the action has no mapping, so the activity closes instead of
        // showing an empty container.
        if (fragment == null) {
            Logger.log().e("未注册对应Fragment的Action");
            finish();
        } else {
            addFragmentToStack(fragment);
        }
    }

    /**
     * 动态添加Fragment到栈
     *
     * @param newFragment
     */
    public void addFragmentToStack(Fragment newFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // replace removes whatever fragment is currently in the container before adding the new
        // one.
        ft.replace(R.id.container, newFragment);

        // The first fragment is not pushed, so back from it finishes the activity rather than
        // leaving an empty container. For example, the first call sees no fragments and skips
        // this, and a second call sees one and pushes, so back returns to the first.
        if (fm.getFragments() != null && fm.getFragments().size() > 0) {
            ft.addToBackStack(null);
        }

        ft.commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // Walks from the end of the list, starting with the most recently added fragment.
        ListIterator<Fragment> iterator = fragments.listIterator(fragments.size());
        while (iterator.hasPrevious()) {
            Fragment fragment = iterator.previous();
            // Fragments that are not BaseFragment cannot take part, so they are skipped.
            if (!(fragment instanceof BaseFragment)) {
                continue;
            }
            // 返回true说明不需要相应后退键行为
            if (((BaseFragment) fragment).onBackPress()) {
                return;
            } else {
                // Only the topmost BaseFragment is asked; once it declines, older fragments are
                // not consulted and default back handling runs.
                break;
            }
        }

        super.onBackPressed();
    }
}
