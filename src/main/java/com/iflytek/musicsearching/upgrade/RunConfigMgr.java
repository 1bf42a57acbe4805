/*
 * Fetches the run configuration from the server and acts on it: saves settings, prefetches the
 * welcome and dialog images, normalizes the upgrade flag, notifies callbacks, caches the update
 * info and may open the upgrade screen. mRequest marks a request in flight, so requestRunConfig
 * does nothing while it is set; a success or server failure clears it, while network errors leave
 * it set and repost the same request every 10 seconds.
 */
package com.iflytek.musicsearching.upgrade;

import android.os.Handler;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.musicsearching.app.ActivityJumper;
import com.iflytek.musicsearching.app.MainApplication;
import com.iflytek.musicsearching.cache.UpdateInfoCache;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.DefaultResponseDelivery.ResponseListener;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetRunConfigRequest;
import com.iflytek.musicsearching.http.request.GetRunConfigRequest.Result;
import com.iflytek.utils.phone.PhoneUtil;
import com.iflytek.utils.string.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashSet;
import java.util.Set;

public class RunConfigMgr {
    public static interface IRunConfigCallBack {
        void OnRunConfigRequestComplete(Result data);
    }

    /**
     * Notified on each successful config; the set keeps each callback only once.
     */
    private Set<IRunConfigCallBack> callBacks = new HashSet<IRunConfigCallBack>();

    private static RunConfigMgr mInstance = null;

    private GetRunConfigRequest mRequest = null;

    public static RunConfigMgr getInstance() {
        if (mInstance == null) {
            mInstance = new RunConfigMgr();
        }
        return mInstance;
    }

    private RunConfigMgr() {
    }

    public void requestRunConfig() {
        if (mRequest == null) {
            String height = String.valueOf(PhoneUtil.getScreenHeight());
            String width = String.valueOf(PhoneUtil.getScreenWidth());
            mRequest = new GetRunConfigRequest("1", height, width, new DefaultResponseDelivery<>(
                    new ResponseListener<ResponseEntity<Result>>() {

                        @Override
                        public void onResponseSuccess(ResponseEntity<Result> result) {
                            // Cleared first so code reached from the callbacks can start a fresh
                            // request.
                            mRequest = null;
                            Result rs = result.Result;
                            // Settings are saved before checkUpdate notifies callbacks, so
                            // listeners reading the saved config see the new values.
                            updateConfig(rs);
                            checkUpdate(rs);
                        }

                        @Override
                        public void onResponseFailed(ResponseEntity<Result> result) {
                            // No retry on a server-reported failure; a later requestRunConfig call
                            // may try again.
                            mRequest = null;
                        }
                    }), new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // 10秒后重试
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // Null only if a response arrived meanwhile, in which case the retry
                            // is dropped.
                            if (mRequest != null) {
                                mRequest.postRequest();
                            }
                        };
                    }, 10 * 1000);
                }
            });
            mRequest.postRequest();
        }
    }

    private void updateConfig(Result rs) {
        //存储设置项
        CommonConfig.saveConfig(rs);

        if (StringUtil.isNotBlank(rs.welcomeUrl)) {
            ImageLoader.getInstance().loadImage(rs.welcomeUrl, null);
        }
        if (StringUtil.isNotBlank(rs.mvDialogPicUrl)) {
            ImageLoader.getInstance().loadImage(rs.mvDialogPicUrl, null);
        }
    }

    private void checkUpdate(Result rs) {
        // Any other value, null included, becomes "1", a non-forced prompt; for example "5"
        // becomes "1".
        if (!UpdateInfo.UPGRADE_TYPE_NO.equals(rs.updateFlag) && !UpdateInfo.UPGRADE_TYPE_NORMAL.equals(rs.updateFlag)
                && !UpdateInfo.UPGRADE_TYPE_FORCE.equals(rs.updateFlag) && !UpdateInfo.UPGRADE_TYPE_BACK.equals(rs.updateFlag)) {
            rs.updateFlag = UpdateInfo.UPGRADE_TYPE_NORMAL;//默认
        }

        if (null != rs.updateInfo) {
            // startUpdateActivity reads the flag from the update info, so the normalized value is
            // copied there.
            rs.updateInfo.updateFlag = rs.updateFlag;
        }

        onRunConfigRequestComplete(rs);

        UpdateInfoCache.setUpdateInfo(rs.updateInfo);

        // The upgrade decision uses what the cache returns after this write; a null result makes
        // startUpdateActivity return at once.
        UpdateInfo updateInfo = UpdateInfoCache.getUpdateInfo();
        startUpdateActivity(updateInfo, false);
    }

    public void addRunConfigCallBack(IRunConfigCallBack cb) {
        callBacks.add(cb);
    }

    public void removeRunConfigCallBack(IRunConfigCallBack cb) {
        if (callBacks.contains(cb)) {
            callBacks.remove(cb);
        }
    }

    private void onRunConfigRequestComplete(Result rs) {
        // Iterates the live set, so a callback must not add or remove callbacks during this call,
        // or the iterator throws ConcurrentModificationException.
        for (IRunConfigCallBack cb : callBacks) {
            cb.OnRunConfigRequestComplete(rs);
        }
    }

    public static void startUpdateActivity(UpdateInfo updateInfo, boolean fromSettings) {
        if (updateInfo == null) {
            return;
        }

        String updateFlag = updateInfo.updateFlag;
        String updateUrl = updateInfo.updateUrl;

        // Returns without opening anything on a blank or "0" flag, a blank URL, or "3" unless
        // fromSettings is true; for example "2" with a URL opens the screen either way, and
        // checkUpdate passes false so "3" stops here.
        if (StringUtil.isBlank(updateFlag)
                || UpdateInfo.UPGRADE_TYPE_NO.equals(updateFlag)
                || (!fromSettings && UpdateInfo.UPGRADE_TYPE_BACK.equals(updateFlag))
                || StringUtil.isBlank(updateUrl)) {
            return;
        }

        ActivityJumper.startUpgrade(MainApplication.globalContext(), updateInfo);
    }
}
