/*
 * Stand-in for the QQ Connect SDK's com.tencent.tauth.IUiListener (QQ sign-in service, not on
 * Maven Central): the listener that receives the result of a login or API call.
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
