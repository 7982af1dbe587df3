/*
 * Stand-in for the billing library's service: when created it asks the app whether to restore
 * earlier transactions (message 1); it binds to no store.
 */
package com.pf.billing;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BillingService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        BillingHelper.sService = this;
        BillingHelper.notifyHandler(1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
