/*
 * Central singleton that connects a host Activity to Facebook login, invites and app-event
 * logging, to Google sign-in through either the Games API client or an account picker with a token
 * task, and to Google in-app billing. init must run first with an Activity as context, because
 * nearly every other method reads mAct, mCtx, the Facebook callback manager or the Google API
 * client that it sets up. The host forwards its lifecycle calls and onActivityResult here. Logins
 * are reported to the stored LoginCallback from the Facebook callbacks, onConnected or
 * onGoogleUserInfoGet, and purchases reach the stored PayCallback through GooglePayUtil.
 * mLoginType is set by whichever login path ran last and decides what onStart, onStop and
 * clearGoogleLoginRecord do.
 */
package com.dravitia.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Currency;

/**
 * Implements the Google API client callbacks, so the client built in init reports connection
 * success, suspension and failure back to this singleton.
 */
public class GleeCore implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener{
	
	//Facebook SDK CallBackManager
	private CallbackManager mFbCallbackManager;
	//Facebook GameRequestDialog
	private GameRequestDialog requestDialog;
	//Facebook App Event Logger
	private AppEventsLogger mFbLogger;
	
	protected Activity mAct;
	protected Context mCtx;
	/**
	 * The single shared instance, created by getInstance; GooglePayUtil also reads mCtx and
	 * mPayCallback through it.
	 */
	private static GleeCore Ins;
	protected LoginCallback mLoginCallback;
	protected PayCallback mPayCallback;
	private String mEmail;
	/**
	 * OAuth scope that is passed, together with the chosen account name, to GetNameTask in the
	 * account-picker login path.
	 */
	private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
	
	private GoogleApiClient mGoogleApiClient;
	//play服务连接失败后是否解决
    private boolean mResolvingConnectionFailure = false;
    //是否自动启动登录流程
    private boolean mAutoStartSignInflow = true;
    //是否点击了谷歌登陆按钮
    private boolean mSignInClicked = false;
    /**
     * Request code given to BaseGameUtils when resolving a connection failure; onActivityResult
     * matches it to resume connecting.
     */
    private static int RC_SIGN_IN = 9001;
	
	private GleeCore(){
		
	}
	
	/**
	 * Creates the instance on the first call; all fields stay null until init runs.
	 */
	public static GleeCore getInstance(){
		if(Ins==null){
			Ins = new GleeCore();
		}
		return Ins;
	}
	
	/**
	 * Request codes for the account picker and the two recovery flows; onActivityResult dispatches
	 * on them.
	 */
	static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	
	/**
	 * ctx must be an Activity, because the cast throws ClassCastException otherwise. The login and
	 * invite callbacks share one CallbackManager, so onActivityResult can route Facebook results
	 * to both through it. The Games client is built here but not connected.
	 */
	public void init(Context ctx,LoginCallback lck){
		mCtx = ctx;
		mAct = (Activity)mCtx;
		mLoginCallback = lck;
		FacebookSdk.sdkInitialize(mCtx.getApplicationContext());
		//Facebook Login CallBackManager
		mFbCallbackManager = CallbackManager.Factory.create();
		//Facebook Send Invite Dialog
		requestDialog = new GameRequestDialog(mAct);
		requestDialog.registerCallback(mFbCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
                
            }
            public void onCancel() {
                
            }
            public void onError(FacebookException error) {
                
            }
        });
		
		// Facebook login results arrive here only after onActivityResult passes them to
		// mFbCallbackManager.
		LoginManager.getInstance().registerCallback(mFbCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken token = loginResult.getAccessToken();
                        mLoginCallback.onLoginSuccess(token.getUserId(),token.getToken());
                    }

                    @Override
                    public void onCancel() {
                        Log.d("Test", "LoginCancel");
                        mLoginCallback.onLoginCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // On an authorization error, any stale current token is logged out and
                        // login starts again; any other error shows its message and is reported to
                        // the caller as a cancel.
                        if (exception instanceof FacebookAuthorizationException) {
                            AccessToken at = AccessToken.getCurrentAccessToken();
                            if(at!=null){
                                LoginManager.getInstance().logOut();
                            }
                            onFacebookLoginBtnClick();
                        }else{
                            Toast.makeText(mAct,"LoginError:"+exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            mLoginCallback.onLoginCancel();
                        }
                    }
                });

        mFbLogger = AppEventsLogger.newLogger(mCtx);
		// GooglePayUtil's constructor reads mCtx from this singleton, so this call must come after
		// mCtx is assigned above.
		GooglePayUtil.getInstance().bindGoogleService();
		
		mGoogleApiClient = new GoogleApiClient.Builder(mCtx)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();

	}
	
	/**
	 * Shows the Facebook game request dialog; the callback registered in init does nothing with
	 * any outcome.
	 */
	public void onFbInviteBtnClick(String inviteMessage){
		GameRequestContent content = new GameRequestContent.Builder()
	        .setMessage(inviteMessage)
	        .build();
		requestDialog.show(content);
	}
	
	public void onDestroy(){
		GooglePayUtil.getInstance().onDestroy();
	}
	
	/**
	 * Tells the Facebook SDK that the app is active; onPause reports the matching deactivation for
	 * app-event sessions.
	 */
	public void onResume(){
		AppEventsLogger.activateApp(mCtx);
	}
	
	public void onPause(){
		AppEventsLogger.deactivateApp(mCtx);
	}
	
	/**
	 * Connects the Games client only when the last login choice was GoogleV2; mLoginType is null
	 * until a login path runs, so a fresh start does not connect.
	 */
	public void onStart(){
		if(mLoginType==LoginType.GoogleV2){
			mGoogleApiClient.connect();
		}
	}
	
	public void onStop(){
		if (mLoginType==LoginType.GoogleV2) {
            if (mGoogleApiClient.isConnected()) {
            	mGoogleApiClient.disconnect();
            }
        }
	}
	
	/**
	 * currency must be an ISO 4217 code, or Currency.getInstance throws IllegalArgumentException.
	 * The float is widened to double first, so 0.99f is logged as 0.9900000095367432.
	 */
	public void fbLoggerPurchase(float price,String currency){
		mFbLogger.logPurchase(BigDecimal.valueOf(price),Currency.getInstance(currency));
	}
	
	public void fbLoggerEvent(String eventName,Bundle param){
		mFbLogger.logEvent(eventName, param);
	}
	
	public enum LoginType{
		Facebook,Google,GoogleV2
	}
	protected LoginType mLoginType;
	protected void setLoginType(LoginType type){
		mLoginType = type;
	}
	
	/**
	 * Asks only for the user_friends read permission; the outcome returns through the LoginManager
	 * callback registered in init.
	 */
	public void onFacebookLoginBtnClick(){
		setLoginType(LoginType.Facebook);
		Collection<String> permissions = new ArrayList<String>();
		permissions.add("user_friends");
        LoginManager.getInstance().logInWithReadPermissions(mAct, permissions);
	}
	
	/**
	 * Clears the record left by whichever Google path ran last, then starts the Games sign-in.
	 */
	public void onGoogleLoginBtnClick(Activity act){
		clearGoogleLoginRecord();
		googleLoginV2(act);
	}
	
	private void googleLoginV2(Activity act){
		setLoginType(LoginType.GoogleV2);
		// mSignInClicked lets onConnectionFailed launch the resolution UI even after the automatic
		// attempt has been used up.
		mSignInClicked = true;
        mGoogleApiClient.connect();
	}
	
	/**
	 * Account-picker login path. A saved account name skips the picker. A recoverable Play
	 * services status shows the platform error dialog with request code 0, and any other failure
	 * only shows a toast.
	 */
	private void googleLoginV1(Activity act){
		setLoginType(LoginType.Google);
		mEmail = mAct.getSharedPreferences("GoogleAccountName", Context.MODE_PRIVATE).getString("Name", null);
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mCtx);
        if (statusCode==ConnectionResult.SUCCESS) {
            getGoogleAccount(act);
        }
        else if (GooglePlayServicesUtil.isUserRecoverableError(statusCode)) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, mAct, 0);
            dialog.show();
        }
        else {
           Toast.makeText(mAct, "Unrecoverable Play Services error", Toast.LENGTH_SHORT).show();
        }
	}
	
	public void clearGoogleLoginRecord(){
		if (mLoginType==LoginType.GoogleV2) {
			mSignInClicked = false;
            if (mGoogleApiClient.isConnected()) {
                Games.signOut(mGoogleApiClient);
                mGoogleApiClient.disconnect();
            }
            // Resetting mPlayer makes the next onConnected report a login success again.
            mPlayer = null;
		}else{
			// Removes the account name saved by onGoogleUserInfoGet, so the next picker login asks
			// for an account again.
			mAct.runOnUiThread(new Runnable(){
	            public void run(){
	                mAct.getSharedPreferences("GoogleAccountName",Context.MODE_PRIVATE).edit().remove("Name").commit();
	            }
	        });
		}

	}
	
	public void clearFacebookLoginRecord(){
		mAct.runOnUiThread(new Runnable(){
            public void run(){
                    LoginManager.getInstance().logOut();
            }
        });
	}
	
	/**
	 * With no account name, launches the picker; its result comes back through onActivityResult
	 * under REQUEST_CODE_PICK_ACCOUNT and re-enters here with mEmail set. With a name, fetches the
	 * token on a GetNameTask, but only while online.
	 */
	private void getGoogleAccount(Activity act) {
        if (mEmail == null) {
            String[] accountTypes = new String[]{"com.google"};
            Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
            act.startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
        }else{
            if(isDeviceOnline()){
                new GetNameTask(mAct, mEmail, SCOPE).execute();
            }else{
                Toast.makeText(mAct,"No network connection available", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * The host must forward every result here. Facebook results go to the callback manager first,
     * then the request code selects the picker, recovery or Games sign-in branch. Billing results
     * are forwarded last, and GooglePayUtil acts only on its own request code.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d("Test", "----------------onActivityResult--------------resultCode:"+resultCode);
        mFbCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            if (resultCode == Activity.RESULT_OK) {
                mEmail = data.getStringExtra("authAccount");
                getGoogleAccount(mAct);
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(mAct, "You must pick an account", Toast.LENGTH_SHORT).show();
                mLoginCallback.onLoginCancel();
            }
        }else if ((requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR || requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) && resultCode == Activity.RESULT_OK) {
            handleAuthorizeResult(resultCode, data);
            return;
        }else if(requestCode==RC_SIGN_IN){
            // Clearing both flags lets later connection failures be resolved again; on success the
            // client reconnects unless a connect is already in progress.
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (resultCode==Activity.RESULT_OK) {
                if (!mGoogleApiClient.isConnecting()) {
                	mGoogleApiClient.connect();
                }
            }
            else {
                BaseGameUtils.showActivityResultError(mAct,requestCode,resultCode,R.string.signin_other_error);
            }
        }
        GooglePayUtil.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Called only with RESULT_OK from onActivityResult, so the resultCode check always passes; a
     * null Intent skips the retry.
     */
    private void handleAuthorizeResult(int resultCode, Intent data){
        if (data == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            Log.i("Test", "Retrying");
            new GetNameTask(mAct, mEmail, SCOPE).execute();
            return;
        }
    }
	
	/**
	 * price is not used here; only pid selects the product, and the callback is stored for
	 * GooglePayUtil to call on success.
	 */
	public void requestPay(int pid,float price,PayCallback clk){
		mPayCallback = clk;
		GooglePayUtil.getInstance().purchaseRequest(pid);	
	}
	
	private Player mPlayer;
	
	/**
	 * Saves the id as the account name, which googleLoginV1 later reads to skip the picker, then
	 * reports success; both steps are posted to the UI thread, so callers on other threads can use
	 * this.
	 */
	protected void onGoogleUserInfoGet(final String id,final String token){
		mAct.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				SharedPreferences sp = mAct.getSharedPreferences("GoogleAccountName", Context.MODE_PRIVATE);
	        	sp.edit().putString("Name", id).commit();
				mLoginCallback.onLoginSuccess(id, token);
			}
		});
	}
	
	/**
	 * Returns false both when there is no active network and when the active one is not connected.
	 */
	private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) mAct.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        return false;
	}
	
	/**
	 * Turns token-fetch exceptions into recovery UI on the UI thread. Both branches use
	 * REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR, which onActivityResult treats the same as the
	 * auth-error code, and other exception types are ignored.
	 */
	public void handleException(final Exception e){
		mAct.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (e instanceof GooglePlayServicesAvailabilityException) {
	                 int statusCode = ((GooglePlayServicesAvailabilityException) e).getConnectionStatusCode();
	                 Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, mAct, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
	                 dialog.show();
	             }
				else if (e instanceof UserRecoverableAuthException) {
	                 Intent intent = ((UserRecoverableAuthException) e).getIntent();
	                 mAct.startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
	             }
			}
			
		});
	}
	
	/**
	 * Posts a long toast through the singleton's Activity from any thread; mAct must already be
	 * set by init.
	 */
	static void showToast(final String s){
        final Activity act = GleeCore.getInstance().mAct;
        act.runOnUiThread(new Runnable() {
        	public void run(){
        		Toast.makeText(act,s,Toast.LENGTH_LONG).show();
        	}
        });
	}

	private boolean isSignedIn() {
        return (mGoogleApiClient!=null && mGoogleApiClient.isConnected());
    }
	
	 /**
	  * A pending resolution short-circuits. Otherwise resolution runs only after a button press or
	  * on the first automatic attempt, and both flags are cleared, so later failures are ignored
	  * until the user presses the button again. If BaseGameUtils cannot start a resolution, the
	  * pending flag is reset.
	  */
	 public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mResolvingConnectionFailure) {
            return;
        }
        if (mSignInClicked || mAutoStartSignInflow) {
            mAutoStartSignInflow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;
            if (!BaseGameUtils.resolveConnectionFailure(mAct,mGoogleApiClient,connectionResult,RC_SIGN_IN, mAct.getString(R.string.signin_other_error))) {
                mResolvingConnectionFailure = false;
            }
        }

    }
	
	@Override
    public void onConnectionSuspended(int cause) {
        // Reconnects at once, whatever the cause.
        mGoogleApiClient.connect();
    }
	
	 @Override
    public void onConnected(Bundle bundle){
        Log.d("Test","---------OnConnected-------------");
        final Player p = Games.Players.getCurrentPlayer(mGoogleApiClient);
        final String id = p.getPlayerId();
        // Reports success, with an empty token, only on the first connection after mPlayer was
        // cleared or never set; later reconnections only refresh mPlayer.
        if(mPlayer==null){
        	Log.d("Test","NewPlayerID:"+id);
        	getInstance().mLoginCallback.onLoginSuccess(id, "");
        }
        mPlayer = p;
    }
	 
	 public void achievementUnlock(String achievementId){
	     // Skipped without notice while the client is not connected.
	     if(isSignedIn()){
	    	 Games.Achievements.unlock(mGoogleApiClient,achievementId);
	     }
	 }
	 
	 public void showAchievementView(){
		 mAct.runOnUiThread(new Runnable(){
			 public void run(){
				 if(isSignedIn()){
					 // Request code 2333 matches none of the branches in onActivityResult.
					 mAct.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 2333);
				 }
			 }
		 });
	 }
	 
}
