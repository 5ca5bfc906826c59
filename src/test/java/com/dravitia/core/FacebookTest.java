/*
 * Exercises GleeCore's Facebook login, logout, invite and app-event logging on a launched
 * pet_android. Facebook's screens are answered through Robolectric's records of started
 * activities. loginAnswered clicks login, checks that the login intent asks for user_friends, and
 * feeds back the given result. The tests then read toasts and the current AccessToken. An
 * authorization error must clear the token and start a new login on its own.
 */
package com.dravitia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravitia.pet.AppTest;
import com.dravitia.pet.pet_android;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends AppTest {

    /** Clicks Facebook login and answers Facebook's login screen with result. */
    private static ShadowActivity loginAnswered(pet_android activity, int resultCode, Intent result) {
        GleeCore.getInstance().onFacebookLoginBtnClick();
        ShadowActivity shadow = shadowOf(activity);
        // Peeking leaves the request queued so its intent can be checked;
        // getNextStartedActivityForResult below removes it and passes it to receiveResult, which
        // pairs the answer with that request.
        Intent login = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        assertTrue(login.getStringArrayListExtra("permissions").contains("user_friends"));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, result);
        return shadow;
    }

    @Test
    public void loginGivesIdAndTokenAndLogoutClearsIt() {
        pet_android activity = launch().get();
        // The user_id and token extras must become the id in the toast and the current access
        // token.
        loginAnswered(activity, Activity.RESULT_OK, new Intent().putExtra("user_id", "1001").putExtra("token", "fb-token"));
        assertEquals("Logged in: 1001", ShadowToast.getTextOfLatestToast());
        assertEquals("fb-token", AccessToken.getCurrentAccessToken().getToken());

        GleeCore.getInstance().clearFacebookLoginRecord();
        // Clearing the login record must also drop the current token, not just local state.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void loginCancelledOrFailed() {
        pet_android activity = launch().get();
        loginAnswered(activity, Activity.RESULT_CANCELED, null);
        assertEquals("Login cancelled", ShadowToast.getTextOfLatestToast());

        // Resetting drops the first cancel toast, so the checks below can only pass on toasts from
        // the second answer.
        ShadowToast.reset();
        // An error extra adds a "LoginError:" toast carrying the message, and the cancel callback
        // still runs after it, which is why both toasts are checked.
        loginAnswered(activity, Activity.RESULT_CANCELED, new Intent().putExtra("error", "network down"));
        assertTrue(ShadowToast.showedToast("LoginError:network down"));
        assertEquals("Login cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authorizationErrorLogsOutAndLogsInAgain() {
        pet_android activity = launch().get();
        // A token set beforehand lets the test see that the authorization error logs out.
        AccessToken.setCurrentAccessToken(new AccessToken("1001", "expired"));
        ShadowActivity shadow = loginAnswered(activity, Activity.RESULT_CANCELED,
                new Intent().putExtra("error", "token expired").putExtra("error_type", "authorization"));
        assertNull(AccessToken.getCurrentAccessToken());
        // A fresh login request must follow the logout, answered here by nothing.
        assertEquals(LoginManager.ACTION_LOGIN, shadow.getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void inviteOpensTheRequestDialog() {
        pet_android activity = launch().get();
        // The invite text must reach the game request dialog as its message extra.
        GleeCore.getInstance().onFbInviteBtnClick("Come and feed my pet");
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GameRequestDialog.ACTION_GAME_REQUEST, request.intent.getAction());
        assertEquals("Come and feed my pet", request.intent.getStringExtra("message"));
    }

    @Test
    public void appEventsAreLogged() {
        ActivityController<pet_android> controller = launch();
        // Pausing right after launch logs deactivateApp, so the expected order is activate,
        // deactivate, purchase, event.
        controller.pause();
        GleeCore.getInstance().fbLoggerPurchase(0.99f, "USD");
        Bundle param = new Bundle();
        param.putInt("level", 3);
        GleeCore.getInstance().fbLoggerEvent("level_up", param);

        List<String> logged = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) {
            logged.add(item.msg);
        }
        assertEquals("activateApp com.ixtelio.pq", logged.get(0));
        assertEquals("deactivateApp com.ixtelio.pq", logged.get(1));
        // A float such as 0.99 may print with extra digits, so only the leading 0.99 and the
        // currency are fixed.
        assertTrue(logged.get(2), logged.get(2).matches("purchase 0\\.99\\d* USD"));
        assertEquals("event level_up Bundle[{level=3}]", logged.get(3));
    }
}
