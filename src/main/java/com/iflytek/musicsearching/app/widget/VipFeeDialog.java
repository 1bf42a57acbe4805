/*
 * Builds a payment dialog whose layout, buttons and cancel rules depend on the FeeResultType given
 * to the constructor, and reports the user's choice to the registered listeners together with that
 * type. The confirm buttons of every layout share one listener that dismisses and then notifies
 * both the confirm and the success listener. The retry layout's cancel button and any cancellation
 * by back key or outside touch report OnClickCancel instead.
 */
package com.iflytek.musicsearching.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.musicsearching.common.CommonConfig;
import com.iflytek.utils.common.ResourceUtil;
import com.iflytek.utils.string.StringUtil;

public class VipFeeDialog extends Dialog {
    private FeeResultType mFeeResultType;

    public VipFeeDialog(final Context context, FeeResultType type) {
        super(context, R.style.MyDialog);
        mFeeResultType = type;
        // ORDER can be cancelled by back key or outside touch, RETRY only by back key, SUCCESS by
        // neither; each branch inflates its layout before its init method looks up views in it.
        switch (mFeeResultType) {
            case ORDER:
                setCancelable(true);
                setCanceledOnTouchOutside(true);
                setContentView(R.layout.dialog_order_view);
                initOrderViews();
                break;
            case RETRY:
                setCancelable(true);
                setCanceledOnTouchOutside(false);
                setContentView(R.layout.dialog_vip_fee_retry);
                initFeeViews();
                break;
            case SUCCESS:
                setCancelable(false);
                setCanceledOnTouchOutside(false);
                setContentView(R.layout.dialog_fee_success_layout);
                initSuccessViews();
                break;

        }
    }

    /**
     * Turns a dialog cancellation into OnClickCancel; as a field initializer it is already set
     * when the constructor calls setCancelable.
     */
    private OnCancelListener mDialogCancelListener = new OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (mOnFeeConformListener != null) {
                mOnFeeConformListener.OnClickCancel(mFeeResultType);
            }

        }
    };

    private OnFeeConformListener mOnFeeConformListener;

    public void setOnFeeConformListener(OnFeeConformListener l) {
        mOnFeeConformListener = l;
    }

    private OnFeeSuccessListener mOnFeeSuccessListener;

    public void setOnFeeSuccessListener(OnFeeSuccessListener l) {
        mOnFeeSuccessListener = l;
    }

    private android.view.View.OnClickListener mCancelListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // dismiss does not fire the cancel listener, so the cancel callback is invoked here
            // directly.
            if (isShowing()) {
                dismiss();
            }
            if (mOnFeeConformListener != null) {
                mOnFeeConformListener.OnClickCancel(mFeeResultType);
            }

        }
    };

    private android.view.View.OnClickListener mConformListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isShowing()) {
                dismiss();
            }
            // Both listeners receive the same type, so a caller registering both is notified twice
            // for one click.
            if (mOnFeeConformListener != null) {
                mOnFeeConformListener.OnClickConform(mFeeResultType);
            }
            if (mOnFeeSuccessListener != null) {
                mOnFeeSuccessListener.OnClickSuccess(mFeeResultType);
            }
        }
    };

    private void initOrderViews() {
        TextView mConformView = (TextView) findViewById(R.id.order_ok);
        TextView mFeeDescription = (TextView) findViewById(R.id.order_text);
        // Uses the config value fee_des, falling back to the string resource when it is blank;
        // each | becomes a line break, escaped because replaceAll takes a regular expression.
        String feeDes = CommonConfig.getConfig("fee_des");
        if (StringUtil.isBlank(feeDes)) {

            feeDes = ResourceUtil.getString(R.string.vip_fee_description);
        }
        feeDes = feeDes.replaceAll("\\|", "\n");
        mFeeDescription.setText(feeDes);
        mConformView.setOnClickListener(mConformListener);
    }

    private void initSuccessViews() {
        Button mConformButton = (Button) findViewById(R.id.fee_success_conform);
        mConformButton.setOnClickListener(mConformListener);
        TextView mFeeDescription = (TextView) findViewById(R.id.fee_success_description);
        mFeeDescription
                .setText(ResourceUtil.getString(R.string.fee_success_description));
    }

    private void initFeeViews() {
        Button mCancelButton = (Button) findViewById(R.id.fee_cancel);
        Button mConformButton = (Button) findViewById(R.id.fee_retry);
        mCancelButton.setOnClickListener(mCancelListener);
        mConformButton.setOnClickListener(mConformListener);
    }

    /**
     * Registers mDialogCancelListener only when cancelling is enabled; passing false leaves any
     * listener set earlier in place.
     */
    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        if (flag) {
            setOnCancelListener(mDialogCancelListener);
        }
    }

    public interface OnFeeSuccessListener {
        public void OnClickSuccess(FeeResultType type);
    }

    public interface OnFeeConformListener {
        public void OnClickConform(FeeResultType type);

        public void OnClickCancel(FeeResultType type);
    }

    public enum FeeResultType {
        ORDER, RETRY, SUCCESS
    }
}
