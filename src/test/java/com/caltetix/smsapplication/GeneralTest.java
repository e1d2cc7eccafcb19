/*
 * Robolectric tests of the general settings screen and the flows it controls. Toggling rows writes
 * booleans to the GENERAL preferences, and a reopened screen shows the stored state. The lock row
 * runs a PIN setup dialog, and the conversations list then asks for that PIN. The settings menu
 * opens the privacy policy screen, and a downloaded-MMS broadcast posts one notification. Each
 * test starts from Host.setUp(true), so no stored messages, observers or sent-SMS records carry
 * over.
 */
package com.caltetix.smsapplication;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.caltetix.smsapplication.dialogs.CheckPasswordDialog;
import com.caltetix.smsapplication.dialogs.DelaySMSDialog;
import com.caltetix.smsapplication.dialogs.PasswordDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GeneralTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Makes this app the default SMS app and rebuilds the message store before each test.
        Host.setUp(true);
        app = RuntimeEnvironment.getApplication();
        // Host.setUp does not reset this static field, so it is cleared here to give every test
        // the same empty starting password.
        GeneralActivity.CURRENT_PASSWORD = "";
    }

    /**
     * Callers pass the fallback opposite to the value they expect. For example,
     * assertFalse(general(key, true)) passes only when false was really written, so a key that was
     * never written fails the check.
     */
    private boolean general(String key, boolean fallback) {
        return app.getSharedPreferences("GENERAL", 0).getBoolean(key, fallback);
    }

    /**
     * Writes into a field of whichever dialog is showing now, so it must be called after the step
     * that opens that dialog.
     */
    private static void type(int id, String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    @Test
    public void rowsToggleAndKeepTheirCheckBoxes() {
        // One click on each of these two rows must leave its stored flag false.
        Activity general = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        general.findViewById(R.id.btnDeliveryReport).performClick();
        general.findViewById(R.id.btnPopUpDialog).performClick();
        assertFalse(general("DELIVERY_REPORT_ENABLE", true));
        assertFalse(general("POPUP_DIALOG_ENABLE", true));

        // Delayed sending opens a dialog first, and cancelling it must leave DELAYED_ENABLE
        // unwritten or false.
        general.findViewById(R.id.btnSendDelayedMessage).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DelaySMSDialog);
        Host.click(R.id.btnDialogDelaySMSCancel);
        assertFalse(general("DELAYED_ENABLE", false));
        general.findViewById(R.id.btnSendDelayedMessage).performClick();
        // The typed number becomes the delay value stored under VALUE in DELAY_SMS; here it is 5.
        type(R.id.etxValue, "5");
        Host.click(R.id.btnDialogDelaySMSOk);
        assertTrue(general("DELAYED_ENABLE", false));
        assertEquals(5, app.getSharedPreferences("DELAY_SMS", 0).getInt("VALUE", 0));

        // A fresh instance reads its checkbox state only from preferences, so this checks that the
        // earlier clicks were persisted.
        Activity reopened = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        assertFalse(((CheckBox) reopened.findViewById(R.id.cbxDeliveryReport)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.cbxPupUpDialog)).isChecked());
        assertTrue(((CheckBox) reopened.findViewById(R.id.cbxSendDelayedMessage)).isChecked());
    }

    @Test
    public void lockAsksForAPasswordFirstAndChecksIt() {
        Activity general = Robolectric.buildActivity(GeneralActivity.class).setup().get();
        general.findViewById(R.id.btnLockApp).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof PasswordDialog);
        // A 3-digit PIN typed twice is refused with the 4-digit toast.
        type(R.id.password_edit_1, "123");
        type(R.id.password_edit_2, "123");
        Host.click(R.id.dialog_password_ok_btn);
        assertEquals(app.getString(R.string.enter_4_digit_pass), ShadowToast.getTextOfLatestToast());
        type(R.id.password_edit_1, "1234");
        type(R.id.password_edit_2, "4321");
        Host.click(R.id.dialog_password_ok_btn);
        assertEquals(app.getString(R.string.pass_no_match), ShadowToast.getTextOfLatestToast());
        // Only the second field is retyped, because the same dialog stays open and still holds
        // "1234" in the first.
        type(R.id.password_edit_2, "1234");
        Host.click(R.id.dialog_password_ok_btn);
        assertEquals("1234", app.getSharedPreferences("PIN_KEY", 0).getString("PIN", ""));
        assertTrue(general("LOCK_ENABLE", false));
        assertTrue(((CheckBox) general.findViewById(R.id.cbxLockApp)).isChecked());

        // With LOCK_ENABLE set, opening the list shows the check dialog with an empty field before
        // anything else.
        ConversationsActivity list = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckPasswordDialog);
        assertEquals("", Host.dialogText(R.id.password_edit_1));
        type(R.id.password_edit_1, "9999");
        Host.click(R.id.dialog_password_ok_btn);
        assertEquals(app.getString(R.string.pass_no_match), ShadowToast.getTextOfLatestToast());
        type(R.id.password_edit_1, "1234");
        Host.click(R.id.dialog_password_ok_btn);
        // The right PIN closes the dialog and keeps the list open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(list.isFinishing());

        // Cancelling the check dialog instead closes the screen behind it.
        ConversationsActivity cancelled = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        Host.click(R.id.dialog_password_cancel_btn);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void privacyPolicyShowsItsTextAndCloses() {
        ConversationsActivity list = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        list.findViewById(R.id.imgSettings).performClick();
        Host.menu(app.getString(R.string.txt_privacy_policy));
        // Robolectric records the started intent instead of launching it, so the policy screen is
        // built from that intent here.
        Intent intent = shadowOf(list).getNextStartedActivity();
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.privacy_policy_body), ((TextView) policy.findViewById(R.id.txtPrivacyPolicyBody)).getText().toString());
        // Only checks that some link text is present, not what it says.
        assertTrue(((TextView) policy.findViewById(R.id.txtPrivacyPolicyLink)).getText().length() > 0);
        policy.findViewById(R.id.imgBack).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void downloadedMmsPostsItsNotice() {
        // setPackage limits the broadcast to this app's own receiver.
        app.sendBroadcast(new Intent("com.klinker.android.messaging.NEW_MMS_DOWNLOADED").setPackage(app.getPackageName()));
        // Runs the main looper so the receiver handles the broadcast before the notifications are
        // read.
        Host.idle(100);
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        assertEquals("MMS received!", notifications.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(app.getPackageName(), notifications.get(0).getChannelId());
    }
}
