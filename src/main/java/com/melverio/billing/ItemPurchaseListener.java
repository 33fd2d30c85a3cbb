/*
 * Callback for a finished purchase, receiving its purchase data, signature and order id.
 */
package com.melverio.billing;

public interface ItemPurchaseListener {
    public void buyItemFinished(String purchaseData, String signature, String orderID);
}
