/*
 * Lets the user change their nickname. The field is prefilled with the current nickname, a tip is
 * chosen from StartUpConfig's first-bind flag, and the field turns bold and larger, with a clear
 * button, while it holds text. Save rejects blank names and names with emoji, then sends a
 * ReviseUserInfoRequest carrying the new name. On success it clears the first-bind flag, stores
 * the name in UserCenter and pops the back stack; on a failed or network-error response it closes
 * the dialog and shows a toast. The keyboard is opened half a second after the view is created.
 */
package com.iflytek.musicsearching.app.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.app.BaseApplication;
import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.app.widget.DialogFactory;
import com.iflytek.musicsearching.app.widget.ToastFactory;
import com.iflytek.musicsearching.common.StartUpConfig;
import com.iflytek.musicsearching.componet.model.UserInfo;
import com.iflytek.musicsearching.componet.user.UserCenter;
import com.iflytek.musicsearching.http.DefaultResponseDelivery;
import com.iflytek.musicsearching.http.entity.response.NullResult;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.musicsearching.http.request.ReviseUserInfoRequest;
import com.iflytek.musicsearching.util.EmojiFilter;
import com.iflytek.musicsearching.util.EventLogUtil;
import com.iflytek.musicsearching.util.ImmUtil;
import com.iflytek.utils.string.StringUtil;

public class BindNickNameFragment extends BaseFragment {


    private static final String IS_FIRST_BIND_NICKNAME = "is_first_bind_nickname";

    /**
     * Read once when the fragment is constructed, so the tip reflects the flag at that moment.
     */
    boolean isFirstBindNickname = StartUpConfig.isFirstBindNickName(true);

    private static final String TIPS_FIRST_BIND = "目前昵称为系统随机分配，改个名字可以让你更具魅力。";

    private static final String TIPS_BIND = "改个名字可以让你更具魅力。";
    private EditText mViewNickname;
    private View mViewSave;
    private TextView mViewTips;

    private ImageView mViewDelNickname;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_binder_nickname, null);

        mViewNickname = (EditText) rootView.findViewById(R.id.et_input_telno);
        // The watcher is added only after this setText, so it does not fire for the prefilled
        // name.
        mViewNickname.setText(UserCenter.gloablInstance().getNickName());

        mViewSave = rootView.findViewById(R.id.title_save);

        mViewTips = (TextView) rootView.findViewById(R.id.nickname_tips);
        if (isFirstBindNickname) {
            mViewTips.setText(TIPS_FIRST_BIND);
        } else {
            mViewTips.setText(TIPS_BIND);
        }

        mViewSave.setVisibility(View.VISIBLE);

        // The watcher reads mViewDelNickname, which is assigned further down this method; it works
        // only because it fires on user edits, which come after onCreateView returns.
        mViewNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text is bold at 19sp with the clear button shown; empty text is normal
                // at 17sp with the button hidden but still taking its space.
                if (s.length() > 0) {
                    mViewNickname.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    mViewNickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                    mViewDelNickname.setVisibility(View.VISIBLE);
                } else {
                    mViewNickname.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    mViewNickname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    mViewDelNickname.setVisibility(View.INVISIBLE);
                }
            }
        });

        mViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogUtil.onEvent("click_changenickname");
                // The text is checked first for blank and then for emoji; only a name passing both
                // is sent, and it is sent untrimmed.
                final String nickname = mViewNickname.getText().toString();
                if (StringUtil.isBlank(nickname)) {
                    ToastFactory.showWarnToast("请输入昵称");
                } else if (EmojiFilter.containsEmoji(nickname)) {
                    ToastFactory.showWarnToast("暂不支持特殊表情符号");
                } else {
                    saveNickName(nickname);
                }

            }
        });

        mViewDelNickname = (ImageView) rootView.findViewById(R.id.telno_del_keyword_action);
        // The watcher did not run for the prefill, so the cursor and clear button are set here
        // when the trimmed name is not empty.
        int nickNameLen = mViewNickname.getText().toString().trim().length();
        if (nickNameLen > 0) {
            mViewNickname.setSelection(nickNameLen);
            mViewDelNickname.setVisibility(View.VISIBLE);
        }

        mViewDelNickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text triggers the watcher, which restores the normal style and
                // hides this button.
                mViewNickname.setText(null);
            }
        });

        rootView.findViewById(R.id.go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is closed before the back stack is popped, while the field's window
                // token is still valid.
                ImmUtil.closeImm(getActivity(), mViewNickname.getWindowToken());
                getFragmentManager().popBackStack();
            }
        });
        Handler handler = new Handler();
        // Delayed 500 ms to give the returned view time to be attached before focus and the soft
        // keyboard are requested.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mViewNickname.requestFocus();
                ImmUtil.showSoftInput(getActivity(), mViewNickname);
            }
        }, 500);


        return rootView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    private void saveNickName(final String nickname) {
        // Each of the three outcomes below calls DialogFactory.dismiss() to close this dialog.
        DialogFactory.createLoadingDlg(getActivity(), "", false).show();
        UserInfo user = new UserInfo();
        // The name is sent on a copy; setNickName takes it into the shared UserInfo only once the
        // server accepts it.
        user.copyInfo(UserCenter.gloablInstance().getUserInfo());
        user.nickName = nickname;
        ReviseUserInfoRequest requ = new ReviseUserInfoRequest(user,
                new DefaultResponseDelivery<ResponseEntity<NullResult>>(new DefaultResponseDelivery.ResponseListener<ResponseEntity<NullResult>>() {
                    @Override
                    public void onResponseSuccess(ResponseEntity<NullResult> response) {
                        DialogFactory.dismiss();
                        // From now on the shorter tip is shown, because the flag is read again
                        // when a new fragment is constructed.
                        StartUpConfig.isFirstBindNickName(false); // 不是第一次设昵称了
                        UserCenter.gloablInstance().setNickName(nickname);
                        // Leaves the screen only after the change has been accepted; on failure
                        // the user stays and can edit again.
                        getFragmentManager().popBackStack();
                    }

                    @Override
                    public void onResponseFailed(ResponseEntity<NullResult> response) {
                        DialogFactory.dismiss();
                        ToastFactory.showWarnToast("修改失败");
                    }
                }
                ), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogFactory.dismiss();
                // Network or transport errors show the generic connection-error string rather than
                // a server message.
                ToastFactory.showWarnToast(BaseApplication.globalContext().getString(R.string.connect_error));
            }
        });
        // Sends the request; the outcome arrives only through the callbacks above.
        requ.postRequest();
    }


}
