// Stand-in for the Play Store's billing service. It answers unpaid: nothing is owned until a
// test's own buy() call, which returns the purchase data the Play Store's buy screen hands back.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class StandInBillingService extends IInAppBillingService.Stub {

    public static final String ACTION_BUY = "com.android.vending.billing.BUY";
    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context mContext;
    // purchase token -> purchase data JSON
    private final Map<String, String> mOwned = new LinkedHashMap<String, String>();

    public StandInBillingService(Context context) {
        mContext = context;
    }

    /** Plays a completed purchase on the Play Store's buy screen; only a test calls it. */
    public synchronized String buy(String sku) throws JSONException {
        String token = UUID.randomUUID().toString();
        String data = new JSONObject().put("packageName", mContext.getPackageName()).put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", token).toString();
        mOwned.put(token, data);
        return data;
    }

    public synchronized ArrayList<String> getOwned() {
        return new ArrayList<String>(mOwned.values());
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only API version 3 with type "inapp" counts as supported here; the Play Store also
        // supports "subs".
        return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (sku == null || sku.isEmpty()) {
            bundle.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return bundle;
        }
        Intent buy = new Intent(ACTION_BUY).setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /**
     * Returns only the purchase data list and ignores apiVersion, type and continuationToken,
     * where the Play Store also returns INAPP_PURCHASE_ITEM_LIST and INAPP_DATA_SIGNATURE_LIST.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", getOwned());
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.remove(purchaseToken) == null ? RESULT_ITEM_NOT_OWNED : RESULT_OK;
    }
}
