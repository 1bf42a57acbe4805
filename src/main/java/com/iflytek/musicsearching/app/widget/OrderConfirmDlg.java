/*
 * Dialog that asks for a code in an EditText and, when the OK view is tapped, hands the entered
 * text to a ConfirmListener.
 */
package com.iflytek.musicsearching.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.musicsearching.R;
import com.iflytek.utils.string.StringUtil;

public class OrderConfirmDlg extends Dialog {
	private ConfirmListener sureListener;
	private EditText codeText;

	public OrderConfirmDlg(Context context, ConfirmListener sureListener) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.order_confirm_dialog);
		this.sureListener = sureListener;
		initViews();
	}

	private void initViews() {
		codeText = (EditText) findViewById(R.id.code);
		TextView sure = (TextView) findViewById(R.id.ok);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = codeText.getText().toString();
				// Empty input shows a warning toast and leaves the dialog open. Otherwise the
				// dialog closes first, then a non-null listener receives the text.
				if (StringUtil.isEmpty(code)) {
					ToastFactory.showWarnToast("请输入验证码");
				} else {
					dismiss();
					if (sureListener != null) {
						sureListener.onConfirm(code);
					}
				}
			}
		});
	}

	public static interface ConfirmListener {
		public void onConfirm(String code);
	}
}
