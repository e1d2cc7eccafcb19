/*
 * Inherits all push-message handling from PushReceiver and adds nothing.
 */
package com.caltetix.smsapplication.receivers;

import com.android.mms.transaction.PushReceiver;

public class MmsReceiver extends PushReceiver {
}
