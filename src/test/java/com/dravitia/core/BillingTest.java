/*
 * Drives in-app purchases through GleeCore against the in-process billing service that AppTest
 * binds, and reads each outcome from toasts. In buyFrom, requestPay first starts an intent sender
 * with request code 20140418. The buy screen's sku is then bought on the service, and the result
 * fed back through onActivityResult must be consumed. The game must then receive it as "Paid:
 * Google&" plus JSON. Other tests cover purchases owned before launch, cancel and refusal
 * messages, a device with no billing service, and paying again after destroy.
 */
package com.dravitia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StandInBillingService;
import com.dravitia.pet.AppTest;
import com.dravitia.pet.pet_android;
import com.ixtelio.pq.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest extends AppTest {

    private static final int CODE_REQUEST_GPV3 = 20140418;

    /** Buys pid 1 from activity, plays the Play Store's buy screen, and checks what reaches the game. */
    private void buyFrom(pet_android activity) throws Exception {
        // pid 1 at 0.99 must turn into the sku gamebaupocketq0.99, which the productId check below
        // confirms.
        GleeCore.getInstance().requestPay(1, 0.99f, activity);
        assertEquals(CODE_REQUEST_GPV3, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        Intent buyScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(StandInBillingService.ACTION_BUY, buyScreen.getAction());
        String purchase = billing.buy(buyScreen.getStringExtra("sku"));

        shadowOf(activity).callOnActivityResult(CODE_REQUEST_GPV3, Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase).putExtra("INAPP_DATA_SIGNATURE", "sig"));
        // Consumption may finish on another thread, so the looper runs until the service holds
        // nothing owned; only then is the Paid toast in place.
        idleUntil(() -> billing.getOwned().isEmpty());
        String paid = ShadowToast.getTextOfLatestToast();
        assertTrue(paid, paid.startsWith("Paid: Google&"));
        JSONObject data = new JSONObject(paid.substring("Paid: Google&".length()));
        assertEquals("gamebaupocketq0.99", new JSONObject(data.getString("purchaseData")).getString("productId"));
        assertEquals("sig", data.getString("dataSignature"));
    }

    @Test
    public void launchBindsAndConsumesOwnedPurchases() throws Exception {
        // This purchase exists before launch, so it must be found and consumed once billing binds,
        // without any requestPay.
        billing.buy("gamebaupocketq4.99");
        launch();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        idleUntil(() -> billing.getOwned().isEmpty());
    }

    @Test
    public void purchaseIsConsumedAndPaid() throws Exception {
        buyFrom(launch().get());
    }

    @Test
    public void cancelledOrRefusedPurchase() {
        pet_android activity = launch().get();
        GleeCore.getInstance().requestPay(1, 0.99f, activity);
        // Response code 1 on a cancelled result must give the paycancel toast rather than a
        // payment.
        shadowOf(activity).callOnActivityResult(CODE_REQUEST_GPV3, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals(activity.getString(R.string.paycancel), ShadowToast.getTextOfLatestToast());

        // pid 9 at price 0 is refused at once, and the toast is the failure text with response
        // code 4 appended.
        GleeCore.getInstance().requestPay(9, 0f, activity);
        assertEquals(activity.getString(R.string.payfailanderrcode) + 4, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noBillingServiceOnTheDevice() {
        // With the bind action unbindable the device has no billing service, so requestPay must
        // start no purchase and toast the connection failure.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        pet_android activity = launch().get();
        GleeCore.getInstance().requestPay(1, 0.99f, activity);
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(activity.getString(R.string.googleserviceconnectfail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void destroyUnbindsAndASecondActivityCanPay() throws Exception {
        ActivityController<pet_android> first = launch();
        // Destroying the first activity must release its service connection; buyFrom then shows a
        // second activity binds again and still pays.
        first.pause().stop().destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());

        buyFrom(launch().get());
    }
}
