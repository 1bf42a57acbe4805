/*
 * Per-item playback snapshot that PlayerCenter writes and views read: status, buffer percent,
 * position and duration in seconds, percent played and a remaining-time label. obtain gives one
 * instance per URL-plus-id key while that URL is in PlayerCenter's task list, and one shared
 * default instance otherwise. PlayerCenter compares these instances by identity to tell whether a
 * list is already loaded, so the object returned matters, not just its values.
 */
package com.iflytek.musicsearching.player;

import com.iflytek.musicsearching.util.TimeUtil;

import java.util.HashMap;
import java.util.Map;

public class PlayingState {
    /**
     * WAITING is set by PlayerCenter while a track is preparing.
     */
    public static final int STOP = 0;
    public static final int PLAYING = 1;
    public static final int PAUSE = 2;
    public static final int WAITING = 4;


    /*-------------------------------------------------------*
     *                       获取playingstate
     * -----------------------------------------------------*/

    private static PlayingState defaultState;
    /**
     * Keyed by playurl concatenated with uniqueId.
     */
    private static Map<String, PlayingState> objectPlayStateMap;

    /**
     * 获取这个对象正在播放的状态
     *
     * @param uniqueId 对象唯一标示
     * @return 返回播放状态
     */
    public static PlayingState obtain(String playurl, String uniqueId) {

        if (objectPlayStateMap == null)
            objectPlayStateMap = new HashMap<String, PlayingState>();

        if (defaultState == null)
            defaultState = new PlayingState();

        String taskUniqueId = playurl + uniqueId;
        PlayingState ret = null;
        // A URL outside the task list loses any stored entry, so old progress is not reused later;
        // inside the list one instance is created per key and reused.
        if (!PlayerCenter.gloablInstance().isInPlayTask(playurl)) {
            objectPlayStateMap.remove(taskUniqueId);
            ret = defaultState;
        } else {
            ret = objectPlayStateMap.get(taskUniqueId);
            if (ret == null) {
                ret = new PlayingState();
                objectPlayStateMap.put(taskUniqueId, ret);
            }
        }
        return ret;
    }


    /**
     * 播放缓冲的进度
     */
    private int bufferProgress = 0;


    /**
     * 当前播放的进度
     * 播放进度(这里值得是当前播放前数值占总时长的百分比)
     */
    private int playProgress = 0;

    /**
     * 当前播放的状态
     */
    private int playStatus = STOP;

    /**
     * 播放时长,单位为秒
     */
    private int playDurationinSecond = 0;

    /**
     * 当前播放位置 单位为秒
     */
    private int playCurrentinSecond = 0;

    private String leftTimeLabel = "";

    /**
     * Returns every field to its initial value, as used on stop and on error.
     */
    public void reset() {

        bufferProgress = 0;
        playProgress = 0;
        playStatus = STOP;
        playDurationinSecond = 0;
        playCurrentinSecond = 0;
        leftTimeLabel = "";
    }


    @Override
    public String toString() {
        return "PlayingState{" +
                "bufferProgress=" + bufferProgress +
                ", playProgress=" + playProgress +
                ", playStatus=" + playStatus +
                ", playDurationinSecond=" + playDurationinSecond +
                ", playCurrentinSecond=" + playCurrentinSecond +
                ", leftTimeLabel='" + leftTimeLabel + '\'' +
                '}';
    }

    public int getBufferProgress() {
        return bufferProgress;
    }

    public void setBufferProgress(int bufferProgress) {
        this.bufferProgress = bufferProgress;
    }

    public int getPlayProgress() {
        return playProgress;
    }


    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public int getPlayDurationinSecond() {
        return playDurationinSecond;
    }

    public void setPlayDuration(long playDurationinms) {
        // Truncates, e.g. 125999 ms gives 125 s.
        this.playDurationinSecond = (int) (playDurationinms / 1000);
    }

    public int getPlayCurrentinSecond() {
        return playCurrentinSecond;
    }

    /**
     * Example: 30000 ms of 120000 ms gives 30 s current and 25 percent; 100 * current is computed
     * in long, so it does not overflow int.
     */
    public void setPlayCurrent(long playCurrentinms, long playDurationinms) {
        this.playCurrentinSecond = (int) (playCurrentinms / 1000);
        if (playDurationinms <= 0) {
            playProgress = 0;
        } else {
            playProgress = (int) (100 * playCurrentinms / playDurationinms);
        }

        // Remaining time, e.g. 90000 ms becomes 90 s before formatting by TimeUtil.
        long leftms = playDurationinms - playCurrentinms;
        this.leftTimeLabel = TimeUtil.getMSFormatTime((int) (leftms / 1000));
    }

    public String getLeftTimeLabel() {
        return leftTimeLabel;
    }
}
