/*
 * Receives the data string of a completed payment; there is no failure callback.
 */
package com.dravitia.core;

public interface PayCallback {
	void onPaySuccess(String data);
}
