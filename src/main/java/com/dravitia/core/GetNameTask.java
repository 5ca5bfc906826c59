package com.dravitia.core;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthUtil;

/**
 * Fetches the Google account's token in the background and hands it, or the failure, to GleeCore.
 */
public class GetNameTask extends AsyncTask<Void, Void, Void> {

	private final Activity mActivity;
	private final String mEmail;
	private final String mScope;

	public GetNameTask(Activity activity, String email, String scope) {
		mActivity = activity;
		mEmail = email;
		mScope = scope;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// getToken blocks, so it runs here off the main thread. Any failure, including one the
			// user can recover from, goes to handleException.
			String token = GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
			GleeCore.getInstance().onGoogleUserInfoGet(mEmail, token);
		} catch (Exception e) {
			GleeCore.getInstance().handleException(e);
		}
		return null;
	}
}
