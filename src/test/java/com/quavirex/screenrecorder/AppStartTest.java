/*
 * Exercises the launch path through Host.startApp, which follows the splash screen to
 * ParadiseMainActivity, then checks how the main screen is wired. One test checks that each listed
 * button has a click listener and that the recorder object exists. The other clicks rate, more
 * apps, share and screenshots in turn and reads each started intent from the activity's shadow
 * queue right after its click.
 */
package com.quavirex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.quavirex.screenrecorder.activity.ParadiseMainActivity;
import com.quavirex.screenrecorder.activity.ParadiseVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does and reaches the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherReachesMainScreenWithItsButtons() throws Exception {
        ParadiseMainActivity main = Host.startApp();
        // hasOnClickListeners is true only once a listener has been set, so this fails for any of
        // the seven buttons the screen leaves unwired.
        for (int id : new int[]{R.id.record, R.id.img_video, R.id.screenshots, R.id.img_setting,
                R.id.sharemain, R.id.ratemain, R.id.moreappmain}) {
            assertTrue(main.findViewById(id).hasOnClickListeners());
        }
        assertNotNull(main.hbRecorder);
    }

    @Test
    public void rateMoreAppsShareAndVideosFireTheirIntents() throws Exception {
        ParadiseMainActivity main = Host.startApp();
        main.findViewById(R.id.ratemain).performClick();
        // getNextStartedActivity removes the oldest unread intent, so each read must follow its
        // own click or the intents pair up with the wrong buttons.
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.quavirex.screenrecorder"), rate.getData());

        main.findViewById(R.id.moreappmain).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("play.google.com", more.getData().getHost());

        main.findViewById(R.id.sharemain).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser; the ACTION_SEND intent that carries the text rides inside
        // it as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.quavirex.screenrecorder"));

        main.findViewById(R.id.screenshots).performClick();
        // The screenshots button is expected to open ParadiseVideoActivity.
        assertEquals(ParadiseVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
