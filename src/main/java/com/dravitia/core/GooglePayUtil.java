/*
 * Singleton wrapper around the in-app billing service that binds to the Play Store's billing
 * service, starts purchases, and consumes owned purchases so they can be bought again.
 * bindGoogleService must run after GleeCore.init, because the context and Activity come from that
 * singleton. Until onServiceConnected confirms billing version 3 support, mService is null and
 * requests only show a toast. A purchase goes from purchaseRequest through the buy intent to
 * onActivityResult, which consumes the token on a background thread and passes the purchase data
 * and signature to GleeCore's PayCallback. After a connect, QueryPurchasedItems consumes leftover
 * purchases page by page.
 */
package com.dravitia.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

public class GooglePayUtil {
	
	private static GooglePayUtil ins = null;
	private IInAppBillingService mService;
	private Context mCtx;
	/**
	 * Request code for the buy intent; onActivityResult acts only on results with this code.
	 */
	private static final int CODE_REQUEST_GPV3 = 20140418;
	private static final String developerPayload = "Contoso Labs";
	private ServiceConnection mServiceConn;
	
	public static GooglePayUtil getInstance() {
		if (ins == null) {
			ins = new GooglePayUtil();
		}
		return ins;
	}
	
	/**
	 * Reads the context from GleeCore, so the first getInstance call must come after
	 * GleeCore.init.
	 */
	private GooglePayUtil() {
		mCtx = GleeCore.getInstance().mCtx;
	}
	
	/**
	 * Maps the caller's product number to a store SKU; for example, 3 gives gamebaupocketq9.99.
	 * Numbers outside 1 to 8 give an empty string, which is still passed to getBuyIntent.
	 */
	private static String getPid(int pid){
		String s = "";
		switch (pid) {
		case 1:
			s = "gamebaupocketq0.99";
			break;
		case 2:
			s = "gamebaupocketq4.99";
			break;
		case 3:
			s = "gamebaupocketq9.99";
			break;
		case 4:
			s = "gamebaupocketq19.99";
			break;
		case 5:
			s = "gamebaupocketq49.99";
			break;
		case 6:
			s = "gamebaupocketq99.99";
			break;
		case 7:
			s = "gamebaupocketq6.99";
			break;
		case 8:
			s = "gamebaupocketq24.99";
			break;
		default:
			break;
		}
		return s;
	}
	
	public void bindGoogleService() {
		// Reads the context again, so binding uses the Activity set by the latest init.
		mCtx = GleeCore.getInstance().mCtx;
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// A null mService makes purchaseRequest and QueryPurchasedItems fall back to the
				// failure toast.
				mService = null;
				Toast.makeText(mCtx, R.string.googleserviceconnectfail, Toast.LENGTH_LONG).show();
				Log.d("Orin-BindService", "# Bind Google Servcie Failed # mService is NULL");
			}

			@Override
			public void onServiceConnected(ComponentName name,
					IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				try {
					// Response 0 means version 3 inapp billing is supported; only then is mService
					// kept, and leftover purchases are consumed starting from the first page.
					if ( mService.isBillingSupported(3, mCtx.getPackageName(), "inapp") == 0) {
						Log.d("Orin-BindService", "# Google Service bind OK. #");
						QueryPurchasedItems(null);
					} else {
						mService = null;
						Log.d("Orin-BindService", "# Bind Google Servcie Failed. # mService is NULL");
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		};

		Intent intent = new Intent();
		// The package setting makes the intent explicit, so it binds to the Play Store's billing
		// service.
		intent.setAction("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		mCtx.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Unbinds only while mService is set; after onServiceDisconnected or a failed support check it
	 * is null, and nothing is unbound.
	 */
	public void onDestroy(){
		if (mService != null)
			if (mServiceConn != null)
				mCtx.unbindService(mServiceConn);
	}
	
	public void purchaseRequest(int pid){
		try {
			if (mService == null){
				Log.d("Orin-PayRequest", "# Bind Google Servcie Failed. # mService is NULL");
				Toast.makeText(mCtx, R.string.googleserviceconnectfail, Toast.LENGTH_LONG).show();
			} else {
				final String pcode = getPid(pid);
				
	            // RESPONSE_CODE 0 means the purchase UI can be launched; any other code is shown
	            // in a toast after the payfailanderrcode text.
	            Bundle buyIntentBundle = mService.getBuyIntent(3, mCtx.getPackageName(),pcode, "inapp", developerPayload);
	            int code = buyIntentBundle.getInt("RESPONSE_CODE");
	            if (code == 0){
	                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	                
	                try {
						((Activity)mCtx).startIntentSenderForResult(pendingIntent.getIntentSender(), CODE_REQUEST_GPV3,new Intent(), 0, 0, 0);
						Log.d("Orin-PayRequest", "# Purchase request send successfully. #");
					} catch (IntentSender.SendIntentException e) {
						e.printStackTrace();
					}
	            } else {
	            	Toast.makeText(mCtx, mCtx.getResources().getString(R.string.payfailanderrcode)+code, Toast.LENGTH_LONG).show();
	            }
	        }
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if (requestCode == CODE_REQUEST_GPV3) {
			try {
				// A missing RESPONSE_CODE defaults to 0, so success then depends on RESULT_OK
				// alone. A null Intent or JSON that cannot be parsed ends in the catch, which only
				// logs.
				int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
				String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
				String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

				if (resultCode == Activity.RESULT_OK && responseCode == 0) {
					Log.d("Orin-PayResult", "# Purchase Succeed #");
					final String purchaseToken = new JSONObject(purchaseData).getString("purchaseToken");
					// Consumes at once so the same SKU can be bought again; consumption runs on
					// its own thread and is only logged, apart from the callback below.
					ConsumingPurchase(purchaseToken);
					
					final JSONObject retdata = new JSONObject();
					retdata.put("purchaseData", purchaseData);
					retdata.put("dataSignature", dataSignature);
					// The callback receives Google& followed by a JSON object holding the raw
					// purchase data and the signature; mPayCallback was set by requestPay.
					GleeCore.getInstance().mPayCallback.onPaySuccess("Google&"+retdata.toString());
				} else {
					Log.d("Orin-PayResult", "# Purchase Canceled #");
					Toast.makeText(mCtx, R.string.paycancel, Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("Orin-PayResult", "errorMsg : " + e.getMessage());
			}
		}
	}

	/**
	 * consumePurchase is a remote call, so it runs on a new thread; response 0 means the item was
	 * consumed.
	 */
	public void ConsumingPurchase(final String purchaseToken) {
		new Thread() {
			public void run() {
				try {
					int response = mService.consumePurchase(3, mCtx.getPackageName(), purchaseToken);
					if(response == 0) {
						Log.d("Orin-ConsumeItem", "# Consume purchased item SUCCEED #");
					} else {
						Log.d("Orin-ConsumeItem", "# Consume purchased item FAILED#");
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Fetches one page of owned inapp purchases, from the given continuation token or from the
	 * start when it is null, and consumes each. It recurses while the service returns another
	 * token, and any exception, including a missing list, ends the walk.
	 */
	public void QueryPurchasedItems(final String Token) {
		try {
			if ( mService == null) {
				Log.d("Orin-QueryItems", "# Bind Google Servcie Failed # mService is NULL");
				Toast.makeText(mCtx, R.string.googleserviceconnectfail, Toast.LENGTH_SHORT).show();
			} else {
				 Bundle ownedItems = mService.getPurchases(3, mCtx.getPackageName(), "inapp", Token);
				 int response = ownedItems.getInt("RESPONSE_CODE");
				 Log.d("ORIN", "RESPONSE_CODE:" + response);
				 if (response == 0) {
					 // QueryItems
					ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					if (purchaseDataList.size() > 0) {
						int i = 0;
						for (i = 0; i < purchaseDataList.size(); i++) {
							final  String purchaseToken = new JSONObject(purchaseDataList.get(i)).getString("purchaseToken");
							//Consume Items
							ConsumingPurchase(purchaseToken);
						}
						// After the loop i equals the list size; the consumes have only been
						// started when this logs.
						Log.d("Orin-QueryItem", "# Queried " + i	+ " Items consumed successfully #");
					}

					// ContinuationToken
					String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
					//recall self
					if (continuationToken != null) {
						QueryPurchasedItems(continuationToken);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
