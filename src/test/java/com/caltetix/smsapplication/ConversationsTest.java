/*
 * Robolectric tests of the conversations list. Threads appear newest first with blocked ones left
 * out, each row shows its latest message shortened and its unread count, and a tapped row opens
 * the thread and marks its messages read. Without the SMS and contacts permissions the list has no
 * adapter until they are granted.
 */
package com.caltetix.smsapplication;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caltetix.smsapplication.helper.ThreadHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.setUp(true);
        app = RuntimeEnvironment.getApplication();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsThreadsNewestFirstAndOpensOne() throws Exception {
        long now = System.currentTimeMillis();
        // The messages are two hours old, one hour old, fifty minutes old and current. The last
        // argument is the read flag, so both 5552222 messages are unread.
        Host.sms("inbox", "5551111", "old message", now - 7200000, 1);
        String longText = "This snippet is well over forty characters long.";
        Host.sms("inbox", "5552222", "first unread", now - 3600000, 0);
        Host.sms("inbox", "5552222", longText, now - 3000000, 0);
        Host.sms("inbox", "5553333", "from a blocked number", now, 0);
        long blocked = ThreadHelper.getOrCreateThreadId(app, "5553333");
        // The blocked list uses the same '#'-terminated ids and holds one extra id besides
        // 5553333's thread. That thread is hidden even though it has the newest message.
        app.getSharedPreferences("BLOCKED THREADS", 0).edit().putString("IDs", "999#" + blocked + "#").apply();

        Activity list = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerConversations);
        // Four messages make three threads, and one is blocked, leaving two rows.
        assertEquals(2, recycler.getAdapter().getItemCount());
        View first = recycler.getChildAt(0);
        assertEquals("5552222", text(first, R.id.conversation_name));
        // The thread's newest message is the snippet, shown as its first 37 characters followed by
        // "...".
        assertEquals(longText.substring(0, 37) + "...", text(first, R.id.conversation_snippet));
        // Two unread messages give a count of 2 with its holder visible, while the fully read
        // thread hides the holder.
        assertEquals("2", text(first, R.id.conversation_message_count));
        assertEquals(View.VISIBLE, first.findViewById(R.id.conversation_message_count_holder).getVisibility());
        View second = recycler.getChildAt(1);
        assertEquals("5551111", text(second, R.id.conversation_name));
        assertEquals(View.GONE, second.findViewById(R.id.conversation_message_count_holder).getVisibility());

        // A tap while a data change is pending opens nothing. After idling, the row is looked up
        // again before the real tap.
        recycler.getAdapter().notifyDataSetChanged();
        first.findViewById(R.id.conversation_holder).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        Host.idle(100);

        first = recycler.getChildAt(0);
        first.findViewById(R.id.conversation_holder).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(SingleConversationActivity.class.getName(), open.getComponent().getClassName());
        long thread = ThreadHelper.getOrCreateThreadId(app, "5552222");
        assertEquals(thread, open.getLongExtra("threadID", -1));
        // The numbers extra lists each number followed by ", ".
        assertEquals("5552222, ", open.getStringExtra("numbers"));
        assertEquals("5552222", open.getStringExtra("name"));
        // Marking the thread read can finish after the tap, so the test waits until no unread rows
        // remain.
        Host.await(() -> Host.count("thread_id = " + thread + " AND read = 0") == 0);
        assertEquals(0, Host.count("thread_id = " + thread + " AND read = 0"));
    }

    @Test
    public void listAsksForPermissionsAndFillsOnceGranted() throws Exception {
        Host.sms("inbox", "5551111", "hello", System.currentTimeMillis(), 0);
        String[] permissions = {Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS};
        shadowOf(app).denyPermissions(permissions);

        ConversationsActivity list = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recyclerConversations);
        // Without the permissions the list gets no adapter and asks for all four permissions in
        // one request.
        assertNull(recycler.getAdapter());
        int request = shadowOf(list).getLastRequestedPermission().requestCode;
        assertEquals(permissions.length, shadowOf(list).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(app).grantPermissions(permissions);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The grant is delivered by hand with the recorded request code, and the list then fills
        // with its single thread.
        list.onRequestPermissionsResult(request, permissions, granted);
        assertEquals(1, recycler.getAdapter().getItemCount());
    }
}
