/*
 * Tests of the single conversation screen for the thread with 5551111. setUp stores a received
 * message and then a sent one, and changes the sent one to type 5 (failed). Row 0 is therefore
 * "Lunch?" and row 1 is the failed "Sure, at noon". The tests cover long-press options, the
 * resend, edit and delete dialog, drafts kept as type 3, and delayed sending set through
 * preferences, counted down and cancelled. They also cover the thread menu's mute, details and
 * delete.
 */
package com.caltetix.smsapplication;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltetix.smsapplication.dialogs.MessageDetailsDialog;
import com.caltetix.smsapplication.dialogs.MessageOptionDialog;
import com.caltetix.smsapplication.dialogs.ResendSMSDialog;
import com.caltetix.smsapplication.helper.ThreadHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ThreadActionsTest {
    private Application app;
    /**
     * Thread id of 5551111, looked up after both messages are stored.
     */
    private long thread;
    /**
     * Id of the message that setUp turns into a failed one.
     */
    private long failed;

    @Before
    public void setUp() throws Exception {
        Host.setUp(true);
        app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // 60 s and 30 s in the past, so "Lunch?" is the older message and comes first.
        Host.sms("inbox", "5551111", "Lunch?", now - 60000, 1);
        failed = Host.sms("sent", "5551111", "Sure, at noon", now - 30000, 1);
        ContentValues values = new ContentValues();
        // Type 5 is the failed type. It is written after the insert, which files the row under the
        // sent box.
        values.put("type", 5);
        app.getContentResolver().update(Uri.parse("content://sms"), values, "_id = " + failed, null);
        thread = ThreadHelper.getOrCreateThreadId(app, "5551111");
    }

    private View row(SingleConversationActivity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recyclerSingleConversation);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and this
        // then throws.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private EditText editor(SingleConversationActivity activity) {
        return activity.findViewById(R.id.etxSingleConversationMessageText);
    }

    @Test
    public void longPressOptionsCopyForwardDetailsAndDelete() {
        SingleConversationActivity activity = ThreadTest.open(thread, "5551111, ");
        // Each action below starts with its own long press on the row.
        row(activity, 0).findViewById(R.id.relativeMessageBackground).performLongClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageOptionDialog);
        Host.click(R.id.btnDialogCopyText);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Lunch?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        row(activity, 0).findViewById(R.id.relativeMessageBackground).performLongClick();
        Host.click(R.id.btnDialogForward);
        Intent forward = shadowOf(activity).getNextStartedActivity();
        // The forward intent, built into a new compose screen, must prefill the message text.
        NewSMSActivity newSms = Robolectric.buildActivity(NewSMSActivity.class, forward).setup().get();
        assertEquals("Lunch?", ((EditText) newSms.findViewById(R.id.etxNewSMSMessageText)).getText().toString());

        row(activity, 0).findViewById(R.id.relativeMessageBackground).performLongClick();
        Host.click(R.id.btnDialogViewDetails);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDetailsDialog);
        // A received row shows the "from" title with the sender's number.
        assertEquals(app.getString(R.string.txt_dialog_message_details_message_from_tittle), Host.dialogText(R.id.txtMessageFromToTittle));
        assertEquals("5551111", Host.dialogText(R.id.txtMessageFromTo));

        // The failed sent row shows the "to" title and the not-sent status.
        row(activity, 1).findViewById(R.id.relativeMessageBackground).performLongClick();
        Host.click(R.id.btnDialogViewDetails);
        assertEquals(app.getString(R.string.txt_dialog_message_details_message_to_tittle), Host.dialogText(R.id.txtMessageFromToTittle));
        assertEquals(app.getString(R.string.message_not_sent), Host.dialogText(R.id.txtMessageReceivedSent));

        row(activity, 0).findViewById(R.id.relativeMessageBackground).performLongClick();
        Host.click(R.id.btnDialogDelete);
        assertEquals(0, Host.count("body = 'Lunch?'"));
        RecyclerView recycler = activity.findViewById(R.id.recyclerSingleConversation);
        // Deleting removes the row from the store and the list, leaving only the failed message.
        assertEquals(1, recycler.getAdapter().getItemCount());
    }

    @Test
    public void failedMessageResendsEditsOrDeletes() {
        SingleConversationActivity activity = ThreadTest.open(thread, "5551111, ");
        // A plain tap, not a long press, on a failed row opens the resend dialog.
        row(activity, 1).findViewById(R.id.relativeMessageBackground).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ResendSMSDialog);
        Host.click(R.id.btnResendSMS);
        // Resend removes the failed row and stores a new outbox copy, type 4, which SmsManager
        // sends.
        assertEquals(0, Host.count("_id = " + failed));
        assertEquals(1, Host.count("body = 'Sure, at noon' AND type = 4"));
        assertEquals("Sure, at noon", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        // The resent copy is still row 1. Edit removes it and puts its text back in the editor
        // without closing the screen.
        row(activity, 1).findViewById(R.id.relativeMessageBackground).performClick();
        Host.click(R.id.btnEditSMS);
        assertEquals(0, Host.count("body = 'Sure, at noon'"));
        assertEquals("Sure, at noon", editor(activity).getText().toString());
        assertFalse(activity.isFinishing());

        // An outbox message becomes row 1 of a freshly opened screen, and deleting it through the
        // same dialog removes it from the store.
        Host.sms("outbox", "5551111", "Still queued", System.currentTimeMillis(), 1);
        SingleConversationActivity again = ThreadTest.open(thread, "5551111, ");
        row(again, 1).findViewById(R.id.relativeMessageBackground).performClick();
        Host.click(R.id.btnDeleteSMS);
        assertEquals(0, Host.count("body = 'Still queued'"));
    }

    @Test
    public void draftIsKeptUpdatedRestoredAndShownInTheList() {
        SingleConversationActivity activity = ThreadTest.open(thread, "5551111, ");
        editor(activity).setText("Half written");
        // Leaving with text in the editor stores it as a type 3 draft row in this thread.
        activity.onBackPressed();
        assertEquals(1, Host.count("thread_id = " + thread + " AND type = 3 AND body = 'Half written'"));

        activity = ThreadTest.open(thread, "5551111, ");
        assertEquals("Half written", editor(activity).getText().toString());
        editor(activity).setText("Written more");
        activity.onBackPressed();
        // Saving again updates the one draft row instead of adding another.
        assertEquals(1, Host.count("type = 3"));
        assertEquals(1, Host.count("type = 3 AND body = 'Written more'"));

        ConversationsActivity list = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerConversations);
        // The list names the thread followed by the draft label.
        assertEquals("5551111" + app.getString(R.string.draft),
                ((TextView) recycler.getChildAt(0).findViewById(R.id.conversation_name)).getText().toString());

        activity = ThreadTest.open(thread, "5551111, ");
        // Leaving with an empty editor deletes the draft.
        editor(activity).setText("");
        activity.onBackPressed();
        assertEquals(0, Host.count("type = 3"));
    }

    /**
     * Writes the same preference keys that the general screen's delay dialog writes.
     */
    private void delay(int seconds) {
        app.getSharedPreferences("GENERAL", 0).edit().putBoolean("DELAYED_ENABLE", true).apply();
        app.getSharedPreferences("DELAY_SMS", 0).edit().putInt("VALUE", seconds).apply();
    }

    @Test
    public void delayedSendCountsDownThenSendsTheEditorText() throws Exception {
        delay(1);
        SingleConversationActivity activity = ThreadTest.open(thread, "5551111, ");
        editor(activity).setText("Later");
        // The send starts a countdown. The progress bar and cancel button show, and nothing is
        // stored yet.
        activity.findViewById(R.id.imgSend).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarSeconds).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgCancelSMS).getVisibility());
        assertEquals(0, Host.count("body LIKE 'Later%'"));
        // The text changed during the countdown is what gets stored, so the editor is read when
        // the countdown ends.
        editor(activity).setText("Later, edited");
        // Waits, for up to about 5 s, until the send button returns at the end of the countdown.
        Host.await(() -> activity.findViewById(R.id.imgSend).getVisibility() == View.VISIBLE);
        assertEquals(1, Host.count("body = 'Later, edited' AND type = 4"));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarSeconds).getVisibility());

        // The new-message screen follows the same delay setting.
        NewSMSActivity newSms = NewMessageTest.compose("5552222, ", "Later too");
        newSms.findViewById(R.id.imgSend).performClick();
        assertEquals(View.VISIBLE, newSms.findViewById(R.id.imgCancelSMS).getVisibility());
        Host.await(() -> Host.count("body = 'Later too'") == 1);
        assertEquals(1, Host.count("body = 'Later too' AND address = '5552222'"));
    }

    @Test
    public void delayedGroupSendSkipsOnlyTheAddressThatIsNoNumber() throws Exception {
        delay(1);
        // "Mom" is not a number. The countdown must send to 5552222 and show a toast naming "Mom"
        // as skipped.
        SingleConversationActivity activity = ThreadTest.open(thread, "Mom, 5552222, ");
        editor(activity).setText("Dinner");
        activity.findViewById(R.id.imgSend).performClick();
        Host.await(() -> activity.findViewById(R.id.imgSend).getVisibility() == View.VISIBLE);
        assertEquals(1, Host.count("body = 'Dinner' AND address = '5552222'"));
        assertEquals(app.getString(R.string.cant_send_sms_to) + " Mom", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelDuringCountdownSendsNothing() throws Exception {
        // A 2 s delay leaves time to press cancel before anything is sent.
        delay(2);
        SingleConversationActivity activity = ThreadTest.open(thread, "5551111, ");
        editor(activity).setText("Never mind");
        activity.findViewById(R.id.imgSend).performClick();
        activity.findViewById(R.id.imgCancelSMS).performClick();
        assertEquals(app.getString(R.string.sending_canceled), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgSend).getVisibility());

        NewSMSActivity newSms = NewMessageTest.compose("5552222, ", "Nor this");
        newSms.findViewById(R.id.imgSend).performClick();
        newSms.findViewById(R.id.imgCancelSMS).performClick();
        // Sleeps past the 2 s delay in real time and then runs the looper, so any send still
        // scheduled would have run before the checks.
        Thread.sleep(2500);
        Host.idle(100);
        assertEquals(0, Host.count("body = 'Never mind' OR body = 'Nor this'"));
        // setUp cleared the send record, so null means nothing was sent in this test.
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
    }

    @Test
    public void threadMenuDetailsDeleteAndMute() throws Exception {
        SingleConversationActivity activity = ThreadTest.open(thread, "5551111, ");
        ImageView bell = activity.findViewById(R.id.imgNotificationMute);
        bell.performClick();
        // The mute flag is keyed by the thread id, and the bell image switches with it.
        assertTrue(app.getSharedPreferences("NOTIFICATION_MUTE_PREF", 0).getBoolean(String.valueOf(thread), false));
        assertEquals(R.drawable.btn_notification_mute, shadowOf(bell.getDrawable()).getCreatedFromResId());
        bell.performClick();
        // A fallback of true makes the check pass only when false was stored.
        assertFalse(app.getSharedPreferences("NOTIFICATION_MUTE_PREF", 0).getBoolean(String.valueOf(thread), true));
        assertEquals(R.drawable.btn_notification, shadowOf(bell.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.imgSettings).performClick();
        Host.menu(app.getString(R.string.txt_view_details));
        // The details dialog must close the cursor it read the conversation from.
        assertTrue(Host.lastCursor("content://mms-sms/conversations?simple=true").isClosed());
        // Two messages are in the thread: the received one and the failed one.
        assertEquals("2", Host.dialogText(R.id.txtMessageCount));
        assertEquals("5551111", Host.dialogText(R.id.txtRecipients));

        activity.findViewById(R.id.imgSettings).performClick();
        Host.menu(app.getString(R.string.txt_delete_conversation));
        Host.click(R.id.btnDialogUniversalYes);
        // Deletion finishes off the main thread, so this waits, for up to about 5 s, until the
        // screen closes.
        Host.await(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(0, Host.count("thread_id = " + thread));
    }
}
