/*
 * Robolectric tests of one thread's settings screen. Theme choices made there are stored under
 * keys suffixed with the thread id and win over the app-wide ones. A gallery photo is cropped
 * square, saved to a file whose path is stored for the thread, and shown as that thread's avatar.
 * Cancelling the crop asks for confirmation and saves nothing. settings() opens the screen for the
 * thread created in setUp.
 */
package com.caltetix.smsapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.caltetix.smsapplication.helper.ThreadHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConversationSettingsTest {
    private Application app;
    private long thread;

    @Before
    public void setUp() throws Exception {
        Host.setUp(true);
        app = RuntimeEnvironment.getApplication();
        Host.sms("inbox", "5551111", "Hello", System.currentTimeMillis(), 1);
        thread = ThreadHelper.getOrCreateThreadId(app, "5551111");
    }

    private SingleConversationSettingsActivity settings() {
        // This screen is given the thread id as an int extra, while the conversation screen's
        // intent carries it as a long.
        Intent intent = new Intent(app, SingleConversationSettingsActivity.class).putExtra("threadID", (int) thread);
        return Robolectric.buildActivity(SingleConversationSettingsActivity.class, intent).setup().get();
    }

    @Test
    public void threadThemeWinsOverTheAppTheme() {
        // App-wide choices of 1 are stored first, so the checks can tell them apart from the
        // per-thread 5 and 2.
        app.getSharedPreferences("BG_POSITION", 0).edit().putInt("POSITION", 1).apply();
        app.getSharedPreferences("BUBBLE_POSITION", 0).edit().putInt("POSITION", 1).apply();
        SingleConversationSettingsActivity settings = settings();
        // The per-thread background chooser shows position 5 checked after it is tapped.
        assertTrue(AppearanceTest.checked(AppearanceTest.choose(settings, R.id.btnSetBackground, 5), 5));
        AppearanceTest.choose(settings, R.id.btnSetBubbles, 2);
        settings.findViewById(R.id.btnSetFont).performClick();
        Host.click(R.id.btnFont3);

        // Per-thread keys append the thread id to the app key; for example, thread 12 gives
        // POSITION12. The plain POSITION key keeps 1.
        assertEquals(5, app.getSharedPreferences("BG_POSITION", 0).getInt("POSITION" + thread, -1));
        assertEquals(1, app.getSharedPreferences("BG_POSITION", 0).getInt("POSITION", 0));
        assertEquals(2, app.getSharedPreferences("BUBBLE_POSITION", 0).getInt("POSITION" + thread, -1));
        assertEquals(3, app.getSharedPreferences("FONT_APP", 0).getInt("FONT" + thread, -1));
        // The app font stays at its default of 1, so font 3 exists only for this thread.
        assertEquals(1, app.getSharedPreferences("FONT_APP", 0).getInt("FONT", 1));

        SingleConversationActivity conversation = ThreadTest.open(thread, "5551111, ");
        RecyclerView messages = conversation.findViewById(R.id.recyclerSingleConversation);
        // The message bubble comes from the per-thread choice 2, not the app-wide 1, and the title
        // uses font 3.
        assertEquals(R.drawable.bubble_2_1, AppearanceTest.background(messages.getChildAt(0).findViewById(R.id.relativeMessageBackground)));
        assertEquals(app.getString(R.string.font3), AppearanceTest.font(conversation.findViewById(R.id.txtTittle)));
        // A fresh settings screen draws the thread's own background 5.
        assertEquals(R.drawable.bg_5, AppearanceTest.background(settings().findViewById(R.id.relativeBG)));
    }

    private File photo() throws Exception {
        File file = new File(app.getFilesDir(), "picked.png");
        // A solid red 300x200 image, so a square crop should come out 200x200 with red at any
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Picks the photo from the gallery as the phone's picker would, and returns the crop screen.
     */
    private CropImage pickFromGallery(SingleConversationSettingsActivity settings) throws Exception {
        settings.findViewById(R.id.btnSetAvatarImage).performClick();
        Host.click(R.id.imgGallery);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick request the way a gallery would, with a file Uri as the result data,
        // and then builds the crop screen from the intent that this starts.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        Intent crop = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(CropImage.class, crop).setup().get();
    }

    @Test
    public void avatarIsCroppedSquareSavedAndShown() throws Exception {
        CropImage crop = pickFromGallery(settings());
        crop.findViewById(R.id.imgCropOK).performClick();
        // The crop screen finishes after the OK, so the test waits for that before reading the
        // stored path.
        Host.await(crop::isFinishing);
        assertTrue(crop.isFinishing());

        String path = app.getSharedPreferences("CONTACT_PHOTO", 0).getString("CONTACT" + thread, "");
        Bitmap saved = BitmapFactory.decodeFile(path);
        // 200 is the shorter side of the 300x200 photo, so the square keeps the full height.
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // The centre pixel is still the red of the picked photo.
        assertEquals(Color.RED, saved.getPixel(100, 100));

        SingleConversationActivity conversation = ThreadTest.open(thread, "5551111, ");
        ImageView sender = ((RecyclerView) conversation.findViewById(R.id.recyclerSingleConversation)).getChildAt(0).findViewById(R.id.imgSender);
        // The sender image in the conversation and the avatar in the list both show the saved
        // 200-wide bitmap.
        assertEquals(200, ((BitmapDrawable) sender.getDrawable()).getBitmap().getWidth());
        ConversationsActivity list = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        ImageView avatar = ((RecyclerView) list.findViewById(R.id.recyclerConversations)).getChildAt(0).findViewById(R.id.conversation_image);
        assertEquals(200, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void cancelAsksBeforeLeavingWithoutSaving() throws Exception {
        CropImage crop = pickFromGallery(settings());
        crop.findViewById(R.id.imgCropCancel).performClick();
        // Cancel alone does not close the screen. It shows the universal dialog titled
        // exit_without_saving, and only its yes closes the screen.
        assertFalse(crop.isFinishing());
        assertEquals(app.getString(R.string.exit_without_saving), Host.dialogText(R.id.txtDialogUniversalTittle));
        Host.click(R.id.btnDialogUniversalYes);
        assertTrue(crop.isFinishing());
        // An empty stored path means no photo was saved for the thread.
        assertEquals("", app.getSharedPreferences("CONTACT_PHOTO", 0).getString("CONTACT" + thread, ""));
    }
}
