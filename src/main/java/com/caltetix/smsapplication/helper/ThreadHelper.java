package com.caltetix.smsapplication.helper;

import android.content.Context;
import android.provider.Telephony;
import android.util.Log;

import java.util.Collections;
import java.util.Set;

public class ThreadHelper {
    public static long getOrCreateThreadId(Context context, String recipient) {
        return getOrCreateThreadId(context, Collections.singleton(recipient));
    }

    /**
     * The SMS provider's thread of exactly these recipients, created when none exists; -1 when the
     * provider gives none.
     */
    public static long getOrCreateThreadId(Context context, Set<String> recipients) {
        try {
            return Telephony.Threads.getOrCreateThreadId(context, recipients);
        } catch (Exception e) {
            Log.e("ThreadHelper", "no thread id: " + e);
            return -1;
        }
    }
}
