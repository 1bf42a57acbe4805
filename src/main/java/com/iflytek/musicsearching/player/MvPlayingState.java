/*
 * Holds the status, played and buffered percentages and time labels of one task, written by
 * MvPlayerCenter and read by views. obtain keeps one instance per URL-and-id key in a static map,
 * but only while that URL is the center's current task; otherwise it drops the entry and returns a
 * single shared default instance. Progress values are percentages computed from millisecond
 * positions.
 */
package com.iflytek.musicsearching.player;

import com.iflytek.musicsearching.util.TimeUtil;
import com.iflytek.utils.string.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 歌曲播放进度控制类。
 */
public class MvPlayingState implements Serializable {

    /**
     * Status codes shared with MvPlayerCenter's player state.
     */
    public static final int LOADING = 5;
    public static final int PAUSE = 3;
    public static final int PLAYING = 2;
    public static final int PREPARING = 6;
    public static final int STOP = 1;
    public static final int WAITING = 4;
    private static final long serialVersionUID = -6872858114261900839L;
    /**
     * 播放结构体，取消播放则清空。
     */
    private static Map<String, MvPlayingState> objectPlayStateMap = new HashMap<String, MvPlayingState>();
    private static MvPlayingState defaultState = new MvPlayingState();

    private int playProgress = 0;
    private int secondProgress = 0;
    private int currentState = STOP;
    private String playerTimeLabel = "";
    private String totalTimeLabel = "";

    public static MvPlayingState obtain(String playUrl, String uniqueId) {
        // Joined without a separator, so the key is URL followed directly by the id.
        String key = playUrl + uniqueId;
        // Calls the center singleton, creating it if needed.
        if (!MvPlayerCenter.gloablInstance().isInPlayTask(playUrl)) {
            objectPlayStateMap.remove(key);
            return defaultState;
        }

        MvPlayingState insProgress = objectPlayStateMap.get(key);
        if (insProgress == null) {
            insProgress = new MvPlayingState();
            objectPlayStateMap.put(key, insProgress);
        }

        return insProgress;
    }

    public void setPlayStatus(int playState) {
        currentState = playState;
    }

    public int getCurrentState() {
        return currentState;
    }

    public int getBufferingProgress() {
        return secondProgress;
    }

    public void reset() {
        currentState = STOP;
        playProgress = 0;
        secondProgress = 0;
        playerTimeLabel = "";
        totalTimeLabel = "";
    }

    public void setBufferProgress(int percent) {
        secondProgress = percent;
    }

    public boolean isNearBuffer() {
        // E.g. buffered 30 and played 27 give true; at 100 percent buffered it is always false.
        return 100 != secondProgress && secondProgress - playProgress < 5;
    }

    public boolean hasBuffering() {
        return secondProgress > 0;
    }

    // 以毫秒为基准单位的位置更新
    public void setPlayCurrent(long playCurrentinms, long playDurationinms) {
        if (playDurationinms <= 0) {
            playProgress = 0;
        } else {
            // E.g. 45000 of 180000 ms gives 25; a zero or negative duration gives 0.
            playProgress = (int) (100 * playCurrentinms / playDurationinms);
        }

        // Whole seconds, truncated, so positions under 1000 ms show 00:00.
        long playTime = playCurrentinms / 1000;
        if (playTime == 0) {
            playerTimeLabel = "00:00";
        } else {
            playerTimeLabel = TimeUtil.getMSFormatTime((int) playTime);
        }

        totalTimeLabel = TimeUtil
                .getMSFormatTime((int) (playDurationinms / 1000));
    }

    public String getPlayerTimeLabel() {
        return StringUtil.isBlank(playerTimeLabel) ? "00:00" : playerTimeLabel;
    }

    public String getTotalTimeLabel() {
        return StringUtil.isBlank(totalTimeLabel) ? "00:00" : totalTimeLabel;
    }

    public int getPlayProgress() {
        return playProgress;
    }
}
