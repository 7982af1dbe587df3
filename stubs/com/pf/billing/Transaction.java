/*
 * Stand-in for the billing library's purchase record; no store is reached here.
 */
package com.pf.billing;

public class Transaction {

    public enum PurchaseState { PURCHASED, CANCELED }

    public final String productId;
    public final PurchaseState purchaseState;

    public Transaction(String productId, PurchaseState purchaseState) {
        this.productId = productId;
        this.purchaseState = purchaseState;
    }

    public boolean isPurchased() {
        return purchaseState == PurchaseState.PURCHASED;
    }
}
