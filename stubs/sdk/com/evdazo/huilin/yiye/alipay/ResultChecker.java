// Stand-in for the Alipay payment result checker. The stand-in holds no Alipay key to verify a
// signature with, so a result claiming success (resultStatus 9000) fails the check and is never
// taken as paid; any other result has nothing signed to check.
package com.evdazo.huilin.yiye.alipay;

public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;

	private String mContent;

	public ResultChecker(String content) {
		mContent = content;
	}

	public int checkSign() {
		if (mContent != null && mContent.contains("resultStatus={9000}")) {
			return RESULT_CHECK_SIGN_FAILED;
		}
		return RESULT_INVALID_PARAM;
	}
}
