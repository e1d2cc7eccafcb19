/*
 * Tests of the splash screen's timing, driven by the main looper's clock. After 2 s the holder is
 * gone. By 3.5 s either the start button or the default-app prompt shows, depending on the default
 * SMS app. A pause stops the clock, so the remaining time is kept across pause and resume.
 */
package com.caltetix.smsapplication;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void startOpensConversationsWhenDefaultApp() throws Exception {
        Host.setUp(true);
        Activity splash = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
        // Advances looper time, so delayed UI steps run without real waiting.
        Host.idle(2000);
        assertEquals(View.GONE, splash.findViewById(R.id.relativeHolder).getVisibility());
        // 3.5 s in total have passed by this point.
        Host.idle(1500);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.relativeBtnStartHolder).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.relativeDefaultAppHolder).getVisibility());

        splash.findViewById(R.id.btnStartApp).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ConversationsActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void notDefaultAppShowsThePrompt() throws Exception {
        Host.setUp(false);
        Activity splash = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
        Host.idle(3500);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.relativeDefaultAppHolder).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.relativeBtnStartHolder).getVisibility());
    }

    @Test
    public void pausedSplashKeepsItsTimeLeft() throws Exception {
        Host.setUp(true);
        ActivityController<FirstPageActivity> controller = Robolectric.buildActivity(FirstPageActivity.class).setup();
        Host.idle(1000);
        controller.pause();
        Host.idle(5000);
        controller.resume();
        Host.idle(1500);
        assertEquals(View.GONE, controller.get().findViewById(R.id.relativeHolder).getVisibility());
        // 1 s more brings running time to 3.5 s, and the holder must show again.
        Host.idle(1000);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.relativeHolder).getVisibility());
    }
}
