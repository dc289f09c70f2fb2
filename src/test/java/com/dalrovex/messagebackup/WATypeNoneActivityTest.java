/*
 * Checks the WhatsApp backup guide screen: its image slider, the step note that follows the slide,
 * and the title and password block chosen by two answers. setUp passes the answers to
 * WATypeNoneActivity.setDoYouHaveValues and then builds the activity. Swipes are made as a down,
 * move and up touch sequence across the slider. The note reads "Step n. " followed by a guide
 * string, so each assertion shows both the slide and the guide.
 */
package com.dalrovex.messagebackup;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrovex.messagebackup.activity.WATypeNoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The guide to making a WhatsApp backup with a 64-digit key, as opened when none is found. */
@RunWith(RobolectricTestRunner.class)
public class WATypeNoneActivityTest {
    private ActivityController<WATypeNoneActivity> controller;
    private WATypeNoneActivity guide;

    @Before
    public void setUp() {
        TestHost.reset();
        // Set before buildActivity; the third test ends this activity and builds a new one to use
        // other values.
        WATypeNoneActivity.setDoYouHaveValues(2, 2);
        controller = Robolectric.buildActivity(WATypeNoneActivity.class).setup();
        guide = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TestHost.reset();
    }

    private String text(int id) {
        return ((TextView) guide.findViewById(id)).getText().toString();
    }

    private String step(int number, int description) {
        // For number 2 and a string "X" this gives "Step 2. X".
        return "Step " + number + ". " + guide.getString(description);
    }

    /** The user's finger moves from right to left across the slider. */
    private void swipeToTheNextSlide() {
        View slider = guide.findViewById(R.id.id_watypenone_sliderview_imageslider);
        // The finger starts 10 px from the right edge, passes the middle 50 ms later and lifts 10
        // px from the left edge at 100 ms, all at half height, so it moves right to left across
        // nearly the whole width.
        long time = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, slider.getWidth() - 10, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, slider.getWidth() / 2f, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void theSliderShowsTheGuideAndTheNoteFollowsTheSlide() {
        ViewGroup slider = guide.findViewById(R.id.id_watypenone_sliderview_imageslider);
        // The slider's first child is visible, so the first slide is shown at the start.
        assertEquals(View.VISIBLE, slider.getChildAt(0).getVisibility());
        assertEquals(step(1, R.string.ui_watypenone_whatsappbackup1), text(R.id.id_watypenone_textview_note));
        swipeToTheNextSlide();
        // In this guide, step 2 uses the fourth guide string, not the second.
        assertEquals(step(2, R.string.ui_watypenone_whatsappbackup4), text(R.id.id_watypenone_textview_note));
        swipeToTheNextSlide();
        assertEquals(step(3, R.string.ui_watypenone_whatsappbackup5), text(R.id.id_watypenone_textview_note));
    }

    @Test
    public void theAnswersPickTheGuide() {
        assertEquals(View.VISIBLE, guide.findViewById(R.id.id_watypenone_linearlayout_password).getVisibility());

        // Answering yes to the key question switches the title, hides the password block and
        // changes the guide, whose step 2 then uses the second string.
        guide.findViewById(R.id.id_watypenone_radiobutton_64digitkey_yes).performClick();
        assertEquals(guide.getString(R.string.ui_label_watypenone_title4), text(R.id.id_watypenone_textview_content));
        assertEquals(View.GONE, guide.findViewById(R.id.id_watypenone_linearlayout_password).getVisibility());
        swipeToTheNextSlide();
        assertEquals(step(2, R.string.ui_watypenone_whatsappbackup2), text(R.id.id_watypenone_textview_note));

        // Answering no and then lost gives the fifth title and brings the note back to step 1, so
        // a changed answer also resets the slider.
        guide.findViewById(R.id.id_watypenone_radiobutton_64digitkey_no).performClick();
        guide.findViewById(R.id.id_watypenone_radiobutton_password_lost).performClick();
        assertEquals(guide.getString(R.string.ui_label_watypenone_title5), text(R.id.id_watypenone_textview_content));
        assertEquals(step(1, R.string.ui_watypenone_whatsappbackup1), text(R.id.id_watypenone_textview_note));
    }

    @Test
    public void openedForALostKeyTheGuideDoesNotAskForThePassword() {
        // The activity built in setUp is ended first, so the one built with 3, 2 is the only one
        // running, and tearDown ends the new controller.
        controller.pause().stop().destroy();
        WATypeNoneActivity.setDoYouHaveValues(3, 2);
        controller = Robolectric.buildActivity(WATypeNoneActivity.class).setup();
        guide = controller.get();

        assertEquals(View.GONE, guide.findViewById(R.id.id_watypenone_linearlayout_password).getVisibility());
        assertEquals(guide.getString(R.string.ui_label_watypenone_title3), text(R.id.id_watypenone_textview_content));
    }
}
