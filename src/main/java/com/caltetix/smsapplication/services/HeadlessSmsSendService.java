/*
 * Accepts intents on the IntentService worker thread and leaves each one unhandled, since
 * onHandleIntent has an empty body; the no-argument constructor names that worker thread after the
 * class.
 */
package com.caltetix.smsapplication.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

public class HeadlessSmsSendService extends IntentService {
    private static final String TAG = "HeadlessSmsSendService";
    public HeadlessSmsSendService() {
        super("HeadlessSmsSendService");
    }

    public HeadlessSmsSendService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

    }
}
