/*
 * Gives fragment-based screens a shared loading dialog and a reusable toast. showLoading stores
 * the prompt and content in fields and then calls showDialog, which makes the framework call
 * onCreateDialog, where a LoadingDialog is built from those fields. hideLoading and the dialog's
 * own dismiss listener both call removeDialog, so the next showLoading builds a fresh dialog with
 * its new text.
 */
package com.evdazo.huilin.yiye.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.util.StringUtil;

public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * 加载Dialog标记
	 */
	private final int DIALOG_LOADING = -102;
	/**
	 * 加载dialog提示
	 */
	private String mLoadingDialogPrompt;
	/**
	 * 加载dialog内容
	 */
	private String mLoadingDialogContent;
	/**
	 * Created on the first showToast and then reused, so a new message replaces the text of the
	 * one toast instead of queuing another toast behind it.
	 */
	private Toast mCommonToast;

	/**
	 * 显示等待
	 * 
	 * @param prompt 提示
	 * @param content 内容
	 */
	public void showLoading(String prompt, String content)
	{
		try
		{
			// The fields must be set before showDialog, because onCreateDialog reads them when it
			// builds the dialog.
			mLoadingDialogPrompt = prompt;
			mLoadingDialogContent = content;
			showDialog(DIALOG_LOADING);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 显示等待
	 * 
	 * @param prompt 文字内容
	 */
	public void showLoading(String prompt)
	{
		showLoading(prompt, null);
	}

	public void showLoading(int msgResId)
	{
		showLoading(getString(msgResId));
	}

	/**
	 * 显示一个Toast
	 * 
	 * @param msgStr 显示的消息
	 */
	public void showToast(String msgStr)
	{
		if (mCommonToast == null)
		{
			mCommonToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		}
		mCommonToast.setText(msgStr);
		mCommonToast.show();
	}

	public void showToast(int msgResId)
	{
		showToast(getString(msgResId));
	}

	public void hideLoading()
	{
		// removeDialog, not dismissDialog, drops the framework's cached dialog, so a later
		// showLoading with different text builds a new one instead of showing the old one.
		removeDialog(DIALOG_LOADING);
	}

	/**
	 * 创建对话框
	 * @param id 对话框标记
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case DIALOG_LOADING:
			dialog = new LoadingDialog(this, mLoadingDialogPrompt, mLoadingDialogContent);
			// The back key may cancel the dialog, but taps outside it do not.
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			// Cancelling or dismissing also removes the cached dialog, so it ends in the same
			// state as after hideLoading.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					/*
					 * 当退出Dialog时，删除Dialog
					 */
					BaseFragmentActivity.this.removeDialog(DIALOG_LOADING);
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	class LoadingDialog extends Dialog
	{
		Context context;
		String prompt = "";
		String content = "";

		public LoadingDialog(Context context, String prompt, String content)
		{
			super(context, R.style.LoadDialog);
			this.context = context;
			this.prompt = prompt;
			this.content = content;
		}

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			setContentView(R.layout.loading);
			TextView tvPrompt = (TextView) findViewById(R.id.tv_prompt);
			TextView tvContent = (TextView) findViewById(R.id.tv_content);
			ImageView iv = (ImageView) findViewById(R.id.line);
			// With no prompt, a default loading text is shown instead.
			if (!StringUtil.isNullOrEmpty(prompt))
			{
				tvPrompt.setText(prompt);
			}else{
				tvPrompt.setText("载入中...");
			}
			// The content line and its divider image appear only when content has text. Otherwise
			// both are GONE, so they take no space.
			if (!StringUtil.isNullOrEmpty(content))
			{
				iv.setVisibility(View.VISIBLE);
				tvContent.setVisibility(View.VISIBLE);
				tvContent.setText(content);
			}
			else
			{
				iv.setVisibility(View.GONE);
				tvContent.setVisibility(View.GONE);
			}
		}

		@Override
		public String toString()
		{
			return "EditTitDesDialog";
		}
	}
}
