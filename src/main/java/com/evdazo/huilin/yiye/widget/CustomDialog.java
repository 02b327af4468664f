/*
 * A styled confirm/cancel dialog whose content text is fixed at construction, while the positive
 * button label and the title come from two static fields read in onCreate. Each button first calls
 * the optional callback and then dismisses the dialog, and the dialog layout is sized to a
 * fraction of the screen width.
 */
package com.evdazo.huilin.yiye.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.util.ViewUtil;

/**
 * Description : 自定义对话框
 */
public class CustomDialog extends Dialog {

	/**
	 * Static, so a value set here applies to every CustomDialog created later until it is changed;
	 * it must be set before the dialog is first shown, because onCreate reads it then.
	 */
	public static String posBtnText;
	public static String titleText;

	private TextView mContentTextView;
	private TextView mTitleTextView;
	private String content;
	private Button positiveBtn, negativeBtn;
	private LinearLayout layout;
	private Activity context;
	private CustomDialogCallBack callBack;

	public CustomDialog(Activity context, String content,
			CustomDialogCallBack callBack) {
		super(context, R.style.dialog_custom);
		this.context = context;
		this.content = content;
		this.callBack = callBack;
	}

	public interface CustomDialogCallBack {
		void confirm();
		
		void cancel();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setOwnerActivity(context);
		setContentView(R.layout.custom_dialog);
		layout = (LinearLayout) findViewById(R.id.custom_dialog_layout);
		mTitleTextView = (TextView) findViewById(R.id.tv_dialog_title);
		positiveBtn = (Button) findViewById(R.id.exit_positive_btn);
		negativeBtn = (Button) findViewById(R.id.exit_negative_btn);
		mContentTextView = (TextView) findViewById(R.id.tv_dialog_content);
		mContentTextView.setText(content);
		// Empty or null static text leaves the label from the layout in place.
		if (!TextUtils.isEmpty(posBtnText)) {
			positiveBtn.setText(posBtnText);
		}
		if (!TextUtils.isEmpty(titleText)) {
			mTitleTextView.setText(titleText);
		}
		setWidth();
		ViewUtil.addFallAnimation(layout);
		
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callBack != null){
					// The callback runs before dismiss, and a null callback still closes the
					// dialog.
					callBack.confirm();
				}
				if (isShowing()) {
					dismiss();
				}
				
			}
		});
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(callBack != null){
					callBack.cancel();
				}
				if (isShowing()) {
					dismiss();
				}
			}
		});
	}

	private void setWidth() {
		int width = Constants.screenWidth;
		// 73% of Constants.screenWidth, truncated: a width of 1080 gives 788.
		layout.getLayoutParams().width = (int) (width * 0.73);
	}

}
