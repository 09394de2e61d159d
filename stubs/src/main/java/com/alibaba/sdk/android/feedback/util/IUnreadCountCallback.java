// Stand-in for the Alibaba feedback SDK's unread-count callback: onError(int, String) reports an
// error, onSuccess(int) the number of unread feedback replies.
package com.alibaba.sdk.android.feedback.util;

public interface IUnreadCountCallback {

	void onError(int errorCode, String errorMessage);

	void onSuccess(int count);
}
