/*
 * Checks for an upgrade on request and reports to an optional listener. requestUpgrade posts one
 * request at a time, using mRequest as the in-flight marker, and every response path clears it.
 * Flag "0" reports onRequestComplete; any other flag is normalized as in RunConfigMgr and passed
 * to startUpdateActivity with fromSettings true, and the listener gets no call on that path.
 * Server failures and network errors report a localized message without retry.
 */
package com.iflytek.musicsearching.upgrade;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.DefaultResponseDelivery.ResponseListener;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.GetUpdateInfoRequest;
import com.iflytek.musicsearching.http.request.GetUpdateInfoRequest.Result;

public class UpdateMgr {

    private GetUpdateInfoRequest mRequest = null;

    /**
     * May be null; every call site checks before use.
     */
    private OnUpdateListener mListener;

    public void setRequestListener(OnUpdateListener listner) {
        // Read when a response arrives, so a listener set after requestUpgrade still gets that
        // result.
        mListener = listner;
    }

    public void requestUpgrade() {
        if (mRequest == null) {
            mRequest = new GetUpdateInfoRequest(new DefaultResponseDelivery<>(
                    new ResponseListener<ResponseEntity<Result>>() {

                        @Override
                        public void onResponseSuccess(ResponseEntity<Result> result) {
                            mRequest = null;
                            Result rs = result.Result;
                            if (UpdateInfo.UPGRADE_TYPE_NO.equals(rs.updateFlag)) {
                                // 当前没有更新
                                if (mListener != null) {
                                    mListener.onRequestComplete();
                                }
                                return;
                            }
                            
                            // Any flag outside "1" to "3", null included, becomes "1"; for example
                            // "9" becomes "1".
                            if (!UpdateInfo.UPGRADE_TYPE_NORMAL.equals(rs.updateFlag) && !UpdateInfo.UPGRADE_TYPE_FORCE.equals(rs.updateFlag)
                                    && !UpdateInfo.UPGRADE_TYPE_BACK.equals(rs.updateFlag)) {
                                rs.updateFlag = UpdateInfo.UPGRADE_TYPE_NORMAL;//默认
                            }
                            
                            if (null != rs.updateInfo) {
                                rs.updateInfo.updateFlag = rs.updateFlag;
                            }
                            
                        	// Passing true means flag "3" also opens the upgrade screen, unlike
                        	// RunConfigMgr.checkUpdate.
                        	RunConfigMgr.startUpdateActivity(rs.updateInfo, true);
                        }

                        @Override
                        public void onResponseFailed(ResponseEntity<Result> result) {
                            mRequest = null;
                            if (mListener != null) {
                                mListener.onRequestFailed(BaseApplication.globalContext().getString(R.string.server_error));
                            }
                        }
                    }), new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Unlike RunConfigMgr, a network error is not retried; the marker is cleared
                    // so the next call can post again.
                    mRequest = null;
                    if (mListener != null) {
                        mListener.onRequestFailed(BaseApplication.globalContext().getString(R.string.connect_error));
                    }
                }
            });
            mRequest.postRequest();
        }
    }

    public interface OnUpdateListener {
        public void onRequestComplete();

        public void onRequestFailed(String errorInfo);
    }
}
