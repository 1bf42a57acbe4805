/*
 * Keeps one shared UserCenter that holds the current UserInfo, loaded at construction from a
 * private SharedPreferences file in which the phone number, nickname and sp number are stored
 * DES-encrypted and Base64-encoded. Network requests built on JsonRequest with Volley listeners
 * refresh, look up, bind, revise and bill the user, and their callbacks write results back into
 * mUserInfo, the preferences and FeeStatus. Billing runs queryOrderStatus, then optionally
 * showOrderDialog, then order, then, on one return code, an OrderConfirmDlg and orderEmp. Every
 * billing step draws its dialogs on mDlgContext and reports through the single mIFeeQueryCallBack
 * slot. Each request kind sits in its own field, and every callback of that request clears the
 * field: bind and lookup drop a call while one is pending, while the other methods cancel and
 * replace the pending one.
 */
package com.iflytek.musicsearching.componet.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.MainApplication;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.OrderConfirmDlg;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.app.widget.VipFeeDialog;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.musicsearching.componet.model.FeeStatus;
import com.iflytek.musicsearching.componet.model.UserInfo;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.JsonRequest;
import com.iflytek.musicsearching.http.entity.request.ReqBaseParam;
import com.iflytek.musicsearching.http.entity.response.NullResult;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.BindUserRequest;
import com.iflytek.musicsearching.http.request.GetUserInfoByTelNoRequest;
import com.iflytek.musicsearching.http.request.GetUserInfoRequest;
import com.iflytek.musicsearching.http.request.OrderConfirmRequest;
import com.iflytek.musicsearching.http.request.OrderRequest;
import com.iflytek.musicsearching.http.request.QueryUserStatusRequest;
import com.iflytek.musicsearching.http.request.ReviseUserInfoRequest;
import com.iflytek.musicsearching.http.request.SendPushInfoRequest;
import com.iflytek.musicsearching.util.Base64;
import com.iflytek.musicsearching.util.DESEncrypter;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.string.StringUtil;

/**
 * 用户中心
 */
public class UserCenter {
    /**
     * Name of the preferences file that holds every key below; the constructor opens it in private
     * mode.
     */
    public static final String PREFENCE_NAME = "config";
    /**
     * Set in two ways: initial() always replaces it, while gloablInstance() creates it only when
     * it is still null.
     */
    private static UserCenter userCenter;
    private static final String USERTYPE = "userType";
    /**
     * Preference key whose value is the Base64 text of the DES-encrypted phone number, not the
     * plain number.
     */
    private static final String SECRET_BIND_CALLER = "secret_bind_caller";
    private static final String SECRET_BIND_NICKNAME = "secret_bind_nickname";
    /**
     * Lowercase key constants whose names match the UserInfo fields they persist, so inside
     * callbacks "birthday" means this key and user.birthday means the field.
     */
    private static final String birthday = "birthday";
    private static final String birthtype = "birthtype";
    private static final String USERID = "userId";
    private static final String DAILYORDER = "dailyOrder";
    private static final String LASTORDER = "lastOrder";
    private static final String HEADICON = "headIcon";
    private static final String SP_NUMBER = "sp_number";

    /**
     * Context passed to the constructor; bindUser sends its login broadcast through it.
     */
    private Context mContext;
    private SharedPreferences mPreferences;

    /**
     * Pending push-info request; sendPushInfo cancels it before posting a new one, and its
     * callbacks reset it to null.
     */
    private SendPushInfoRequest mRequest;
    private GetUserInfoRequest mGetUserInfoRequest;
    /**
     * Non-null only while a bind is in flight; bindUser ignores calls until a callback or
     * cancelBindUser clears it.
     */
    private BindUserRequest mBindUserRequest;
    /**
     * Current user; the constructor always builds one, and saveUserInfo replaces the object itself
     * rather than copying into it.
     */
    private UserInfo mUserInfo;
    /**
     * Decrypted sp number, or "" when the key is missing or cannot be decrypted.
     */
    private String mSpNumber;

    /**
     * Pending birthday revision; each setUserBirthInfo call cancels it before posting its own.
     */
    private JsonRequest<NullResult> changeBirthRequest;
    /**
     * Non-null only while a phone lookup is in flight, and reset to null in each callback.
     */
    private GetUserInfoByTelNoRequest mGetUserInfoByTelNoRequest;

    /**
     * A lazily created instance uses the application context, and unlike initial() it never runs
     * checkIsOldUser.
     */
    public static UserCenter gloablInstance() {
        if (userCenter == null) {
            userCenter = new UserCenter(MainApplication.globalContext());
        }
        return userCenter;
    }

    /**
     * The assignment has to come before checkIsOldUser, because that method reads the static field
     * rather than a local.
     */
    public static void initial(Context context) {
        userCenter = new UserCenter(context);
        checkIsOldUser();
    }

    /**
     * Refreshes the profile from the server only when a userId is stored. A previous refresh is
     * cancelled first, so only the latest reply is applied. The result is copied into the existing
     * mUserInfo object in memory and is not written to preferences. Server failures and network
     * errors are ignored.
     */
    private void updateUserInfo() {
        if (0L != mUserInfo.userId) {
            if (null != mGetUserInfoRequest) {
                mGetUserInfoRequest.cancelRequest();
            }
            mGetUserInfoRequest = new GetUserInfoRequest(new DefaultResponseDelivery<>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetUserInfoRequest.Result>>() {
                @Override
                public void onResponseSuccess(ResponseEntity<GetUserInfoRequest.Result> response) {
                    // A success without a userInfo payload leaves the local data unchanged.
                    if (null != response.Result.userInfo) {
                        mUserInfo.copyInfo(response.Result.userInfo);
                    }
                }

                @Override
                public void onResponseFailed(ResponseEntity<GetUserInfoRequest.Result> response) {
                }
            }), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            mGetUserInfoRequest.postRequest();
        }
    }

    /**
     * Covers the case where an encrypted phone number is stored but no userId is, such as a
     * missing or zero userId key. The profile is then fetched by phone number, and a hit is saved
     * through saveUserInfo. The null callback means nobody is told of the outcome.
     */
    private static void checkIsOldUser() {
        if (userCenter.getUserId() == 0 && StringUtil.isNotEmpty(userCenter.getBindCaller())) {
            userCenter.getUserInfoByTelNo(null);
        }
    }

    /**
     * The order matters: preferences must be open before readUserInfoFromFile, and mUserInfo must
     * exist before updateUserInfo reads its userId.
     */
    private UserCenter(Context context) {
        mContext = context;
        mPreferences = context.getSharedPreferences(PREFENCE_NAME, Context.MODE_PRIVATE);
        readUserInfoFromFile();
        updateUserInfo();
    }

    /**
     * Rebuilds mUserInfo from preferences, using defaults for missing keys: "" for strings, 0 for
     * the longs, "1" for birthtype and a fixed default birthday string. readTelNoAndNickName must
     * run after the new UserInfo is created, because it assigns into it. It must also run before
     * orderStatus is read, because FeeStatus.getConfig is keyed by the decrypted phone number.
     */
    private void readUserInfoFromFile() {
        mUserInfo = new UserInfo();
        readTelNoAndNickName();
        mUserInfo.headIcon = mPreferences.getString(HEADICON, "");
        mUserInfo.userType = mPreferences.getString(USERTYPE, "");
        mUserInfo.birthtype = mPreferences.getString(birthtype, "1");
        mUserInfo.birthday = mPreferences.getString(birthday, "19700101");
        mUserInfo.userId = mPreferences.getLong(USERID, 0);
        mUserInfo.dailyOrder = mPreferences.getLong(DAILYORDER, 0);
        mUserInfo.lastOrder = mPreferences.getLong(LASTORDER, 0);
        mUserInfo.headIcon = mPreferences.getString(HEADICON, "");
        mUserInfo.orderStatus = FeeStatus.getConfig(mUserInfo.telNo);
        readSpNumber();

        //更新userId至配置系统
        ReqBaseParam.getInstanceAndUpdate().updateUserId(mUserInfo.userId);
    }

    /**
     * Both a non-blank phone number and a positive userId are needed; a stored phone number with
     * userId 0, as handled by checkIsOldUser, does not count as logged in.
     */
    public boolean isLogin() {
        return mUserInfo != null && StringUtil.isNotBlank(mUserInfo.telNo) && mUserInfo.userId > 0;
    }

    /**
     * Never returns null; "" stands for no bound phone.
     */
    public String getBindCaller() {
        return null != mUserInfo && null != mUserInfo.telNo ? mUserInfo.telNo : "";
    }

    /**
     * Returns boxed 0 for a missing user or a userId that is zero or negative, so callers can
     * compare against 0 safely.
     */
    public Long getUserId() {
        return null != mUserInfo && mUserInfo.userId > 0 ? mUserInfo.userId : 0L;
    }

    @Deprecated
    public String getSecretKey() {
        return "mSecretKey";
    }

    /**
     * Each value is Base64-decoded and then DES-decrypted with the same key bytes that the setters
     * use. A missing key or a null result from desDecrypt leaves the field as "", so telNo and
     * nickName are never null after this runs.
     */
    private void readTelNoAndNickName() {
        String mBindCaller = "";
        String mNickName = "";
        // 存储内容为DES加密后再Base64编码的字符串
        String secretCaller = mPreferences.getString(SECRET_BIND_CALLER, null);
        if (null != secretCaller) {
            byte[] decryptedCaller = DESEncrypter.desDecrypt(Base64.decode(secretCaller.getBytes()), "%$imusic".getBytes());
            if (null != decryptedCaller) {
                mBindCaller = new String(decryptedCaller);
            }
        }
        String nickName = mPreferences.getString(SECRET_BIND_NICKNAME, null);
        if (null != nickName) {
            byte[] decryptedNickName = DESEncrypter.desDecrypt(Base64.decode(nickName.getBytes()),
                    "%$imusic".getBytes());
            if (null != decryptedNickName) {
                mNickName = new String(decryptedNickName);
            }
        }
        mUserInfo.telNo = mBindCaller;
        mUserInfo.nickName = mNickName;
    }

    public String getHeadIcon() {
        return null != mUserInfo ? mUserInfo.headIcon : "";
    }

    /**
     * A blank icon is ignored. A valid one updates memory and preferences together, and commit()
     * writes synchronously.
     */
    public void setHeadIcon(String headIcon) {
        if (null != mUserInfo && StringUtil.isNotBlank(headIcon)) {
            mUserInfo.headIcon = headIcon;
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(HEADICON, headIcon);
            editor.commit();
        }
    }

    /**
     * Sends the new birth data on a copy of the user, so mUserInfo and preferences change only
     * after the server accepts it. A revision already in flight is cancelled first. The listener
     * receives 0 with "" on success, or -1 with the server's description (falling back to
     * server_error) on failure. A network error gives -1 with connect_error.
     */
    public void setUserBirthInfo(String birthType, String birthDay, final OnReviseBirthListener mOnReviseBirthListener) {
        if (null == mUserInfo) {
            mOnReviseBirthListener.OnReviseCallBack(0, "");
        } else {
            if (null != changeBirthRequest) {
                changeBirthRequest.cancelRequest();
            }
            // The copy carries every other profile field, so the server receives the full current
            // profile with only the two birth fields changed.
            final UserInfo user = new UserInfo();
            user.copyInfo(mUserInfo);
            user.birthday = birthDay;
            user.birthtype = birthType;
            changeBirthRequest = new ReviseUserInfoRequest(user, new DefaultResponseDelivery<ResponseEntity<NullResult>>(
                    new DefaultResponseDelivery.ResponseListener<ResponseEntity<NullResult>>() {

                        @Override
                        public void onResponseSuccess(ResponseEntity<NullResult> response) {
                            // mUserInfo is updated here from the copy's values, which were
                            // captured when the request was sent.
                            SharedPreferences.Editor editor = mPreferences.edit();
                            mUserInfo.birthday = user.birthday;
                            mUserInfo.birthtype = user.birthtype;
                            editor.putString(birthtype, user.birthtype);
                            editor.putString(birthday, user.birthday);
                            editor.commit();
                            if (null != mOnReviseBirthListener) {
                                mOnReviseBirthListener.OnReviseCallBack(0, "");
                            }
                        }

                        @Override
                        public void onResponseFailed(ResponseEntity<NullResult> response) {
                            // A blank server description is replaced with the generic server_error
                            // string.
                            if (StringUtil.isNotBlank(response.Base.description)) {
                                mOnReviseBirthListener.OnReviseCallBack(-1, response.Base.description);
                            } else {
                                mOnReviseBirthListener.OnReviseCallBack(-1, ResourceUtil.getString(R.string.server_error));
                            }
                        }
                    }
            ), new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (null != mOnReviseBirthListener) {
                        mOnReviseBirthListener.OnReviseCallBack(-1, BaseApplication.globalContext().getString(R.string.connect_error));
                    }
                }
            });
            changeBirthRequest.postRequest();
        }
    }

    /**
     * Takes the given object as the new current user without copying it, after filling a blank
     * birthtype or birthday with the same defaults that readUserInfoFromFile uses. A null argument
     * is ignored, and so is the ReqBaseParam update that would follow.
     */
    public void saveUserInfo(UserInfo userInfo) {
        if (null != userInfo) {
            // 检查字段合法性
            if (StringUtil.isBlank(userInfo.birthtype)) {
                userInfo.birthtype = "1";
            }
            if (StringUtil.isBlank(userInfo.birthday)) {
                userInfo.birthday = "19700101";
            }

            mUserInfo = userInfo;
            // mUserInfo has already been reassigned at this point. setNickName therefore checks
            // the new object's nickname, and a null nickname leaves the previously stored
            // encrypted one untouched.
            setNickName(mUserInfo.nickName);
            setTelNo(mUserInfo.telNo);
            SharedPreferences.Editor editor = mPreferences.edit();
            // The plain fields are written in one editor and one synchronous commit. The encrypted
            // fields were already committed separately by the two setters above.
            editor.putLong(USERID, mUserInfo.userId);
            editor.putString(HEADICON, null == mUserInfo.headIcon ? "" : mUserInfo.headIcon);
            editor.putString(USERTYPE, mUserInfo.userType);
            editor.putLong(DAILYORDER, mUserInfo.dailyOrder);
            editor.putLong(LASTORDER, mUserInfo.lastOrder);
            editor.putString(birthtype, mUserInfo.birthtype);
            editor.putString(birthday, mUserInfo.birthday);
            editor.commit();

            //更新userId至配置系统
            ReqBaseParam.getInstanceAndUpdate().updateUserId(userInfo.userId);
        }
    }

    /**
     * Persists only the encrypted form; callers keep mUserInfo.telNo in step. If desEncrypt
     * returns null, nothing is written and the old stored value stays.
     */
    private void setTelNo(String telNo) {
        byte[] bytesCaller = DESEncrypter.desEncrypt(telNo.getBytes(), "%$imusic".getBytes());
        if (null != bytesCaller) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(SECRET_BIND_CALLER, Base64.encode(bytesCaller));
            editor.commit();
        }
    }

    public String getNickName() {
        return null != mUserInfo && null != mUserInfo.nickName ? mUserInfo.nickName : "";
    }

    /**
     * Returns the live object, so changes a caller makes show up in this class's state, but they
     * are not persisted.
     */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * The new nickname is applied only when the current user already has a non-null nickname.
     * readTelNoAndNickName makes it "" after loading, so this normally passes. Memory changes even
     * if encryption then fails and nothing is saved.
     */
    public void setNickName(String nickName) {
        if (null != mUserInfo && null != mUserInfo.nickName) {
            mUserInfo.nickName = nickName;
            byte[] bytesNickName = DESEncrypter.desEncrypt(nickName.getBytes(), "%$imusic".getBytes());
            if (null != bytesNickName) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(SECRET_BIND_NICKNAME, Base64.encode(bytesNickName));
                editor.commit();
            }
        }
    }

    /**
     * Never null once the constructor has run, because readSpNumber starts from "".
     */
    public String getSpNumber() {
        return mSpNumber;
    }

    /**
     * Uses the same decode and decrypt steps as readTelNoAndNickName, so an unreadable stored
     * value gives "" rather than an error.
     */
    private void readSpNumber() {
        mSpNumber = "";
        String spNumber = mPreferences.getString(SP_NUMBER, null);
        if (null != spNumber) {
            byte[] decryptedSpNumber = DESEncrypter.desDecrypt(Base64.decode(spNumber.getBytes()), "%$imusic".getBytes());
            if (null != decryptedSpNumber) {
                mSpNumber = new String(decryptedSpNumber);
            }
        }
    }

    /**
     * A null number is ignored. The in-memory value changes before encryption, so it can differ
     * from the stored value if desEncrypt returns null.
     */
    public void saveSpNumber(String spNumber) {
        if (null != spNumber) {
            mSpNumber = spNumber;
            byte[] bytes = DESEncrypter.desEncrypt(spNumber.getBytes(), "%$imusic".getBytes());
            if (null != bytes) {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(SP_NUMBER, Base64.encode(bytes));
                editor.commit();
            }
        }
    }

    /**
     * Looks up the profile for the currently bound phone number, read once when the request is
     * built. While a lookup is in flight, further calls are dropped and their callbacks are never
     * invoked. A successful reply with no userInfo saves nothing and also calls no callback.
     * Failures pass the server description, and network errors pass a fixed connectivity message.
     */
    public void getUserInfoByTelNo(final ILoginCallBack callback) {
        if (null == mGetUserInfoByTelNoRequest) {
            mGetUserInfoByTelNoRequest = new GetUserInfoByTelNoRequest(getBindCaller(),
                    new DefaultResponseDelivery<>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<GetUserInfoByTelNoRequest.Result>>() {
                        @Override
                        public void onResponseSuccess(ResponseEntity<GetUserInfoByTelNoRequest.Result> response) {
                            GetUserInfoByTelNoRequest.Result result = response.Result;
                            if (null != result.userInfo) {
                                UserCenter.gloablInstance().saveUserInfo(result.userInfo);
                                if (callback != null) {
                                    callback.loginResult(true, "");
                                }

                            }
                            // Cleared in every outcome so that the next call can post a new
                            // lookup.
                            mGetUserInfoByTelNoRequest = null;
                        }

                        @Override
                        public void onResponseFailed(ResponseEntity<GetUserInfoByTelNoRequest.Result> response) {
                            if (callback != null) {
                                callback.loginResult(false, response.Base.description);
                            }
                            mGetUserInfoByTelNoRequest = null;
                        }
                    }), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (callback != null) {
                        callback.loginResult(false, "请检查网络");
                    }
                    mGetUserInfoByTelNoRequest = null;
                }
            });
            mGetUserInfoByTelNoRequest.postRequest();
        }
    }

    /**
     * Binds a phone number with a verification code; a second call while one is pending is
     * ignored. On success the user is saved first, then a fee callback is installed, then the
     * order status is queried and push info is sent. The caller hears of a successful login only
     * after the fee query answers.
     */
    public void bindUser(final Context context, String caller, String vcode, final ILoginCallBack callback) {
        if (null == mBindUserRequest) {
            mBindUserRequest = new BindUserRequest(caller, vcode,
                    new DefaultResponseDelivery<>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<BindUserRequest.Result>>() {
                        @Override
                        public void onResponseFailed(ResponseEntity<BindUserRequest.Result> response) {
                            if (callback != null) {
                                callback.loginResult(false, response.Base.description);
                            }
                            mBindUserRequest = null;
                        }

                        @Override
                        public void onResponseSuccess(ResponseEntity<BindUserRequest.Result> response) {
                            BindUserRequest.Result result = response.Result;
                            if (null != result.userInfo) {
                                UserCenter.gloablInstance().saveUserInfo(result.userInfo);
                                // Replaces whatever fee callback was set before. Its body ignores
                                // returnCode and isVip, so the login is reported as successful
                                // even when the fee query fails.
                                UserCenter.gloablInstance().setIFeeQueryCallBack(new IFeeQueryCallBack() {
                                    @Override
                                    public void feeQueryResult(int returnCode, boolean isVip, String errorMsg) {
                                        if (callback != null) {
                                            callback.loginResult(true, "");
                                        }
                                        // Sends the login broadcast through the constructor's
                                        // context, not the context passed to bindUser.
                                        Intent intent = new Intent("AppDefine.Login.login");
                                        mContext.sendBroadcast(intent);
                                    }
                                });
                                // isOrderAfterQuery is false, so no order dialog appears, but the
                                // passed context becomes mDlgContext for later billing dialogs.
                                UserCenter.this.queryOrderStatus(context, false, "");
                                UserCenter.this.sendPushInfo();
                            } else {
                                if (callback != null) {
                                    callback.loginResult(false, ResourceUtil.getString(R.string.server_error));
                                }
                            }
                            mBindUserRequest = null;
                        }
                    }), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (callback != null) {
                        callback.loginResult(false, "请检查网络");
                    }
                    mBindUserRequest = null;
                }
            });
            mBindUserRequest.postRequest();
        }
    }

    /**
     * Cancels the request and clears the field, since a cancelled request calls no callback that
     * would clear it; the next bindUser() can start.
     */
    public void cancelBindUser() {
        if (null != mBindUserRequest) {
            mBindUserRequest.cancelRequest();
            mBindUserRequest = null;
        }
    }

    /**
     * Does nothing unless all four push values from CommonConfig are non-blank. Any push request
     * still pending is cancelled, and outcomes are not reported to any caller.
     */
    public void sendPushInfo() {
        String appId = CommonConfig.getConfig("PUSH_appid");
        String requestId = CommonConfig.getConfig("PUSH_requestId");
        String userId = CommonConfig.getConfig("PUSH_userId");
        String channelId = CommonConfig.getConfig("PUSH_channelId");
        if (!StringUtil.isBlank(appId) && !StringUtil.isBlank(requestId) && !StringUtil.isBlank(userId) && !StringUtil.isBlank(channelId)) {
            SendPushInfoRequest.PushInfoParam pushInfoParam = new SendPushInfoRequest.PushInfoParam(appId, requestId, userId, channelId);
            if (null != mRequest) {
                mRequest.cancelRequest();
                mRequest = null;
            }
            mRequest = new SendPushInfoRequest(pushInfoParam,
                    new DefaultResponseDelivery<ResponseEntity<SendPushInfoRequest.Result>>(
                            new DefaultResponseDelivery.ResponseListener<ResponseEntity<SendPushInfoRequest.Result>>() {
                                @Override
                                public void onResponseSuccess(ResponseEntity<SendPushInfoRequest.Result> response) {
                                    mRequest = null;
                                }

                                @Override
                                public void onResponseFailed(ResponseEntity<SendPushInfoRequest.Result> response) {
                                    mRequest = null;
                                }
                            }
                    ), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    mRequest = null;
                }
            });
            mRequest.postRequest();
        }
    }

    /**
     * Dialog context for every billing dialog. Each queryOrderStatus call sets it, so
     * showOrderDialog, order and orderEmp depend on a query having run first.
     */
    private Context mDlgContext;
    /**
     * Non-null only while a status query is in flight; queryOrderStatus skips posting until a
     * callback clears it.
     */
    private QueryUserStatusRequest queryUserStatusRequest = null;

    /**
     * returnCode is 0 when the status is known and -1 on server or network failure. On failure
     * isVip is false and errorMsg holds a message.
     */
    public interface IFeeQueryCallBack {
        public void feeQueryResult(int returnCode, boolean isVip, String errorMsg);
    }

    /**
     * A single slot: the last setter wins, and bindUser overwrites it on each successful bind.
     */
    private IFeeQueryCallBack mIFeeQueryCallBack;

    /**
     * mDlgContext is updated even when a query is already pending and this call is skipped. On
     * success a null status is stored as "0". The raw status "0" reports isVip false and opens the
     * order dialog if requested, and any other status reports isVip true.
     */
    public void queryOrderStatus(Context dlgContext, final boolean isOrderAfterQuery, final String from) {
        mDlgContext = dlgContext;
        if (null == queryUserStatusRequest) {
            queryUserStatusRequest = new QueryUserStatusRequest(mUserInfo.telNo, new DefaultResponseDelivery<>(
                    new DefaultResponseDelivery.ResponseListener<ResponseEntity<QueryUserStatusRequest.Result>>() {
                        @Override
                        public void onResponseSuccess(ResponseEntity<QueryUserStatusRequest.Result> response) {
                            queryUserStatusRequest = null;
                            mUserInfo.orderStatus = StringUtil.defaultString(response.Result.status, "0");
                            // The status is cached per phone number, which is what
                            // readUserInfoFromFile reads back at startup.
                            FeeStatus.saveConfig(mUserInfo.telNo, mUserInfo.orderStatus);
                            if (StringUtil.equalsIgnoreCase(response.Result.status, "0")) {
                                if (isOrderAfterQuery) {
                                    // The dialog is opened before the fee callback runs, so the
                                    // callback fires while the dialog is showing.
                                    showOrderDialog(from);
                                }
                                if (null != mIFeeQueryCallBack) {
                                    mIFeeQueryCallBack.feeQueryResult(0, false, "");
                                }
                            } else {
                                if (null != mIFeeQueryCallBack) {
                                    mIFeeQueryCallBack.feeQueryResult(0, true, "");
                                }
                            }
                        }

                        @Override
                        public void onResponseFailed(ResponseEntity<QueryUserStatusRequest.Result> response) {
                            queryUserStatusRequest = null;
                            if (null != mIFeeQueryCallBack) {
                                // A blank or null server description falls back to server_error.
                                mIFeeQueryCallBack.feeQueryResult(-1, false, StringUtil.defaultString(
                                        response.Base.description, ResourceUtil.getString(R.string.server_error)));
                            }
                        }
                    }), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    queryUserStatusRequest = null;
                    if (null != mIFeeQueryCallBack) {
                        mIFeeQueryCallBack.feeQueryResult(-1, false, ResourceUtil.getString(R.string.connect_error));
                    }
                }
            });
            queryUserStatusRequest.postRequest();
        }
    }

    /**
     * Records where the order came from for the event logs and opens the order dialog on the
     * context of the last status query.
     */
    public void showOrderDialog(String from) {
        mFrom = from;
        VipFeeDialog feeDialog = new VipFeeDialog(mDlgContext, VipFeeDialog.FeeResultType.ORDER);
        feeDialog.setOnFeeConformListener(mOnFeeConformListener);
        feeDialog.show();
    }

    /**
     * Source tag sent with each billing event; it stays unchanged until the next showOrderDialog.
     */
    private String mFrom = "";
    /**
     * Attached both to the first order dialog and to every retry dialog, so confirming either one
     * starts a new order(true) with dialogs. Only the event name or page label depends on the
     * dialog type.
     */
    private VipFeeDialog.OnFeeConformListener mOnFeeConformListener = new VipFeeDialog.OnFeeConformListener() {
        @Override
        public void OnClickConform(VipFeeDialog.FeeResultType type) {
            order(true);
            if (type == VipFeeDialog.FeeResultType.ORDER) {
                EventLogUtil.onEvent("click_order_conform", "phone", mUserInfo.telNo, "from", mFrom, "type", CommonConfig.getConfig("fee_range"));
            } else if (type == VipFeeDialog.FeeResultType.RETRY) {
                EventLogUtil.onEvent("click_order_retry", "phone", mUserInfo.telNo, "from", mFrom, "type", CommonConfig.getConfig("fee_range"));
            }
        }

        @Override
        public void OnClickCancel(VipFeeDialog.FeeResultType type) {
            if (type == VipFeeDialog.FeeResultType.ORDER) {
                EventLogUtil.onEvent("click_order_cancel", "phone", mUserInfo.telNo, "page", "确认框", "from", mFrom, "type", CommonConfig.getConfig("fee_range"));
            } else if (type == VipFeeDialog.FeeResultType.RETRY) {
                EventLogUtil.onEvent("click_order_cancel", "phone", mUserInfo.telNo, "page", "重试框", "from", mFrom, "type", CommonConfig.getConfig("fee_range"));
            }

        }

    };

    /**
     * Shows a blocking loading dialog that every callback dismisses. On success orderStatus is
     * cached as "5" and either a success dialog is shown or the fee callback gets isVip true. A
     * failure with returncode "100000" opens the confirmation-code dialog. Any other failure, or a
     * network error, shows a retry dialog when showDialogAfterOrder is set, and otherwise reports
     * -1.
     */
    private void order(final boolean showDialogAfterOrder) {
        DialogFactory.createLoadingDlg(mDlgContext, "正在订购，请稍候", false).show();
        OrderRequest orderRequest = new OrderRequest(mUserInfo.telNo,
                new DefaultResponseDelivery<>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<OrderRequest.Result>>() {
                            @Override
                            public void onResponseSuccess(ResponseEntity<OrderRequest.Result> response) {
                                DialogFactory.dismiss();
                                mUserInfo.orderStatus = "5";
                                FeeStatus.saveConfig(mUserInfo.telNo, mUserInfo.orderStatus);
                                if (showDialogAfterOrder) {
                                    VipFeeDialog vipSuccessDialog = new VipFeeDialog(
                                            mDlgContext, VipFeeDialog.FeeResultType.SUCCESS);
                                    vipSuccessDialog.setOnFeeSuccessListener(mSuccessListener);
                                    vipSuccessDialog.show();
                                } else {
                                    if (null != mIFeeQueryCallBack) {
                                        mIFeeQueryCallBack.feeQueryResult(0, true, "");
                                    }
                                }
                                EventLogUtil.onEvent("order_success", "phone", mUserInfo.telNo, "from", mFrom, "type", CommonConfig.getConfig("fee_range"));
                            }

                            @Override
                            public void onResponseFailed(
                                    ResponseEntity<OrderRequest.Result> response) {
                                DialogFactory.dismiss();
                                // The null check lets the fallback message below work even without
                                // a response. The "100000" branch runs whatever
                                // showDialogAfterOrder is, and it hands off to orderEmp with
                                // dialogs.
                                if (null != response && StringUtil.equalsIgnoreCase(
                                        response.Base.returncode, "100000")) {
                                    OrderConfirmDlg confirmDlg = new OrderConfirmDlg(mDlgContext, confirmDlgListener);
                                    confirmDlg.show();
                                } else {
                                    if (showDialogAfterOrder) {
                                        VipFeeDialog retryDialog = new VipFeeDialog(
                                                mDlgContext, VipFeeDialog.FeeResultType.RETRY);
                                        retryDialog.setOnFeeConformListener(mOnFeeConformListener);
                                        retryDialog.show();
                                    } else {
                                        if (null != mIFeeQueryCallBack) {
                                            mIFeeQueryCallBack.feeQueryResult(-1,
                                                    false, StringUtil.defaultString(null != response ? response.Base.description : null,
                                                            ResourceUtil.getString(R.string.server_error)));
                                        }
                                    }
                                }
                            }
                        }

                ),
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        DialogFactory.dismiss();
                        if (showDialogAfterOrder) {
                            VipFeeDialog retryDialog = new VipFeeDialog(
                                    mDlgContext, VipFeeDialog.FeeResultType.RETRY);
                            retryDialog.setOnFeeConformListener(mOnFeeConformListener);
                            retryDialog.show();
                        } else {
                            if (null != mIFeeQueryCallBack) {
                                mIFeeQueryCallBack.feeQueryResult(-1, false, ResourceUtil.getString(R.string.connect_error));
                            }
                        }
                    }
                }
        );
        orderRequest.postRequest();
    }

    /**
     * Passes the code entered in the confirmation dialog to orderEmp, which always shows result
     * dialogs on this path.
     */
    private OrderConfirmDlg.ConfirmListener confirmDlgListener = new OrderConfirmDlg.ConfirmListener() {
        @Override
        public void onConfirm(String code) {
            orderEmp(code, true);
        }
    };

    /**
     * Confirms an order with the given code. Success mirrors order(): "5" is cached and a success
     * dialog or callback follows. Failure always shows a retry dialog, even when
     * showDialogAfterOrder is false, and retrying there restarts from order(true) rather than
     * resending the code.
     */
    public void orderEmp(String confirmCode, final boolean showDialogAfterOrder) {
        DialogFactory.createLoadingDlg(mDlgContext, "正在确认订购，请稍候", false).show();
        OrderConfirmRequest request = new OrderConfirmRequest(mUserInfo.telNo, confirmCode,
                new DefaultResponseDelivery<ResponseEntity<OrderConfirmRequest.Result>>(
                        new DefaultResponseDelivery.ResponseListener<ResponseEntity<OrderConfirmRequest.Result>>() {
                            @Override
                            public void onResponseSuccess(ResponseEntity<OrderConfirmRequest.Result> response) {
                                DialogFactory.dismiss();
                                // Only this confirmation path shows a success toast in addition to
                                // the success dialog.
                                ToastFactory.showLongWarnToast("订购成功");
                                mUserInfo.orderStatus = "5";
                                FeeStatus.saveConfig(mUserInfo.telNo, mUserInfo.orderStatus);
                                if (showDialogAfterOrder) {
                                    VipFeeDialog vipSuccessDialog = new VipFeeDialog(
                                            mDlgContext, VipFeeDialog.FeeResultType.SUCCESS);
                                    vipSuccessDialog.setOnFeeSuccessListener(mSuccessListener);
                                    vipSuccessDialog.show();
                                } else {
                                    if (null != mIFeeQueryCallBack) {
                                        mIFeeQueryCallBack.feeQueryResult(0, true, "");
                                    }
                                }
                                EventLogUtil.onEvent("order_success", "phone", mUserInfo.telNo, "from", mFrom, "type", CommonConfig.getConfig("fee_range"));
                            }

                            @Override
                            public void onResponseFailed(ResponseEntity<OrderConfirmRequest.Result> response) {
                                DialogFactory.dismiss();
                                VipFeeDialog retryDialog = new VipFeeDialog(
                                        mDlgContext, VipFeeDialog.FeeResultType.RETRY);
                                retryDialog.setOnFeeConformListener(mOnFeeConformListener);
                                retryDialog.show();
                            }
                        }
                ), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogFactory.dismiss();
                VipFeeDialog retryDialog = new VipFeeDialog(
                        mDlgContext, VipFeeDialog.FeeResultType.RETRY);
                retryDialog.setOnFeeConformListener(mOnFeeConformListener);
                retryDialog.show();
            }
        });
        request.postRequest();
    }

    /**
     * Clicking the success dialog reports the user as a VIP with return code 0 to the current fee
     * callback.
     */
    private VipFeeDialog.OnFeeSuccessListener mSuccessListener = new VipFeeDialog.OnFeeSuccessListener() {

        @Override
        public void OnClickSuccess(VipFeeDialog.FeeResultType type) {
            if (null != mIFeeQueryCallBack) {
                mIFeeQueryCallBack.feeQueryResult(0, true, "");
            }
        }
    };


    /**
     * Passing null stops fee results from being reported.
     */
    public void setIFeeQueryCallBack(IFeeQueryCallBack callBack) {
        mIFeeQueryCallBack = callBack;
    }

    /**
     * success is true only after a profile was saved; on failure errorMsg is the server
     * description or a fixed connectivity message.
     */
    public interface ILoginCallBack {
        public void loginResult(boolean success, String errorMsg);
    }

    /**
     * returnCode is 0 on success and -1 on any failure, with message holding the reason.
     */
    public interface OnReviseBirthListener {
        public void OnReviseCallBack(int returnCode, String message);
    }

}
