/*
 * Hosts an AccountAuthenticator. onCreate builds it with the service as context, and onBind
 * returns its binder, so binding relies on onCreate having run first.
 */
package com.veltaria.mo.authenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
    private AccountAuthenticator accountAuthenticator;

    @Override
    public IBinder onBind(Intent intent) {
        return accountAuthenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        accountAuthenticator = new AccountAuthenticator(this);
    }
}
