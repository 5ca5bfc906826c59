/*
 * Covers GleeCore's Google sign-in paths. Play Games sign-in needs an account on the device, and
 * otherwise starts a resolution with request code 9001. The client must connect on start and
 * disconnect on stop. Achievements open with request code 2333 only while signed in. The
 * account-picker path, answered on request code 1000, fetches a token in the background and stores
 * the account name. Accounts are added to the shadow AccountManager and tokens are set per account
 * and scope; where no token is set, the consent screen with code 1002 is expected.
 */
package com.dravitia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.dravitia.pet.AppTest;
import com.dravitia.pet.pet_android;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.games.Games;
import com.ixtelio.pq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleTest extends AppTest {

    /**
     * The token is set for this account and scope so that the background fetch, asking for the
     * same pair, finds it.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    private static final Account ACCOUNT = new Account("player@gmail.com", "com.google");

    private void addAccount() {
        shadowOf(AccountManager.get(app)).addAccount(ACCOUNT);
    }

    @Test
    public void playGamesSignInWithAnAccountAndSignOut() {
        addAccount();
        pet_android activity = launch().get();
        GleeCore.getInstance().onGoogleLoginBtnClick(activity);
        String login = ShadowToast.getTextOfLatestToast();
        // Play Games sign-in reports a 36-character id of hex digits and dashes, not the email.
        assertTrue(login, login.matches("Logged in: [0-9a-f-]{36}"));

        ShadowToast.reset();
        // After clearing, the achievement screen must not open, showing the session ended; signing
        // in again must then give the same id.
        GleeCore.getInstance().clearGoogleLoginRecord();
        GleeCore.getInstance().showAchievementView();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        GleeCore.getInstance().onGoogleLoginBtnClick(activity);
        assertEquals(login, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInResolutionThenConnectsOrShowsTheError() {
        pet_android activity = launch().get();
        ShadowActivity shadow = shadowOf(activity);
        GleeCore.getInstance().onGoogleLoginBtnClick(activity);
        // With no account present, sign-in cannot finish and must start a resolution for result
        // with code 9001.
        assertEquals(9001, shadow.getLastIntentSenderRequest().requestCode);
        // A cancelled resolution must show the sign-in error as an alert dialog, not a toast.
        shadow.callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.signin_other_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        GleeCore.getInstance().onGoogleLoginBtnClick(activity);
        // The account is added only after the resolution starts, so an OK result must make
        // GleeCore connect again and then succeed.
        addAccount();
        shadow.callOnActivityResult(9001, Activity.RESULT_OK, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Logged in: "));
    }

    @Test
    public void startAndStopConnectAfterPlayGamesLogin() {
        addAccount();
        ActivityController<pet_android> controller = launch();
        GleeCore.getInstance().onGoogleLoginBtnClick(controller.get());
        // Stopping disconnects, so achievements must not open until restart, start and resume
        // connect again.
        controller.pause().stop();
        GleeCore.getInstance().showAchievementView();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        controller.restart().start().resume();
        GleeCore.getInstance().showAchievementView();
        assertEquals(2333, shadowOf(controller.get()).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void achievementsNeedSignIn() {
        pet_android activity = launch().get();
        // "early" is unlocked before sign-in, so it must be missing from the list shown later.
        GleeCore.getInstance().achievementUnlock("early");
        GleeCore.getInstance().showAchievementView();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        addAccount();
        GleeCore.getInstance().onGoogleLoginBtnClick(activity);
        GleeCore.getInstance().achievementUnlock("first_feed");
        GleeCore.getInstance().achievementUnlock("first_walk");
        GleeCore.getInstance().showAchievementView();
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2333, shown.requestCode);
        assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, shown.intent.getAction());
        List<String> unlocked = shown.intent.getStringArrayListExtra("achievements");
        assertTrue(unlocked.containsAll(Arrays.asList("first_feed", "first_walk")));
        assertFalse(unlocked.contains("early"));
    }

    @Test
    public void pickedAccountGetsItsToken() throws Exception {
        addAccount();
        AccountManager.get(app).setAuthToken(ACCOUNT, SCOPE, "google-token");
        pet_android activity = launch().get();
        // Answering request 1000 with an authAccount extra plays the picker's choice; the token
        // fetch runs on another thread, hence idleUntil.
        shadowOf(activity).callOnActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("authAccount", ACCOUNT.name));
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Logged in: player@gmail.com", ShadowToast.getTextOfLatestToast());
        // The picked name is kept in the GoogleAccountName preferences under the key Name.
        assertEquals(ACCOUNT.name, activity.getSharedPreferences("GoogleAccountName", 0).getString("Name", null));
    }

    @Test
    public void cancelledPickAsksForAnAccount() {
        pet_android activity = launch().get();
        shadowOf(activity).callOnActivityResult(1000, Activity.RESULT_CANCELED, null);
        // A cancelled pick first toasts a prompt and then calls onLoginCancel, so both toasts are
        // checked.
        assertTrue(ShadowToast.showedToast("You must pick an account"));
        assertEquals("Login cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recoverableAuthErrorStartsItsScreenAndRetries() throws Exception {
        addAccount();
        pet_android activity = launch().get();
        ShadowActivity shadow = shadowOf(activity);
        // No token is set yet, so the fetch must fail recoverably and start the consent screen
        // with request code 1002.
        shadow.callOnActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("authAccount", ACCOUNT.name));
        idleUntil(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult consent = shadow.getNextStartedActivityForResult();
        assertEquals(1002, consent.requestCode);
        assertEquals(GoogleAuthUtil.ACTION_CONSENT, consent.intent.getAction());

        // The token is set before consent is answered, so the retried fetch succeeds.
        AccountManager.get(app).setAuthToken(ACCOUNT, SCOPE, "google-token");
        shadow.receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Logged in: player@gmail.com", ShadowToast.getTextOfLatestToast());
    }
}
