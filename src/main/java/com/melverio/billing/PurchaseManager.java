/*
 * Drives in-app purchases through the Play billing service on one shared instance. initPurchase
 * stores the activity and request code and binds the service, and the connection callback fills
 * mService. buyItem needs mService, so a purchase asked for before the bind connects is only
 * logged. buyItem starts the store's buy intent for result. The activity then passes the result to
 * onActivityResult, which parses a successful purchase and hands it to the listener set by
 * setItemPurchaseListener.
 */
package com.melverio.billing;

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

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys items through Google Play's in-app billing service and hands finished purchases to the
 * ItemPurchaseListener.
 */
public class PurchaseManager {
    private static final String TAG = "PurchaseManager";
    /**
     * The billing success code; it is also the value used when a result intent has no
     * RESPONSE_CODE extra.
     */
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final PurchaseManager INSTANCE = new PurchaseManager();

    private Activity mActivity;
    private int mRequestCode;
    private IInAppBillingService mService;
    private ItemPurchaseListener mListener;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared on disconnect, so buyItem refuses until the service connects again.
            mService = null;
        }
    };

    public static PurchaseManager instance() {
        return INSTANCE;
    }

    public void initPurchase(Activity activity, String base64EncodedKey, int requestCode) {
        mActivity = activity;
        mRequestCode = requestCode;
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // If nothing answers the bind, onServiceConnected never runs and mService stays null.
        activity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void setItemPurchaseListener(ItemPurchaseListener listener) {
        mListener = listener;
    }

    /**
     * Called by the game's native side.
     */
    public void buyItem(String itemId) {
        if (mService == null) {
            Log.w(TAG, "billing service not connected, cannot buy " + itemId);
            return;
        }
        try {
            // mActivity is set whenever mService is, because only initPurchase binds this
            // connection.
            Bundle buyIntent = mService.getBuyIntent(3, mActivity.getPackageName(), itemId, "inapp", "");
            int response = buyIntent.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Log.w(TAG, "no buy intent for " + itemId + ", response " + response);
                return;
            }
            PendingIntent pendingIntent = buyIntent.getParcelable("BUY_INTENT");
            // The result returns to the activity's onActivityResult under mRequestCode; the three
            // zeros add no intent flags.
            mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(), mRequestCode,
                    new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            Log.e(TAG, "buying " + itemId + " failed", e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent gives -1 and is refused, and a missing extra counts as 0. Example:
        // RESULT_OK with RESPONSE_CODE 1 gives response 1, so the purchase is refused.
        int response = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            Log.w(TAG, "purchase not finished: result " + resultCode + ", response " + response);
            return;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        try {
            // A body that is not JSON, or that has no orderId, throws JSONException, and the
            // listener is not called.
            String orderId = new JSONObject(purchaseData).getString("orderId");
            // The listener gets the raw purchase JSON and signature as the store sent them.
            mListener.buyItemFinished(purchaseData, signature, orderId);
        } catch (JSONException e) {
            Log.e(TAG, "bad purchase data: " + purchaseData, e);
        }
    }
}
