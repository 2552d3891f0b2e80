package com.quavirex.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.quavirex.screenrecorder.activity.ParadiseMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app as the launcher does and reaches the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @SuppressWarnings("unchecked")
    static ParadiseMainActivity startApp() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(ParadiseMainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(ParadiseMainActivity.class, main).setup().get();
    }

    @Test
    public void launcherReachesMainScreenWithItsButtons() throws Exception {
        ParadiseMainActivity main = startApp();
        for (int id : new int[]{R.id.record, R.id.img_video, R.id.screenshots, R.id.img_setting,
                R.id.sharemain, R.id.ratemain, R.id.moreappmain}) {
            assertTrue(main.findViewById(id).hasOnClickListeners());
        }
        assertNotNull(main.hbRecorder);
    }

    @Test
    public void rateMoreAppsAndShareFireTheirIntents() throws Exception {
        ParadiseMainActivity main = startApp();
        main.findViewById(R.id.ratemain).performClick();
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
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.quavirex.screenrecorder"));
    }
}
