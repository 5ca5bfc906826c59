// Stand-in for Google Play services' client. The device's own "com.google" account stands for
// the signed-in Google account: with one, connect() connects; with none, the connection fails
// with SIGN_IN_REQUIRED, resolved by the platform's account chooser.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
        private final List<OnConnectionFailedListener> mListeners = new ArrayList<OnConnectionFailedListener>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mListeners.add(listener);
            return this;
        }

        /**
         * The API and scope are ignored here; Play services would check and request them.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    public static final String ACCOUNT_TYPE = "com.google";
    private final Builder mBuilder;
    private Account mAccount;

    private GoogleApiClient(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Callbacks run inside connect() itself, so onConnected fires before connect() returns, where
     * Play services delivers them later.
     */
    public void connect() {
        if (mAccount != null) {
            return;
        }
        Account[] accounts = AccountManager.get(mBuilder.mContext).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) {
            mAccount = accounts[0];
            for (ConnectionCallbacks callbacks : mBuilder.mCallbacks) {
                callbacks.onConnected(null);
            }
        } else {
            Intent chooser = AccountManager.newChooseAccountIntent(null, null, new String[]{ACCOUNT_TYPE}, null, null, null, null);
            PendingIntent resolution = PendingIntent.getActivity(mBuilder.mContext, 0, chooser, PendingIntent.FLAG_IMMUTABLE);
            for (OnConnectionFailedListener listener : mBuilder.mListeners) {
                listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
            }
        }
    }

    public void disconnect() {
        mAccount = null;
    }

    public boolean isConnected() {
        return mAccount != null;
    }

    /**
     * Always false here, since connect() never waits.
     */
    public boolean isConnecting() {
        return false;
    }

    /** The connected account, or null. */
    public Account getAccount() {
        return mAccount;
    }
}
