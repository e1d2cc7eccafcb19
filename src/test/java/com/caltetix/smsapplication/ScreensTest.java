/*
 * Smoke test that each listed activity survives creation, start and resume when built from a
 * representative intent, that is, it is not finishing. The extras supply what each screen reads at
 * start, and a small PNG written to app storage gives CropImage a real file.
 */
package com.caltetix.smsapplication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static void opens(Class<? extends Activity> screen, Intent intent) {
        // setClass points the intent at the screen and keeps its action, data and extras.
        Activity activity = Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        assertFalse(screen.getSimpleName() + " closed", activity.isFinishing());
    }

    @Test
    public void everyScreenOpensFromItsIntent() throws Exception {
        Host.setUp(true);
        // A real 40x30 PNG in the app's files directory, whose path is passed to CropImage as
        // PATH.
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        opens(FirstPageActivity.class, new Intent());
        opens(ConversationsActivity.class, new Intent());
        opens(NewSMSActivity.class, new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("sms:5551234")));
        opens(SingleConversationActivity.class, new Intent().putExtra("threadID", 1L).putExtra("numbers", "5551234, ").putExtra("name", "5551234"));
        opens(SingleConversationSettingsActivity.class, new Intent().putExtra("threadID", 1));
        opens(AppearanceActivity.class, new Intent());
        opens(BBSetActivity.class, new Intent().putExtra("threadID", -1).putExtra("type", 2));
        opens(BlockListActivity.class, new Intent());
        opens(GeneralActivity.class, new Intent());
        opens(CropImage.class, new Intent().putExtra("PATH", image.getPath()).putExtra("threadID", 1));
        opens(PrivacyPolicyActivity.class, new Intent());
        opens(PromoActivity.class, new Intent());
        opens(DialogReplayActivity.class, new Intent());
    }
}
