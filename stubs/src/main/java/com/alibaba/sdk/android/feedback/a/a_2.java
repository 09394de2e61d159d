// Stand-in for the Alibaba feedback SDK's unread-count callback (only its scrambled name
// com.alibaba.sdk.android.feedback.a.a_2 is in the recovered code): a(int, String) reports an
// error, a(int) the number of unread feedback replies.
package com.alibaba.sdk.android.feedback.a;

public interface a_2 {

	void a(int errorCode, String errorMessage);

	void a(int count);
}
