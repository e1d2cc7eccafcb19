/*
 * Tests of the receiving side and of send status reports. receive broadcasts one SMS_RECEIVED PDU
 * and waits until the store holds a row. The tests then check the stored unread inbox row, the
 * notification's title, text and channel, and one ObservableObject update. A blocked thread still
 * stores the message but posts no notification. sendFromThread sends "Pong" from a thread screen
 * with ServiceReceiver running. The sent and delivery PendingIntents that SmsManager recorded are
 * then fired with result codes to drive status changes.
 */
package com.caltetix.smsapplication;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.caltetix.smsapplication.helper.ObservableObject;
import com.caltetix.smsapplication.helper.ThreadHelper;
import com.caltetix.smsapplication.services.ServiceReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    /**
     * An SMS-DELIVER PDU: "hi" from +15551234567.
     */
    private static final String PDU = "00040B915155214365F7000062211161750000" + "02E834";
    private static final String SENDER = "+15551234567";

    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.setUp(true);
        app = RuntimeEnvironment.getApplication();
    }

    private void receive() throws Exception {
        // Two hex characters make one byte. For example, "FF" parses to 255, and the cast makes it
        // -1.
        byte[] pdu = new byte[PDU.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(PDU.substring(2 * i, 2 * i + 2), 16);
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        // Handling runs off the main thread, so this waits, for up to about 5 s, until any row is
        // stored.
        Host.await(() -> Host.count(null) > 0);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void incomingSmsIsStoredNotifiedAndReloadsScreens() throws Exception {
        List<Object> updates = new ArrayList<>();
        // Collects every argument the app broadcasts through ObservableObject, so screen reloads
        // can be counted.
        ObservableObject.getInstance().addObserver((o, arg) -> updates.add(arg));

        receive();

        long thread = ThreadHelper.getOrCreateThreadId(app, SENDER);
        // Type 1 with read 0 is an unread inbox message, filed under the sender's thread.
        assertEquals(1, Host.count("type = 1 AND read = 0 AND body = 'hi' AND address = '" + SENDER + "' AND thread_id = " + thread));
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals(SENDER, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("hi", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getPackageName(), notification.getChannelId());
        assertEquals(1, updates.size());
    }

    @Test
    public void blockedThreadIsStoredWithoutNotification() throws Exception {
        long thread = ThreadHelper.getOrCreateThreadId(app, SENDER);
        // Writes a blocked-threads entry that contains this thread's id before the message
        // arrives.
        app.getSharedPreferences("BLOCKED THREADS", 0).edit().putString("IDs", "4#" + thread + "#").apply();
        receive();
        assertEquals(1, Host.count("thread_id = " + thread));
        assertEquals(0, notifications().size());
    }

    /**
     * Sends from a thread with ServiceReceiver running, as on a phone, and returns the thread.
     */
    private SingleConversationActivity sendFromThread() {
        // Robolectric does not start services by itself. startCommand(0, 1) runs onStartCommand
        // with flags 0 and start id 1, so the service is there to handle the reports.
        Robolectric.buildService(ServiceReceiver.class).create().startCommand(0, 1);
        // A received message one second older gives the thread a first row, so the sent "Pong"
        // becomes row 1.
        Host.sms("inbox", "5551111", "Ping", System.currentTimeMillis() - 1000, 1);
        long thread = ThreadHelper.getOrCreateThreadId(app, "5551111");
        SingleConversationActivity activity = ThreadTest.open(thread, "5551111, ");
        ((EditText) activity.findViewById(R.id.etxSingleConversationMessageText)).setText("Pong");
        activity.findViewById(R.id.imgSend).performClick();
        return activity;
    }

    @Test
    public void sentAndDeliveredReportsUpdateTheMessage() throws Exception {
        SingleConversationActivity activity = sendFromThread();
        SmsManager manager = SmsManager.getDefault();
        PendingIntent sent = shadowOf(manager).getLastSentTextMessageParams().getSentIntent();
        PendingIntent delivered = shadowOf(manager).getLastSentTextMessageParams().getDeliveryIntent();

        // RESULT_OK on the sent intent must leave the row as type 2 (sent) with STATUS_PENDING.
        sent.send(app, Activity.RESULT_OK, null);
        Host.idle(100);
        assertEquals(1, Host.count("body = 'Pong' AND type = 2 AND status = " + Telephony.Sms.STATUS_PENDING));

        // The delivery report then sets status 0, the complete status, and the delivered icon on
        // the Pong row must show.
        delivered.send(app, Activity.RESULT_OK, null);
        Host.idle(100);
        assertEquals(1, Host.count("body = 'Pong' AND type = 2 AND status = 0"));
        RecyclerView recycler = activity.findViewById(R.id.recyclerSingleConversation);
        // Measuring lays out the children, so getChildAt(1) is the Pong row.
        recycler.measure(0, 0);
        assertEquals(android.view.View.VISIBLE, recycler.getChildAt(1).findViewById(R.id.imgDeliverySMS).getVisibility());
    }

    @Test
    public void failedSendMarksTheMessageFailed() throws Exception {
        sendFromThread();
        PendingIntent sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent();
        // A radio-off error must turn the row into type 5 (failed) with STATUS_FAILED and show the
        // failure toast.
        sent.send(app, SmsManager.RESULT_ERROR_RADIO_OFF, null);
        Host.idle(100);
        assertEquals(1, Host.count("body = 'Pong' AND type = 5 AND status = " + Telephony.Sms.STATUS_FAILED));
        assertEquals(app.getString(R.string.sending_failed), ShadowToast.getTextOfLatestToast());
    }
}
