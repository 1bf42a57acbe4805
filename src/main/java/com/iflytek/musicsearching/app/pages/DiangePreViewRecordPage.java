/*
 * Drives the record-a-greeting panel: the constructor stores a DiangeController and an
 * AACRecorder, setContentView binds the annotated views, and the update methods repaint the panel
 * as a RecordEntity reports start, progress, volume, completion or cancel. startBtnClick toggles
 * the recorder between start and stop. show, hide, backPressed and pause manage the
 * isRecordingState flag and stop or cancel a running take. Completion and cancel paths go through
 * showUITips, which resets the prompt and picks a success or failure look from a numeric type
 * code. setContentView must run before any update or click method, because every view field is
 * null until injection.
 */
package com.iflytek.musicsearching.app.pages;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.MicroPhoneView;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.componet.AACRecorder;
import com.iflytek.musicsearching.componet.DiangeController;
import com.iflytek.musicsearching.componet.model.RecordEntity;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.common.ResourceUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 录音祝福UI
 *
 */
public class DiangePreViewRecordPage {

    @ViewInject(R.id.preview_enter_record_imv)
    private ImageView preview_enter_record_imv;
    @ViewInject(R.id.preview_enter_record_tv)
    private TextView preview_enter_record_tv;
    @ViewInject(R.id.preview_play_imv)
    private ImageView preview_play_imv;
    @ViewInject(R.id.preview_record_microphone_tv)
    private TextView preview_record_microphone_tv;
    @ViewInject(R.id.preview_record_time_tv)
    private TextView preview_record_time_tv;
    @ViewInject(R.id.preview_record_slide_stop_tv)
    private TextView preview_record_slide_stop_tv;
    @ViewInject(R.id.preview_record_microphoneview)
    private MicroPhoneView preview_record_microphoneview;
    @ViewInject(R.id.preview_exit_btn)
    private Button preview_exit_btn;

    /**
     * 录音段是否被长按
     */
    private boolean isRecordLongPressed = false;
    /**
     * 现在是否属于录音状态
     */
    private boolean isRecordingState = false;
    /**
     * 录制开始按键时y位置
     */
    private float startY = 0;
    /**
     * 录制停止按键时y位置
     */
    private float endY = 0;

    /**
     * Created on the first too-short recording and reused afterwards, so repeated short takes
     * share one toast; startBtnClick cancels it when a new take begins.
     */
    private Toast timeShortToast = null;

    private DiangeController diangeController;
    private AACRecorder aacRecorder;

    /**
     * 录祝福页面
     *
     * @param diangeController
     * @param aacRecorder
     */
    public DiangePreViewRecordPage(DiangeController diangeController, AACRecorder aacRecorder) {
        this.diangeController = diangeController;
        this.aacRecorder = aacRecorder;
    }

    public void setContentView(Fragment fragment, View mContentView) {
        ViewUtils.inject(this, mContentView);
    }

    public void updateRecordStartView(RecordEntity recordEntity) {
        showUITips(true, 0);
    }

    public void updateRecordingView(RecordEntity recordEntity) {
        // Shows remaining seconds as a negative count and elapsed seconds as 30 minus the
        // remaining time, e.g. 12 left gives "-12"" and "正在录音18"".
        preview_record_microphone_tv.setText("-" + recordEntity.getRecordLeftTime() + "\"");
        preview_record_microphoneview.setRecordedTime(recordEntity.getDuration());
        preview_enter_record_tv.setText("正在录音" + (30 - recordEntity.getRecordLeftTime()) + "\"");
        showUITips(true, 0);
    }

    public void updateRecordVolumnView(RecordEntity recordEntity) {
        preview_record_microphoneview.setWaveSum(recordEntity.getRecordVolumn());
    }

    /**
     * 录制结束:1.录制完成  2.录制失败，提示检查权限 3.录制时间短
     */
    public void updateRecordOkView(RecordEntity recordEntity) {
        // OK_SUCCESS is a finished recording, OK_FAIL a failure that usually means a missing
        // permission, and OK_UNDERMIN a take that was too short. Any other value is ignored.
        switch (recordEntity.getOkType()) {
            case RecordEntity.OK_SUCCESS:
                preview_record_microphone_tv.setText("-" + recordEntity.getRecordLeftTime() + "\"");
                preview_record_microphoneview.setRecordedTime(recordEntity.getDuration());
                // Type 1 makes recordSucView read the duration from aacRecorder's recorded entity,
                // so it has to run before destroy() below.
                showUITips(false, 1);

                aacRecorder.performSound(AACRecorder.SOUND_SURE);
                aacRecorder.destroy();
                // 隐藏祝福录音view
                hide();
                break;
            case RecordEntity.OK_FAIL:
                // Shows a warning telling the user to check the recording permission.
                ToastFactory.showWarnToast(ResourceUtil.getString(R.string.record_check_priority));
                preview_record_microphone_tv.setText("-" + recordEntity.getRecordLeftTime() + "\"");
                // A failed take clears the microphone view's recorded time to zero instead of
                // showing the partial duration.
                preview_record_microphoneview.setRecordedTime(0);
                showUITips(false, 2);
                break;
            case RecordEntity.OK_UNDERMIN:
                // The toast is built only once and then shown again on every later too-short take.
                if (timeShortToast == null) {
                    timeShortToast = ToastFactory.showRecordShortText(ResourceUtil.getString(R.string.record_time_short), Toast.LENGTH_SHORT);
                }

                timeShortToast.show();
                showUITips(false, 3);

                break;
            default:
                break;
        }
    }

    public void updateRecordCancelView(RecordEntity recordEntity) {
        // Type 4 gives a cancelled take the same look as a failed one.
        showUITips(false, 4);
    }

    /**
     * 现在ui视图显示
     *
     * @param active true 激活 false 关闭
     * @param type   当关闭使用的是type
     */
    private void showUITips(boolean active, int type) {
        // Only the inactive path changes views: it resets the prompt and hides the slide-to-stop
        // hint. Type 1 is success, and types 2, 3 and 4 (fail, too short, cancel) all use
        // recordFailView. Any other type only gets the reset.
        if (!active) {
            // 释放
            preview_enter_record_tv.setText(ResourceUtil.getString(R.string.record_click_start));
            preview_record_slide_stop_tv.setVisibility(View.INVISIBLE);
            switch (type) {
                case 1:
                    recordSucView();
                    break;
                case 2:
                    recordFailView();
                    break;
                case 3:
                    recordFailView();
                    break;
                case 4:
                    recordFailView();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * 录制成功时ui视图
     */
    private void recordSucView() {
        // Shows the finished duration followed by the seconds unit, e.g. 8 becomes "8秒".
        preview_record_microphone_tv.setText(aacRecorder.getRecordedEntity().getDuration() + "秒");
        preview_enter_record_imv.setImageResource(R.drawable.record_center_red);
    }

    /**
     * 录制失败时ui效果
     */
    private void recordFailView() {
        preview_record_microphoneview.setVisibility(View.VISIBLE);
        preview_enter_record_imv.setImageResource(R.drawable.record_center_red);
    }

    /**
     * Shown while the recorder starts up: the center image switches to the recording background
     * and the label to the preparing text.
     */
    private void refreshRecordingView() {
        preview_record_microphoneview.setVisibility(View.VISIBLE);
        preview_enter_record_imv.setImageResource(R.drawable.record_isrecording_bk);
        preview_record_microphone_tv.setText(R.string.record_prepare_ing);
    }

    /**
     * 录音按钮点击事件
     */
    public void startBtnClick() {
        // The toggle follows the recorder's own isRecording state, not the isRecordingState flag.
        // Starting logs the start event, opens the timing event, cancels any lingering too-short
        // toast, repaints, plays the start sound and then starts the recorder.
        if (!aacRecorder.isRecording()) {
            EventLogUtil.onEvent("record_start");
            EventLogUtil.onEventBegin("record_time");
            if (timeShortToast != null) {
                timeShortToast.cancel();
            }
            refreshRecordingView();

            aacRecorder.performSound(AACRecorder.SOUND_START);
            aacRecorder.start();
            preview_record_slide_stop_tv.setVisibility(View.INVISIBLE);

        } else {
            // Closes the timing event opened in the start branch before stopping with the stop
            // sound.
            EventLogUtil.onEventEnd("record_time");
            EventLogUtil.onEvent("record_end");

            aacRecorder.performSound(AACRecorder.SOUND_STOP);
            aacRecorder.stop();
        }
    }

    public void show() {
        // show and hide only flip the state flag; both apply the same recordFailView look.
        isRecordingState = true;
        recordFailView();
    }

    public void hide() {
        isRecordingState = false;
        recordFailView();
    }

    public AACRecorder getAacRecorder() {
        return aacRecorder;
    }

    /**
     * While the flag is set, a running recording is cancelled rather than stopped, the panel is
     * hidden and true is returned so the back press is consumed. Otherwise it returns false and
     * the caller handles back.
     */
    public boolean backPressed() {
        if (isRecordingState) {
            if (aacRecorder != null && aacRecorder.isRecording()) {
                aacRecorder.cancel();
            }
            hide();
            return true;
        }
        return false;
    }

    public void resume() {
    }

    public void pause() {
        // 页面暂停时停止正在进行的录音
        if (aacRecorder != null && aacRecorder.isRecording()) {
            aacRecorder.stop();
        }
    }
}
