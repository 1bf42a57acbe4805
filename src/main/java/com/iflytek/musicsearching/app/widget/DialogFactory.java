/*
 * Builds confirm and loading dialogs and keeps the most recently created one in a single static
 * slot that show and dismiss act on. Every create call first dismisses the slotted dialog if it is
 * showing, then replaces it, so only one factory dialog is tracked at a time. The three confirm
 * types share one layout and differ only in button text and default message; the waiting type uses
 * a progress layout. Callers either show the returned dialog themselves or call show afterwards.
 */
package com.iflytek.musicsearching.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.utils.string.StringUtil;

/**
 * 自定义dialog工厂类
 * 
 *
 */
public class DialogFactory {

    /**
     * Holds only the last dialog created; a dialog created earlier can no longer be reached
     * through show or dismiss.
     */
    private static Dialog mDialog;
    
    /**
     * Each type carries its confirm button text and the message used when the caller passes a
     * blank one; WAITING's empty message is never used.
     */
    public static enum DialogType {
		CONFRIM("确定", "确定吗？"),
		REMOVE("删除", "确定删除吗？"),
		GIVE_UP("确定", "确定放弃这次点歌吗？"),
		WAITING("等待", "");
		
        private final String tag;
        private final String msg;
        
		private DialogType(String content, String message) {
			this.tag = content;
			this.msg = message;
		}
	}

    /**
     * 可以设置提示内容的等待框
     *
     * @param context      上下文
     * @param message      提示内容
     * @param dialogType   弹框请求类型
     * @param cancelable   是否可以取消
     * @param dialogListener   点击检测事件
     * @return 可以返回一个等待框对象，也可以直接show
     */
    public static Dialog create(DialogType type, Context context, String message, boolean cancelable,
                                DialogListener dialogListener) {
		DialogFactory.dismiss();
    	
    	switch (type) {
		case GIVE_UP:
		case CONFRIM:
		case REMOVE:
			// A null or blank message, for example with REMOVE, falls back to that type's default
			// prompt.
			if (StringUtil.isBlank(message)) {
				message = type.msg;
			}
			mDialog = getConfirmDialog(context, type.tag, message, cancelable, dialogListener);
			break;
			
		case WAITING:
			mDialog = getLoadingDlg(context, message, cancelable);
			break;
			
		default:
			mDialog = null;
			break;
		}
		
		return mDialog;
    }
    
    /**
     * Shorthand that makes the dialog cancelable.
     */
    public static Dialog create(DialogType type, Context context, String message, DialogListener dialogListener) {
		return create(type, context, message, true, dialogListener);
	}
    
    /**
     * 自定义等待提示框
     *
     * @param context      上下文
     * @param message      提示内容
     * @param cancelable   是否可以取消
     * @return 可以返回一个等待框对象，也可以直接show
     */
    public static Dialog createLoadingDlg(Context context, String message, boolean cancelable) {    	
        // No listener is passed because getLoadingDlg takes none.
        return create(DialogType.WAITING,context, message, cancelable, null);
    }

    /**
     * 自定义等待提示框
     *
     * @param context      上下文
     * @param message      提示内容
     * @return 可以返回一个等待框对象，也可以直接show
     */
    public static Dialog createLoadingDlg(Context context, String message) {
        return createLoadingDlg(context, message, true);
    }
    
    /**
     * 弹框
     */
    public static void show() {
    	// Does nothing if no dialog was created or it is already up, so repeated calls have no
    	// effect.
    	if (mDialog != null && !mDialog.isShowing()) {
    		mDialog.show();
    	}
    }
    
    /**
     * 关闭
     */
    public static void dismiss() {
    	if (mDialog != null && mDialog.isShowing()) {
    		mDialog.dismiss();
    	}    	
    }

    /**
     * 确认提示框
     *
     * @param context    上下文
     * @param comfrim    确认按钮文字
     * @param message    提示内容
     * @param cancelable 是否可以取消
     * @param listener   自定义监听器 {@link DialogListener}
     * @return 返回的为{@link Dialog}对象
     */
    private static Dialog getConfirmDialog(Context context, String comfrim, String message,
    		boolean cancelable, final DialogListener listener) {
    	
        LayoutInflater inflater = LayoutInflater.from(context);
        View exitLayout = inflater.inflate(R.layout.dialog_factory, null);
        final Dialog dialog = new Dialog(context, R.style.SureToExitDialog);

        TextView ok = (TextView) exitLayout.findViewById(R.id.ok);
        ok.setText(comfrim);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses this dialog itself rather than the static slot, so it still closes the
                // right dialog even if another one was created since.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClickResult();
                }
            }
        });
        
        TextView cancel = (TextView) exitLayout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        if (StringUtil.isNotBlank(message)) {
        	TextView textView = (TextView) exitLayout.findViewById(R.id.message);
        	// Messages shorter than 10 characters get two tabs on each side; a blank message
        	// leaves the layout's own text in place.
        	textView.setText(message.length() < 10 ? ("\t\t"+ message +"\t\t") : message);
        }

        dialog.setContentView(exitLayout);
        // cancelable governs the back key only; taps outside never close the dialog.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        
        return dialog;
    }
    
    /**
     * 自定义提示框
     * 
     * @param context
     *            上下文
     * @param message
     *            提示内容
     * @return 可以返回一个等待框对象，也可以直接show
     */
    private static Dialog getLoadingDlg(Context context,String message, boolean cancelable) {
        // 借用等待提示框的样式
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.alert_dialog_progress, null);

        Dialog loadingDialog = new Dialog(context, R.style.MyDialog);
        loadingDialog.setContentView(v);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        
        // The info view is made visible only for a non-blank message; otherwise it keeps the
        // visibility set in its layout.
        if (StringUtil.isNotBlank(message)) {
        	TextView textView = (TextView) v.findViewById(R.id.info);
        	textView.setVisibility(View.VISIBLE);
        	textView.setText(message);
        }
        
        return loadingDialog;
    }

    public interface DialogListener {
        /**
         * 点击确认按钮后回调，此时对话框已关闭
         *
         */
        void onClickResult();
    }
    
}
