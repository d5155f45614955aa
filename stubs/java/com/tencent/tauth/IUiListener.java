/*
 * Stand-in for the social-login SDK's callback interface (a sign-in service that can't be had here).
 */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
