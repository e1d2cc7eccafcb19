/*
 * Runs the conversation screen under Robolectric against a thread of two seeded messages for one
 * number. The tests check the bubbles it shows, what its send button passes to SmsManager and
 * stores, and how the length counter reacts. Each test uses the messages seeded in setUp, opens
 * the activity through open(), and reads rows back with message().
 */
package com.caltetix.smsapplication;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltetix.smsapplication.helper.ThreadHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThreadTest {
    private Application app;
    /**
     * Thread id for 5551111, the number the seeded messages use, so open() shows exactly those two
     * messages.
     */
    private long thread;

    @Before
    public void setUp() throws Exception {
        Host.setUp(true);
        app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The inbox message is 60 s old and the sent one 30 s old, so the received message is the
        // older of the two and the first test expects it in row 0.
        Host.sms("inbox", "5551111", "Are you there?", now - 60000, 1);
        Host.sms("sent", "5551111", "Yes", now - 30000, 1);
        thread = ThreadHelper.getOrCreateThreadId(app, "5551111");
    }

    /**
     * Builds the activity from the extras the screen is given: the thread id, the numbers string
     * and a name. Robolectric's setup() takes it through create, start and resume, so its views
     * exist when the test looks them up.
     */
    static SingleConversationActivity open(long thread, String numbers) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleConversationActivity.class)
                .putExtra("threadID", thread).putExtra("numbers", numbers).putExtra("name", numbers);
        return Robolectric.buildActivity(SingleConversationActivity.class, intent).setup().get();
    }

    static String message(View row) {
        return ((TextView) row.findViewById(R.id.txtConversationMessage)).getText().toString();
    }

    @Test
    public void threadShowsBubblesAndSendsReply() {
        // The numbers string lists each address followed by ", ", the form the group test also
        // uses with two addresses.
        SingleConversationActivity activity = open(thread, "5551111, ");
        RecyclerView recycler = activity.findViewById(R.id.recyclerSingleConversation);
        assertEquals(2, recycler.getAdapter().getItemCount());
        assertEquals("Are you there?", message(recycler.getChildAt(0)));
        // Row 0, the received message, carries the sender image; row 1, the sent one, carries the
        // delivery icon instead.
        assertNotNull(recycler.getChildAt(0).findViewById(R.id.imgSender));
        assertEquals("Yes", message(recycler.getChildAt(1)));
        assertNotNull(recycler.getChildAt(1).findViewById(R.id.imgDeliverySMS));

        ((EditText) activity.findViewById(R.id.etxSingleConversationMessageText)).setText("On my way");
        activity.findViewById(R.id.imgSend).performClick();
        Host.idle(100);

        // The shadow SmsManager records the last single-part send, so this shows the short reply
        // went out as one text and not in parts.
        assertEquals("On my way", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        // Type 4 is the outbox in the provider's box list (empty, inbox, sent, draft, outbox), so
        // the reply is stored exactly once as outgoing in this thread.
        assertEquals(1, Host.count("thread_id = " + thread + " AND type = 4 AND body = 'On my way'"));
        assertEquals(3, recycler.getAdapter().getItemCount());
        assertEquals("On my way", message(recycler.getChildAt(2)));
        assertEquals("", ((EditText) activity.findViewById(R.id.etxSingleConversationMessageText)).getText().toString());
    }

    @Test
    public void replyGoesToEveryAddressOfAGroup() {
        SingleConversationActivity activity = open(thread, "5551111, 5552222, ");
        ((EditText) activity.findViewById(R.id.etxSingleConversationMessageText)).setText("Hi all");
        activity.findViewById(R.id.imgSend).performClick();
        // Each address of the group must get its own stored copy of the text, one per address.
        assertEquals(1, Host.count("address = '5551111' AND body = 'Hi all'"));
        assertEquals(1, Host.count("address = '5552222' AND body = 'Hi all'"));
    }

    @Test
    public void replyThatNeedsUnicodeGoesInParts() {
        SingleConversationActivity activity = open(thread, "5551111, ");
        // 100 copies of U+0436, a Cyrillic letter outside the GSM 7-bit alphabet. Under UCS-2 one
        // SMS holds 70 characters, so 100 characters need more than one part.
        String text = new String(new char[100]).replace('\0', '\u0436');
        ((EditText) activity.findViewById(R.id.etxSingleConversationMessageText)).setText(text);
        activity.findViewById(R.id.imgSend).performClick();
        // Joining the recorded parts back together must give the text unchanged, so no character
        // is lost or doubled at a split.
        assertEquals(text, String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));
    }

    @Test
    public void counterShowsWhatIsLeft() {
        SingleConversationActivity activity = open(thread, "5551111, ");
        EditText text = activity.findViewById(R.id.etxSingleConversationMessageText);
        TextView counter = activity.findViewById(R.id.txtCounter);
        // At 149 characters the counter stays hidden.
        text.setText(new String(new char[149]).replace('\0', 'a'));
        assertEquals(View.GONE, counter.getVisibility());
        text.setText(new String(new char[155]).replace('\0', 'a'));
        assertEquals(View.VISIBLE, counter.getVisibility());
        // The 5 shown equals 160 − 155, the room left in one 160-character message.
        assertEquals("5", counter.getText().toString());
        text.setText(new String(new char[170]).replace('\0', 'a'));
        // The expected 150 equals 2 × 160 − 170, followed by the part count 2.
        assertEquals("150/2", counter.getText().toString());
    }
}
