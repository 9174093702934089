// Stand-in for the Digits phone sign-in SDK's contacts upload: not the real SDK. There is no
// Digits server here, so no contacts are read or sent.
package com.digits.sdk.android;

import android.app.IntentService;
import android.content.Intent;

public class ContactsUploadService extends IntentService {

    public ContactsUploadService() {
        super("ContactsUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
