/*
 * Tests of composing a new message on NewSMSActivity. compose types recipients and text as a user
 * would; ThreadActionsTest reuses it. Sending to two numbers must store one outbox row per number
 * in their shared thread. It must also send through SmsManager, start ServiceReceiver, open that
 * thread and finish. Long texts go out as multipart, and an empty message, a missing recipient or
 * not being the default app stop the send.
 */
package com.caltetix.smsapplication;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.android.ex.chips.RecipientEditTextView;
import com.caltetix.smsapplication.dialogs.DefaultSMSDialog;
import com.caltetix.smsapplication.helper.ThreadHelper;
import com.caltetix.smsapplication.services.ServiceReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewMessageTest {

    /**
     * Types the numbers into the recipient field and leaves it, as a user does, so they become
     * chips; then types the message.
     */
    static NewSMSActivity compose(String numbers, String message) {
        NewSMSActivity activity = Robolectric.buildActivity(NewSMSActivity.class).setup().get();
        RecipientEditTextView recipients = activity.findViewById(R.id.phone_retv);
        recipients.requestFocus();
        // Splits on single spaces. "5551111, 5552222, " gives "5551111," and "5552222,", each
        // appended with a trailing space. An empty string gives one empty piece, which appends
        // just a space and leaves no recipient.
        for (String number : numbers.split(" ")) {
            recipients.append(number + " ");
        }
        EditText text = activity.findViewById(R.id.etxNewSMSMessageText);
        // Moving focus to the message field is what makes the recipient field turn the typed
        // numbers into chips.
        text.requestFocus();
        text.setText(message);
        // Runs posted UI work, such as chip creation, before the caller acts.
        Host.idle(100);
        return activity;
    }

    @Test
    public void sendStoresSendsAndOpensTheThread() throws Exception {
        Host.setUp(true);
        Application app = RuntimeEnvironment.getApplication();
        NewSMSActivity activity = compose("5551111, 5552222, ", "Hello both");
        assertEquals(2, ((RecipientEditTextView) activity.findViewById(R.id.phone_retv)).getRecipients().length);

        activity.findViewById(R.id.imgSend).performClick();

        // The thread for exactly this set of numbers; the sent rows must carry its id.
        long thread = ThreadHelper.getOrCreateThreadId(app, new HashSet<>(Arrays.asList("5551111", "5552222")));
        // Type 4 is the outbox type, and there is one row per recipient, so the count is 2.
        assertEquals(2, Host.count("thread_id = " + thread + " AND type = 4 AND body = 'Hello both'"));
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("Hello both", sent.getText());
        assertEquals(ServiceReceiver.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleConversationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(thread, open.getLongExtra("threadID", -1));
        // Exactly one activity start: the thread screen and nothing after it.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longMessageGoesAsMultipart() throws Exception {
        Host.setUp(true);
        // 200 plain characters exceed the 160 of a single GSM 7-bit SMS, so the text must go as
        // parts. Joined together, the parts must equal the original.
        String text = new String(new char[200]).replace('\0', 'a');
        compose("5551111, ", text).findViewById(R.id.imgSend).performClick();
        assertEquals("5551111", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals(text, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));

        // 100 Cyrillic characters need UCS-2, where one SMS holds 70, so this text is multipart
        // too.
        String unicode = new String(new char[100]).replace('\0', '\u0436');
        compose("5552222, ", unicode).findViewById(R.id.imgSend).performClick();
        // Reading the last multipart record again picks up this second send.
        assertEquals(unicode, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void sendRefusesEmptyMessageNoRecipientAndNotDefaultApp() throws Exception {
        Host.setUp(true);
        compose("5551111, ", "").findViewById(R.id.imgSend).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cant_send_empty_message), ShadowToast.getTextOfLatestToast());

        // compose("") leaves the recipient field without a chip, so the contact toast is expected.
        compose("", "text").findViewById(R.id.imgSend).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_enter_valid_contact), ShadowToast.getTextOfLatestToast());

        // Called again, setUp makes another package the default and rebuilds the store. Zero rows
        // therefore shows that the refused send stored nothing.
        Host.setUp(false);
        compose("5551111, ", "text").findViewById(R.id.imgSend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DefaultSMSDialog);
        assertEquals(0, Host.count(null));
    }
}
