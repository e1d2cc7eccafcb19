/*
 * A Robolectric test of blocking. A thread blocked from its settings screen drops out of the
 * conversations list, and unblocking it from the block list brings it back. listed builds a fresh
 * conversations screen on each call and counts its rows, so every count reflects the stored state
 * at that moment.
 */
package com.caltetix.smsapplication;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import com.caltetix.smsapplication.helper.ThreadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlockTest {

    private static int listed() {
        ConversationsActivity list = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        return ((RecyclerView) list.findViewById(R.id.recyclerConversations)).getAdapter().getItemCount();
    }

    @Test
    public void blockFromSettingsThenUnblockFromBlockList() throws Exception {
        Host.setUp(true);
        Application app = RuntimeEnvironment.getApplication();
        Host.sms("inbox", "5551111", "Buy now!", System.currentTimeMillis(), 1);
        Host.sms("inbox", "5552222", "See you", System.currentTimeMillis(), 1);
        long thread = ThreadHelper.getOrCreateThreadId(app, "5551111");
        assertEquals(2, listed());

        SingleConversationActivity conversation = ThreadTest.open(thread, "5551111, ");
        conversation.findViewById(R.id.imgSettings).performClick();
        Host.menu(app.getString(R.string.txt_conversation_settings));
        // The settings screen is started for a result. Its result code is handed back to the
        // conversation by hand below, because Robolectric does not deliver it.
        ShadowActivity.IntentForResult request = shadowOf(conversation).getNextStartedActivityForResult();
        SingleConversationSettingsActivity settings = Robolectric.buildActivity(SingleConversationSettingsActivity.class, request.intent).setup().get();
        settings.findViewById(R.id.btnBlockConversation).performClick();
        // The block needs a yes in the confirm dialog, and the settings screen finishes after it.
        Host.click(R.id.btnDialogUniversalYes);
        assertTrue(settings.isFinishing());
        shadowOf(conversation).receiveResult(request.intent, shadowOf(settings).getResultCode(), null);

        // Blocked thread ids are kept in one string, each followed by '#'; for example, thread 4
        // alone gives "4#".
        assertEquals(thread + "#", app.getSharedPreferences("BLOCKED THREADS", 0).getString("IDs", ""));
        // The conversation closes itself once it receives the settings result.
        assertTrue(conversation.isFinishing());
        assertEquals(1, listed());

        BlockListActivity blockList = Robolectric.buildActivity(BlockListActivity.class).setup().get();
        RecyclerView blocked = blockList.findViewById(R.id.recyclerBlockList);
        assertEquals(1, blocked.getAdapter().getItemCount());
        // A tap while the list is being updated has no row and is passed over.
        blocked.getAdapter().notifyDataSetChanged();
        blocked.getChildAt(0).findViewById(R.id.contact_holder).performClick();
        // Idling lets the update finish, so the second tap finds its row and opens the unblock
        // confirm dialog.
        Host.idle(100);
        blocked.getChildAt(0).findViewById(R.id.contact_holder).performClick();
        Host.click(R.id.btnDialogUniversalYes);
        assertEquals(0, blocked.getAdapter().getItemCount());
        // After the yes, the block list is empty and both threads are listed again.
        assertEquals(2, listed());
    }
}
