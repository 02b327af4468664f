/*
 * Common base for the app's activities, supplying shared UI helpers. Every startActivity call goes
 * through an override that stamps an activity level on the intent. Messages use two reused toasts.
 * A loading dialog is driven through the platform's managed-dialog calls: showLoading stores its
 * text in fields, showDialog triggers onCreateDialog, which builds a LoadingDialog from those
 * fields, and hideLoading or a dismiss removes it so the next call rebuilds it. showShareMenu pops
 * up a sharing grid whose positions map to Weibo, two WeChat targets, messaging and a generic
 * share; the two WeChat targets first load an image.
 */
package com.evdazo.huilin.yiye.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.evdazo.huilin.yiye.Constants;
import com.evdazo.huilin.yiye.Engine;
import com.evdazo.huilin.yiye.R;
import com.evdazo.huilin.yiye.adapter.SharedWayAdapter;
import com.evdazo.huilin.yiye.manager.OpenPageManager;
import com.evdazo.huilin.yiye.util.LogUtil;
import com.evdazo.huilin.yiye.util.StringUtil;
import com.evdazo.huilin.yiye.util.tencent.weixin.WeiXinManager;

public class BaseActivity extends Activity {

    public static final String ACTIVITYLEVEL = "activity_level";
    /**
     * Static and overwritten by each onCreate, so it holds the value read by the most recently
     * created activity.
     */
    public static String versionName;

    private static String TAG = BaseActivity.class.getSimpleName();

    private Toast mCommonToast; // 提示toast
    private String mLoadingDialogPrompt; // 加载对话框消息提示
    private String mMessageDialogText; // 对话框消息
    private String mLoadingDialogContent; // 加载对话框内容
    private Toast mMessageToast; // 消息提示toast

    /** 是否为当前组中的第一个Activity */
    private boolean isFirstLevel = false;

    /** 对话框ID */
    /** 加载对话框 */
    private final int DIALOG_LOADING = -102;

    /**
     * Set once onDestroy has run. It is protected so subclasses can test it, for example before
     * touching views from a late network callback.
     */
    protected boolean isBaseDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取版本号
        versionName = Engine.getVersionName(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // Adds level 2 only when the caller did not set a level. An intent without extras gets a
        // new bundle, one with extras but no level gets the key, and an explicit level such as 1
        // is kept.
        Bundle b = intent.getExtras();
        if (b == null) {
            b = new Bundle();
            b.putInt(ACTIVITYLEVEL, 2); // 默认认为所有活动均为二级活动
            intent.putExtras(b);
        } else if (!b.containsKey(ACTIVITYLEVEL)) {
            intent.putExtra(ACTIVITYLEVEL, 2);
        }
        super.startActivity(intent);
    }

    /**
     * 显示消息提示对话框
     * 
     * @param resId
     */
    public void showMsg(int resId) {
        showMsg(getString(resId));
    }

    /**
     * 显示消息提示对话框
     * 
     * @param msg
     */
    public void showMsg(String msg) {
        mMessageDialogText = msg;
        // One custom centred toast is built lazily and reused, so a new message replaces the text
        // of the one showing rather than queueing another.
        if (mMessageToast == null) {
            mMessageToast = new Toast(this);
            mMessageToast.setView(LayoutInflater.from(this).inflate(R.layout.framework_message, null));
            mMessageToast.setDuration(Toast.LENGTH_SHORT);
            mMessageToast.setGravity(Gravity.CENTER, 0, 0);
        }
        TextView messageTv = (TextView) mMessageToast.getView().findViewById(R.id.framework_message_tv);
        messageTv.setText(msg);
        mMessageToast.show();
    }

    /**
     * 显示加载对话框
     * 
     * @param prompt
     * @param content
     */
    public void showLoading(String prompt, String content) {
        try {
            // The text must be in these fields before showDialog, because onCreateDialog reads
            // them when it builds the dialog. Any exception from showing is printed and swallowed.
            mLoadingDialogPrompt = prompt;
            mLoadingDialogContent = content;
            showDialog(DIALOG_LOADING);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示加载对话框
     * 
     * @param prompt
     */
    public void showLoading(String prompt) {
        showLoading(prompt, null);
    }

    /**
     * 显示加载对话框
     * 
     * @param msgResId
     */
    public void showLoading(int msgResId) {
        showLoading(getString(msgResId));
    }

    /**
     * 普通提示
     * 
     * @param msgStr
     */
    public void showToast(String msgStr) {
        if (mCommonToast == null) {
            // Created once with empty text and reused; each call swaps in the new text and shows
            // the toast again.
            mCommonToast = Toast.makeText(this, "", Toast.LENGTH_LONG);
        }
        mCommonToast.setText(msgStr);
        mCommonToast.show();
    }

    /**
     * 普通提示
     * 
     * @param msgResId
     */
    public void showToast(int msgResId) {
        showToast(getString(msgResId));
    }

    /**
     * 隐藏加载对话框
     */
    public void hideLoading() {
        // Removing rather than dismissing discards the cached dialog, so the next showLoading
        // creates a fresh one with its new text.
        removeDialog(DIALOG_LOADING);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
         isBaseDestroyed = true;
    }

    /**
     * When this activity is embedded in a parent, back is forwarded to the parent so the host
     * handles it; otherwise the platform default runs.
     */
    @Override
    public void onBackPressed() {
        // 设置为标准Activity的返回键响应
        if (getParent() != null)
            getParent().onBackPressed();
        else
            super.onBackPressed();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_LOADING: // 加载对话框
            // Back can cancel the dialog, but a touch outside it cannot. The dismiss listener also
            // removes the managed dialog, so a cancelled dialog is not shown again with stale
            // text.
            dialog = new LoadingDialog(this, mLoadingDialogPrompt, mLoadingDialogContent);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    removeDialog(DIALOG_LOADING);
                }
            });
            break;
        default:
            // Any other id is left to the platform's default handling.
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * 加载对话框
     */
    class LoadingDialog extends Dialog {
        String prompt = "";
        String content = "";
        Context context;

        public LoadingDialog(Context context, String prompt, String content) {
            super(context, R.style.LoadDialog);
            this.context = context;
            this.prompt = prompt;
            this.content = content;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            this.setContentView(R.layout.loading);
            TextView tvPrompt = (TextView) findViewById(R.id.tv_prompt);
            TextView tvContent = (TextView) findViewById(R.id.tv_content);
            ImageView iv = (ImageView) findViewById(R.id.line);
            // A null or empty prompt shows the default loading text. A null or empty content hides
            // both the divider image and the content line.
            if (!StringUtil.isNullOrEmpty(prompt)) {
                tvPrompt.setText(prompt);
            } else {
                tvPrompt.setText("载入中...");
            }

            if (!StringUtil.isNullOrEmpty(content)) {
                iv.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(content);
            } else {
                iv.setVisibility(View.GONE);
                tvContent.setVisibility(View.GONE);
            }
        }

        @Override
        public String toString() {
            // Returns a fixed label, not the prompt or the content.
            return "EditTitDesDialog";
        }
    }

    public static boolean hasLogin() {
        // Logged in means a non-empty Constants.userId; TextUtils treats null as empty.
        boolean hasLogin = !TextUtils.isEmpty(Constants.userId);
        LogUtil.d(TAG, "userId:" + Constants.userId);
        return hasLogin;
    }
    private void shareToWeixin(final String title , final String text , final String url , final Bitmap icon , boolean isFriends) {
        // Without a URL there is nothing to link to, so a text share is sent with title and text
        // joined by a full-width colon and no icon. Otherwise a link share carries the icon, which
        // may be null.
        if (TextUtils.isEmpty(url)) {
            new WeiXinManager().share2Weixin(this, title, title + "：" + text, url, null,
                    WeiXinManager.ShareType.TEXT , isFriends);
        } else {
            new WeiXinManager().share2Weixin(this, title, text, url, icon,
                    WeiXinManager.ShareType.LINK , isFriends);
        }
    }

    public void showShareMenu(final String title , final String text , final String url , final String imageUrl) {
        View view = View.inflate(this, R.layout.shared_way_layout, null);
        // Focusable popup that spans the width and wraps its height. The cancel button and each of
        // the five handled grid items dismiss it.
        final PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        GridView mSharedGridView;
        mSharedGridView = (GridView) view.findViewById(R.id.shared_gridview);
        SharedWayAdapter sharedWayAdapter = new SharedWayAdapter(this);
        mSharedGridView.setAdapter(sharedWayAdapter);
        view.findViewById(R.id.btn_shared_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });

        StringBuffer sb = new StringBuffer();
        // Plain-text form used by Weibo, messaging and the generic share: title, text, a comma,
        // then the URL or nothing. With title "A", text "B" and a null url, the result is "AB,".
        String s = url == null?"":url;
        sb.append(title).append(text).append(",").append(s);
        final String content = sb.toString();
        mSharedGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                case 0:
                    Intent intent = new Intent(BaseActivity.this , ShareActivity.class);
                    intent.putExtra("share_text", content);
                    intent.putExtra("share_way", ShareActivity.SHARE_TO_SINA_WEIBO);
                    startActivity(intent);
                    pw.dismiss();
                    break;
                case 1:
                    // WeChat share with isFriends false. The image is loaded first, with the
                    // loading dialog shown meanwhile; on failure or cancel the share still goes
                    // out with no icon. The popup is dismissed right away, before the load
                    // finishes.
                    ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                        
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            LogUtil.d(TAG, "onLoadingStarted");
                            showLoading(R.string.please_wait);
                        }
                        
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            LogUtil.d(TAG, "onLoadingFailed");
                            hideLoading();
                            shareToWeixin(title, text, url, null , false);
                        }
                        
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            LogUtil.d(TAG, "onLoadingComplete");
                            hideLoading();
                            shareToWeixin(title, text, url, loadedImage , false);
                            
                        }
                        
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            LogUtil.d(TAG, "onLoadingCancelled");
                            hideLoading();
                            shareToWeixin(title, text, url, null , false);
                        }
                    });
                    
                    pw.dismiss();
                    break;
                case 2:
                    // Same flow as position 1, but with isFriends true.
                    ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadingListener() {
                        
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            LogUtil.d(TAG, "onLoadingStarted");
                            showLoading(R.string.please_wait);
                        }
                        
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            LogUtil.d(TAG, "onLoadingFailed");
                            hideLoading();
                            shareToWeixin(title, text, url, null , true);
                        }
                        
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            LogUtil.d(TAG, "onLoadingComplete");
                            hideLoading();
                            shareToWeixin(title, text, url, loadedImage , true);
                            
                        }
                        
                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            LogUtil.d(TAG, "onLoadingCancelled");
                            hideLoading();
                            shareToWeixin(title, text, url, null , true);
                        }
                    });
                    pw.dismiss();
                    break;

                case 3:
                    OpenPageManager.sharedMsg(BaseActivity.this, content);
                    pw.dismiss();
                    break;
                case 4:
                    OpenPageManager.sharedMore(BaseActivity.this, content);
                    pw.dismiss();
                    break;
                }
            }
        });
        // Transparent background; older platform versions need a background before a focusable
        // popup closes on an outside touch or a back press.
        pw.setBackgroundDrawable(new ColorDrawable(0));
        pw.setAnimationStyle(R.style.mydialogstyle);
        // Anchored to the window's decor view at the bottom edge, using the style's animation.
        pw.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void gotoNewActivity(BaseActivity context , Class<?> cls) {
        // Goes through this class's startActivity, so the intent gets the default level; context
        // is used only to build the intent.
        Intent intent = new Intent(context, cls);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getParent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getParent();
    }

}
