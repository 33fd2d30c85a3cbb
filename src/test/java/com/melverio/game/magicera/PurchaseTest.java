/*
 * Checks the purchase path from MagicEra through PurchaseManager to the native side, where a
 * finished purchase appears as a "buy item finished" log under the game tag. Results are fed
 * straight to the activity's onActivityResult. Buying is tested both with nothing answering the
 * billing bind and with a Stub that answers it.
 */
package com.melverio.game.magicera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.melverio.billing.PurchaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * The request code the activity registers for purchases, as the last test confirms.
	 */
	private static final int RC_REQUEST = 10002;
	private static final String DATA = "{\"orderId\":\"GPA.1234-5678\",\"productId\":\"gems_100\"}";

	private static MagicEra startGame() {
		MagicEra activity = Robolectric.buildActivity(MagicEra.class).setup().get();
		// Idling lets a queued bind callback run, so mService is set before a test buys when a
		// Stub answers the bind.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static Intent purchase() {
		// A successful result in the store's form: response 0, the purchase JSON and a signature.
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", DATA)
				.putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
	}

	private static List<String> purchasesInNativeCode() {
		return ShadowLog.getLogsForTag("game").stream().map(item -> item.msg)
				.filter(msg -> msg.startsWith("buy item finished")).collect(Collectors.toList());
	}

	@Test
	public void finishedPurchaseReachesNativeCode() {
		startGame().onActivityResult(RC_REQUEST, Activity.RESULT_OK, purchase());
		// Only the data and the signature reach native code; the order id is not part of the
		// message.
		assertEquals(Collections.singletonList("buy item finished: data=" + DATA + " signature=c2lnbmVk"),
				purchasesInNativeCode());
	}

	@Test
	public void cancelledOrForeignResultReachesNothing() {
		MagicEra activity = startGame();
		// A cancelled result is refused, and so is a store response of 1 on the next line.
		activity.onActivityResult(RC_REQUEST, Activity.RESULT_CANCELED, purchase());
		activity.onActivityResult(RC_REQUEST, Activity.RESULT_OK, purchase().putExtra("RESPONSE_CODE", 1));
		// PurchaseManager does not compare request codes and would accept this otherwise valid
		// result, so the activity must drop it first.
		activity.onActivityResult(RC_REQUEST + 1, Activity.RESULT_OK, purchase());
		assertEquals(Collections.emptyList(), purchasesInNativeCode());
	}

	@Test
	public void buyItemWithNoStoreStartsNothing() {
		MagicEra activity = startGame();
		PurchaseManager.instance().buyItem("gems_100");
		// Nothing answers the bind here, so mService stays null and buyItem only logs.
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
	}

	@Test
	public void buyItemStartsTheStoresBuyIntent() {
		// Answers every buy request with response 0 and a pending intent whose action is the item
		// id.
		IInAppBillingService.Stub store = new IInAppBillingService.Stub() {
			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", 0);
				answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
						new Intent(sku), PendingIntent.FLAG_IMMUTABLE));
				return answer;
			}
		};
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Robolectric answers the same bind intent that PurchaseManager sends with this Stub,
		// which asInterface accepts because it implements the interface.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		MagicEra activity = startGame();
		PurchaseManager.instance().buyItem("gems_100");
		// The buy intent was started for result under the activity's purchase request code.
		assertEquals(RC_REQUEST, shadowOf(activity).getLastIntentSenderRequest().requestCode);
	}
}
