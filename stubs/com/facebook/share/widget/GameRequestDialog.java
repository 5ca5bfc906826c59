// Stand-in for the Facebook SDK's game request dialog: Facebook's request screen is the activity
// started for result, with the message in the extra "message".
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

    public static final int REQUEST_CODE = 64213;
    public static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";

    /**
     * Empty here, and only onSuccess or onCancel is ever called; the Facebook SDK's result carries
     * the request id and recipients.
     */
    public static class Result {
    }

    private final Activity mActivity;

    public GameRequestDialog(Activity activity) {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(GameRequestContent content) {
        mActivity.startActivityForResult(new Intent(ACTION_GAME_REQUEST).putExtra("message", content.getMessage()), REQUEST_CODE);
    }
}
