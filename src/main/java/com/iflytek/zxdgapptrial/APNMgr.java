/*
 * Hands out one shared instance whatever context is passed. Each getDefaultAPN call asks
 * NetWorkUtil.getAPN() again and wraps the result in a new immutable ApnInfo.
 */
package com.iflytek.zxdgapptrial;

import android.content.Context;

import com.iflytek.utils.phone.NetWorkUtil;

/**
 * 当前 APN，取自 NetWorkUtil.getAPN()（取不到为 "unknown"）。
 */
class APNMgr {

    private static final APNMgr sInstance = new APNMgr();

    static APNMgr getInstance(Context context) {
        return sInstance;
    }

    ApnInfo getDefaultAPN() {
        return new ApnInfo(NetWorkUtil.getAPN());
    }

    static class ApnInfo {
        private final String mApn;

        ApnInfo(String apn) {
            mApn = apn;
        }

        String getApn() {
            return mApn;
        }
    }
}
