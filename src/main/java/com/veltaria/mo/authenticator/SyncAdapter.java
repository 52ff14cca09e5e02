/*
 * Sync adapter whose onPerformSync only writes one debug log line under the tag "account sync".
 * Account, extras, authority, provider and syncResult are never read, so a sync changes no data.
 */
package com.veltaria.mo.authenticator;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Log.d("account sync","-----------onPerformSync--------");
    }
}
