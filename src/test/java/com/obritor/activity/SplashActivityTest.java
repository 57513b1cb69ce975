/*
 * Checks the splash screen's two launch paths under Robolectric: a fresh install shows the guide
 * switcher and starts nothing until its last page is tapped, which opens the login screen; a later
 * launch keeps the guide hidden and reaches login after waiting.
 */
package com.obritor.activity;

import android.app.Activity;
import android.view.View;

import com.obritor.Launch;
import com.obritor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void freshInstallShowsGuideThenLaterLaunchOpensLogin() throws Exception {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of main-looper time pass first, so the guide is still showing and nothing
        // has started even after delayed work within that span.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        com.obritor.widget.ImageSwitcher guide = (com.obritor.widget.ImageSwitcher) first.findViewById(R.id.id_splash_switch);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(null, Launch.follow(first, 0));

        Launch.tapPage(guide, R.drawable.splash_4);
        assertTrue(Launch.follow(first, 0) instanceof LoginActivity);

        // Built after the guide was finished in the first run, so this launch is expected to skip
        // it.
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.INVISIBLE, ((View) later.findViewById(R.id.id_splash_switch)).getVisibility());
        Activity next = Launch.follow(later, 4000);
        assertTrue(next instanceof LoginActivity);
    }
}
