// Stand-in for the Tencent QQ SDK: the answer to a QQ call.
package com.tencent.tauth;

public interface IUiListener {
	public void onComplete(Object response);

	public void onError(UiError e);

	public void onCancel();
}
