/*
 * Stand-in for the billing library: no store is reached. A purchase answers unpaid and a restore
 * finds nothing, unless a test's own call says otherwise. Messages to the completed handler:
 * 0 a purchase finished (see latestPurchase), 1 the service asks whether to restore, 2 restore done.
 */
package com.pf.billing;

import android.content.Context;
import android.os.Handler;

public class BillingHelper {

    public static Transaction latestPurchase;

    private static Handler sCompletedHandler;
    static BillingService sService;
    private static boolean sBillingSupported = true;
    private static boolean sPurchasesPaid = false;

    /** For tests only: whether the device can buy at all. */
    public static void setBillingSupported(boolean supported) {
        sBillingSupported = supported;
    }

    /** For tests only: whether the next purchase requests come back paid. */
    public static void setPurchasesPaid(boolean paid) {
        sPurchasesPaid = paid;
    }

    public static void setCompletedHandler(Handler handler) {
        sCompletedHandler = handler;
    }

    public static boolean isBillingSupported() {
        return sBillingSupported;
    }

    public static void requestPurchase(Context activityContext, String productId) {
        latestPurchase = new Transaction(productId, sPurchasesPaid
                ? Transaction.PurchaseState.PURCHASED : Transaction.PurchaseState.CANCELED);
        notifyHandler(0);
    }

    public static void restoreTransactionInformation() {
        notifyHandler(2);
    }

    public static void stopService() {
        if (sService != null) {
            sService.stopSelf();
            sService = null;
        }
    }

    static void notifyHandler(int what) {
        if (sCompletedHandler != null) {
            sCompletedHandler.sendEmptyMessage(what);
        }
    }
}
