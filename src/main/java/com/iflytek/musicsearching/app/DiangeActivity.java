/*
 * Runs the song-request flow in three steps (preview, send, success), each a fragment placed in
 * one container and sharing a DiangeController built from a DiangeEntity. The entity is read from
 * saved state when present and otherwise from the intent. A launch with the DiangeSend action
 * starts at the send step, and any other action starts at preview. switchSend and switchShare push
 * the later steps on the back stack so back undoes one step at a time. Playback is paused when the
 * screen pauses and stopped when the activity is finishing.
 */
package com.iflytek.musicsearching.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.iflytek.log.Logger;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.fragment.BaseFragment;
import com.iflytek.musicsearching.app.fragment.DiangeSendFragment;
import com.iflytek.musicsearching.app.fragment.DiangeSuccessFragment;
import com.iflytek.musicsearching.app.fragment.NewDiangePreviewFragment;
import com.iflytek.musicsearching.componet.DiangeController;
import com.iflytek.musicsearching.componet.model.DiangeEntity;
import com.iflytek.musicsearching.player.PlayerCenter;
import com.iflytek.utils.string.StringUtil;

import java.util.List;
import java.util.ListIterator;

/**
 * 点歌页
 */
public class DiangeActivity extends BaseActivity {
    /**
     * Cached step fragments reused by getInstanceById; after recreation they are recovered from
     * the FragmentManager instead.
     */
    private NewDiangePreviewFragment previewFragment;
    private DiangeSendFragment sendFragment;
    private DiangeSuccessFragment successFragment;

    /**
     * Stays null when no entity could be found, in which case the activity finishes.
     */
    private DiangeController diangeController;

    /**
     * 点歌流程
     */
    public enum DIANGE_STEP {
        Preview,
        Send,
        Success,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diange);
        initialData(savedInstanceState);
        initialFragment(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the class name key, the same key initialData reads back, so the current
        // entity outlives recreation.
        outState.putSerializable(DiangeEntity.class.getName(), diangeController.getDiangeEntity());
    }

    /**
     * 加载数据
     *
     * @param savedInstanceState
     */
    private void initialData(Bundle savedInstanceState) {
        DiangeEntity task = null;
        // Saved state takes precedence over the intent extra.
        if (savedInstanceState != null) {
            task = (DiangeEntity) savedInstanceState.get(DiangeEntity.class.getName());
        } else {
            task = (DiangeEntity) getIntent().getSerializableExtra("AppDefine.Diange.DiangeTaskExtra");
        }

        if (task == null) {
            Logger.log().e("流程异常，点歌启动信息为null");
            finish();
        } else {
            diangeController = new DiangeController(task);
        }
    }

    /**
     * 加载界面
     *
     * @param savedInstanceState
     */
    private void initialFragment(Bundle savedInstanceState) {
        boolean bSendAction = StringUtil.equalsIgnoreCase(getIntent().getAction(),
                "com.iflytek.item.action.DiangeSend");
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();

        // Restoring relies on the list order matching the order steps were added: index 0 is the
        // first step, 1 is send and 2 is success. For example, after preview and send were shown
        // the size is 2, so success stays null and is created on demand. A send launch only ever
        // reads index 0.
        if (savedInstanceState != null && fragments.size() != 0) {
            if (bSendAction) {
                sendFragment = (DiangeSendFragment) fragments.get(0);
            } else {
                previewFragment = (NewDiangePreviewFragment) fragments.get(0);
                if (fragments.size() >= 2) {
                    sendFragment = (DiangeSendFragment) fragments.get(1);
                }
                if (fragments.size() == 3) {
                    successFragment = (DiangeSuccessFragment) fragments.get(2);
                }
            }
        } else {
            FragmentTransaction ft = fm.beginTransaction();
            // The first step uses replace without a back-stack entry, so back from it leaves the
            // activity.
            if (bSendAction) {
                ft.replace(R.id.container, getInstanceById(DIANGE_STEP.Send));
            } else {
                ft.replace(R.id.container, getInstanceById(DIANGE_STEP.Preview));
            }
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 退出时停止播放，否则暂停
        if (isFinishing()) {
            PlayerCenter.gloablInstance().stop();
        } else {
            PlayerCenter.gloablInstance().pause();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        ListIterator<Fragment> iterator = fragments.listIterator(fragments.size());
        // Starts at the most recent fragment; non-BaseFragment entries are skipped, and only the
        // topmost BaseFragment may consume the key.
        while (iterator.hasPrevious()) {
            Fragment fragment = iterator.previous();
            if (!(fragment instanceof BaseFragment)) {
                continue;
            }
            // 返回true说明不需要相应后退键行为
            if (((BaseFragment) fragment).onBackPress()) {
                return;
            } else {
                break;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void switchSend() {
        // Adds the send step only when it is not already attached, so a repeated call does not
        // push a second copy.
        if (sendFragment == null || !sendFragment.isAdded()) {
            addFragmentToStack(getInstanceById(DIANGE_STEP.Send));
        }
    }

    public void switchShare() {
        if (successFragment == null || !successFragment.isAdded()) {
            addFragmentToStack(getInstanceById(DIANGE_STEP.Success));
        }
    }

    /**
     * Creates each step lazily on first request and returns the cached instance after that;
     * success is built without extras.
     */
    private BaseFragment getInstanceById(DIANGE_STEP step) {
        BaseFragment instance = null;
        switch (step) {
            case Preview:
                if (previewFragment == null) {
                    previewFragment = NewDiangePreviewFragment.newInstance(getIntentExtras());
                }
                instance = previewFragment;
                break;
            case Send:
                if (sendFragment == null) {
                    sendFragment = DiangeSendFragment.newInstance(getIntentExtras());
                }
                instance = sendFragment;
                break;
            case Success:
                if (successFragment == null) {
                    successFragment = DiangeSuccessFragment.newInstance();
                }
                instance = successFragment;
                break;
        }

        return instance;
    }

    /**
     * 动态添加Fragment到栈
     *
     * @param newFragment
     */
    private void addFragmentToStack(Fragment newFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Custom enter, exit and pop animations are applied only on API level 13 and above.
        if (Build.VERSION.SDK_INT >= 13) {
            ft.setCustomAnimations(R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
        }
        // Preview is hidden rather than removed, so it keeps its state and reappears when the
        // stack is popped; no other fragment is hidden, so a send fragment stays beneath success.
        if (previewFragment != null) {
            ft.hide(previewFragment);
        }
        ft.add(R.id.container, newFragment);
        // Each pushed step gets its own back-stack entry, so back removes just that step with the
        // pop animations.
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    private Bundle getIntentExtras() {
        // 用于Fragment判断Action
        getIntent().putExtra("AppDefine.IntentExtra.INTENT_ACTION", getIntent().getAction());
        return getIntent().getExtras();
    }

    public DiangeController getDiangeController() {
        return diangeController;
    }

}
