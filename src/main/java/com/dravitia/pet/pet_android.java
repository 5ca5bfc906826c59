/*
 * Hosts the Cocos2d-x game screen and wires it to the rest of the app. On creation it prepares
 * asset unpacking and notifications, then hands itself to the GleeCore singleton as both the login
 * and the pay callback. After that it forwards start, stop, resume, pause, destroy and activity
 * results to GleeCore. Its callbacks only show short toasts, and the tests read those toasts back.
 */
package com.dravitia.pet;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dravitia.core.GleeCore;
import com.dravitia.core.LoginCallback;
import com.dravitia.core.PayCallback;
import com.dravitia.push.NotificationHelp;
import com.dravitia.util.UnzipHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class pet_android extends Cocos2dxActivity implements LoginCallback, PayCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnzipHelper.init(this);
        NotificationHelp.init(this);
        GleeCore.getInstance().init(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GleeCore.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GleeCore.getInstance().onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GleeCore.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GleeCore.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // GleeCore is told before super.onDestroy, while the activity is still whole; BillingTest
        // expects destroy to unbind the billing service connection.
        GleeCore.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GleeCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoginSuccess(String id, String token) {
        // Tests match this exact text, for example "Logged in: 1001" after a Facebook login.
        Toast.makeText(this, "Logged in: " + id, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoginCancel() {
        Toast.makeText(this, "Login cancelled", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPaySuccess(String data) {
        // BillingTest expects data to begin with "Google&" followed by a JSON object holding
        // purchaseData and dataSignature.
        Toast.makeText(this, "Paid: " + data, Toast.LENGTH_SHORT).show();
    }
}
