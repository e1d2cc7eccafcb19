/*
 * Robolectric tests of the appearance screens. Choosing a background, bubble and font stores each
 * choice in shared preferences, and the list and conversation screens then draw with it. The
 * keyboards row opens a promo list whose rows start view links. The choose helper drives the
 * chooser through a real click and lays out its RecyclerView by hand so that the row to tap
 * exists.
 */
package com.caltetix.smsapplication;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caltetix.smsapplication.dialogs.SetFontDialog;
import com.caltetix.smsapplication.helper.ThreadHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppearanceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.setUp(true);
        app = RuntimeEnvironment.getApplication();
        // One inbox message from 5551111 gives the thread that the last checks open.
        Host.sms("inbox", "5551111", "Hello", System.currentTimeMillis(), 1);
    }

    static int background(View view) {
        // Drawables are compared by the resource id they were created from, which is how bg_3 is
        // told apart from bubble_4_1.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    static String font(TextView view) {
        // The font is identified by the typeface's family name and compared with the font string
        // resources.
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }

    /**
     * Opens the background or bubble chooser from this screen's row and taps item position.
     */
    static BBSetActivity choose(Activity from, int row, int position) {
        from.findViewById(row).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The chooser is built from the very intent the click started, so it receives whatever the
        // clicked row put into that intent.
        BBSetActivity chooser = Robolectric.buildActivity(BBSetActivity.class, intent).setup().get();
        RecyclerView items = chooser.findViewById(R.id.recyclerBG);
        // Measuring and laying out to a fixed 320x2000 area makes the list bind its rows. Without
        // this, findViewHolderForAdapterPosition can return null for the position.
        items.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        items.layout(0, 0, 320, 2000);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
        Host.idle(500);
        return chooser;
    }

    static boolean checked(BBSetActivity chooser, int position) {
        RecyclerView items = chooser.findViewById(R.id.recyclerBG);
        return ((CheckBox) items.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bg_item_check_box)).isChecked();
    }

    @Test
    public void backgroundBubblesAndFontApplyToTheWholeApp() {
        ActivityController<ConversationsActivity> list = Robolectric.buildActivity(ConversationsActivity.class).setup();
        list.get().findViewById(R.id.imgSettings).performClick();
        Host.menu(app.getString(R.string.txt_appearance));
        Activity appearance = Robolectric.buildActivity(AppearanceActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup().get();

        BBSetActivity backgrounds = choose(appearance, R.id.btnSetBackground, 3);
        // The background chooser offers six items, and position 3 is both checked and stored.
        assertEquals(6, ((RecyclerView) backgrounds.findViewById(R.id.recyclerBG)).getAdapter().getItemCount());
        assertTrue(checked(backgrounds, 3));
        assertEquals(3, app.getSharedPreferences("BG_POSITION", 0).getInt("POSITION", 0));
        // Reopening the chooser shows position 3 checked again, so the stored value is read back
        // as well as written.
        assertTrue(checked(choose(appearance, R.id.btnSetBackground, 3), 3));

        choose(appearance, R.id.btnSetBubbles, 4);
        assertEquals(4, app.getSharedPreferences("BUBBLE_POSITION", 0).getInt("POSITION", 0));

        appearance.findViewById(R.id.btnSetFont).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SetFontDialog);
        Host.click(R.id.btnFont5);
        // The default of 1 in getInt makes sure the 5 comes from the click.
        assertEquals(5, app.getSharedPreferences("FONT_APP", 0).getInt("FONT", 1));

        // The list screen was built before these choices, so it goes through pause and resume
        // before its background and title font are checked.
        list.pause().resume();
        assertEquals(R.drawable.bg_3, background(list.get().findViewById(R.id.relativeBG)));
        assertEquals(app.getString(R.string.font5), font(list.get().findViewById(R.id.txtTittle)));
        // A conversation opened after the choices must show bubble 4 and font 5 on its first
        // message.
        SingleConversationActivity thread = ThreadTest.open(ThreadHelper.getOrCreateThreadId(app, "5551111"), "5551111, ");
        RecyclerView messages = thread.findViewById(R.id.recyclerSingleConversation);
        assertEquals(R.drawable.bubble_4_1, background(messages.getChildAt(0).findViewById(R.id.relativeMessageBackground)));
        assertEquals(app.getString(R.string.font5), font(messages.getChildAt(0).findViewById(R.id.txtConversationMessage)));
    }

    @Test
    public void keyboardsRowOpensThePromoListAndItsLinks() {
        Activity appearance = Robolectric.buildActivity(AppearanceActivity.class).setup().get();
        appearance.findViewById(R.id.btnKeyboards).performClick();
        Intent intent = shadowOf(appearance).getNextStartedActivity();
        assertEquals(PromoActivity.class.getName(), intent.getComponent().getClassName());
        Activity promo = Robolectric.buildActivity(PromoActivity.class, intent).setup().get();
        RecyclerView items = promo.findViewById(R.id.recyclerPromo);
        // The row count must equal the promo_items_count string resource parsed as an int.
        assertEquals(Integer.parseInt(app.getString(R.string.promo_items_count)), items.getAdapter().getItemCount());
        items.getChildAt(0).performClick();
        // The link is read from the application's shadow, not from the promo activity's.
        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(app.getString(R.string.promo_item_link_0), link.getDataString());
    }
}
