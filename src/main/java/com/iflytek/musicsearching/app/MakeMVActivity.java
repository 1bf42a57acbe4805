/*
 * Drives MV editing in two steps, Preview and Clip, both reading the MakeMVController built from
 * an MVTemplate. The template comes from the launch intent, or from saved state on recreation, and
 * without it the activity finishes. Preview is placed in the container first; startMVClip stacks
 * Clip above it on the back stack, and back presses go to the topmost BaseFragment before popping.
 */
package com.iflytek.musicsearching.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.fragment.BaseFragment;
import com.iflytek.musicsearching.app.fragment.MakeMVClipFragment;
import com.iflytek.musicsearching.app.fragment.MakeMVPreviewFragment;
import com.iflytek.musicsearching.componet.MakeMVController;
import com.iflytek.musicsearching.componet.model.MVTemplate;

import java.util.List;
import java.util.ListIterator;

/**
 * 视频编辑页面.
 */

public class MakeMVActivity extends BaseActivity {

	/**
	 * Editing steps; getInstanceById maps each to its single fragment instance.
	 */
	public enum MAKE_MV_STEP {
		Preview, Clip
	}

	private MakeMVPreviewFragment mmPreviewFragment;
	private MakeMVClipFragment mmClipFragment;

	private MakeMVController mmController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_makemv);

		initialData(savedInstanceState);
		if (mmController != null) {
			initialFragment(savedInstanceState);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stores the template under the class name, the same key initialData reads back after
		// recreation.
		outState.putSerializable(MVTemplate.class.getName(),
				mmController.getMVTemplate());
	}

	private void initialData(Bundle savedInstanceState) {
		MVTemplate mvTemplate = null;
		if (savedInstanceState != null) {
			mvTemplate = (MVTemplate) savedInstanceState
					.get(MVTemplate.class.getName());
			MakeMVController.logger.d(
					"MakeMVActivity **********重建流程**********，task = " + mvTemplate);
		} else {
			Intent prevIntent = getIntent();
			mvTemplate = (MVTemplate) prevIntent
					.getSerializableExtra("AppDefine.MVMake.MVMakeTaskExtra");
		}

		// Without a template there is nothing to edit, so the activity closes and onCreate builds
		// no fragment.
		if (mvTemplate == null) {
			MakeMVController.logger.e(
					"MakeMVActivity 流程异常，视频制作启动信息为null");
			finish();
			return;
		}

		mmController = new MakeMVController(mvTemplate);
	}

	private void initialFragment(Bundle savedInstanceState) {
		FragmentManager fm = getSupportFragmentManager();
		List<Fragment> fragmentList = fm.getFragments();

		// On recreation the fragment manager has restored the fragments in the order they were
		// added, so index 0 is the preview and index 1, if present, the clip.
		if (savedInstanceState != null && fragmentList.size() != 0) {
			mmPreviewFragment = (MakeMVPreviewFragment) fragmentList.get(0);
			if (fragmentList.size() > 1) {
				mmClipFragment = (MakeMVClipFragment) fragmentList.get(1);
			}
		} else {
			FragmentTransaction ft = fm.beginTransaction();
			// First start: replace clears the container and puts the preview step in it.
			ft.replace(R.id.container, getInstanceById(MAKE_MV_STEP.Preview));
			ft.commitAllowingStateLoss();
		}

	}

	public void startMVClip(boolean isAddAnim) {
		// Guards against stacking a second copy of the clip fragment when it is already shown.
		if (mmClipFragment == null || !mmClipFragment.isAdded()) {
			addFragmentToStack(getInstanceById(MAKE_MV_STEP.Clip), isAddAnim);
		}
	}

	private Fragment getInstanceById(MAKE_MV_STEP step) {
		BaseFragment instanceFragment = null;

		switch (step) {
		case Clip:
			// Instances are created lazily once and reused for later calls.
			if (mmClipFragment == null) {
				mmClipFragment = MakeMVClipFragment.newInstance(null);
			}
			instanceFragment = mmClipFragment;
			break;
		case Preview:
			if (mmPreviewFragment == null) {
				mmPreviewFragment = MakeMVPreviewFragment.newInstance(null);
			}
			instanceFragment = mmPreviewFragment;
			break;
		}

		return instanceFragment;
	}

	public void refreshPreviewFragment() {
		if (mmPreviewFragment != null) {
			mmPreviewFragment.refreshView();
		}
	}

	private void addFragmentToStack(Fragment newFragment, boolean isAddAnim) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Custom animations are only set on API level 13 or higher and when the caller asks for
		// them.
		if (isAddAnim && Build.VERSION.SDK_INT >= 13) {
			ft.setCustomAnimations(R.anim.left_in, R.anim.left_out,
					R.anim.right_in, R.anim.right_out);
		}

		// The preview is hidden, not removed, so popping the back stack shows it again with its
		// state.
		if (mmPreviewFragment != null) {
			ft.hide(mmPreviewFragment);
		}

		ft.add(R.id.container, newFragment);
		// Putting the transaction on the back stack lets super.onBackPressed return from Clip to
		// Preview.
		ft.addToBackStack(null);

		ft.commitAllowingStateLoss();
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		List<Fragment> fragments = fm.getFragments();
		ListIterator<Fragment> iterator = fragments.listIterator(fragments
				.size());
		// Walks from the last fragment to the first; null entries fail instanceof and are skipped,
		// and only the first BaseFragment found is asked, whatever it answers. Example: with
		// [preview, clip], clip decides and preview is never asked.
		while (iterator.hasPrevious()) {
			Fragment fragment = iterator.previous();
			if (fragment instanceof BaseFragment) {
				if (((BaseFragment) fragment).onBackPress()) {
					return;
				} else {
					break;
				}

			}
		}

		// Reached when no BaseFragment consumed the key; the default handling pops the clip
		// transaction or finishes the activity.
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Logger.log().d("MakeMVActivity onDestroy");
	}

	/**
	 * Fragments reach the shared controller through this getter; it is null only if the activity
	 * finished for lack of a template.
	 */
	public MakeMVController getMmController() {
		return mmController;
	}

}
