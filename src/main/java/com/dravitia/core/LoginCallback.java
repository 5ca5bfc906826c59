/*
 * Receives the outcome of a login: an id with its token, or a cancel.
 */
package com.dravitia.core;

public interface LoginCallback {
	void onLoginSuccess(String id, String token);
	void onLoginCancel();
}
