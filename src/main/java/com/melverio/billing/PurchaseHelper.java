package com.melverio.billing;

import com.melverio.game.magicera.MagicEra;

/**
 * Hands finished purchases from PurchaseManager to MagicEra, which passes them to native code.
 */
public class PurchaseHelper implements ItemPurchaseListener {
    private final MagicEra mActivity;

    private PurchaseHelper(MagicEra activity) {
        mActivity = activity;
    }

    public static void init(MagicEra activity) {
        PurchaseManager.instance().setItemPurchaseListener(new PurchaseHelper(activity));
    }

    @Override
    public void buyItemFinished(String purchaseData, String signature, String orderID) {
        mActivity.buyItemFinishedOnline(purchaseData, signature);
    }
}
