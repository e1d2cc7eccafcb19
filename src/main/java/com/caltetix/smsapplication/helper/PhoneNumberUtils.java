package com.caltetix.smsapplication.helper;

public class PhoneNumberUtils {
    /**
     * Keeps the dialable characters of a number, e.g. "(555) 123-4567" gives "5551234567".
     */
    public static String stripSeparators(String phoneNumber) {
        return android.telephony.PhoneNumberUtils.stripSeparators(phoneNumber);
    }
}
