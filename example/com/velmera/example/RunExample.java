package com.velmera.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Runs ExampleActivity under Robolectric and plays the user: expands the banner, taps the interstitial, then closes it.
 * mvn -q test -Dtest=RunExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {

    @Test
    public void run() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        for (String tag : new String[]{"stub-banner-expand", "stub-ad", "stub-ad-close"}) {
            View view = null;
            for (int i = 0; i < 100 && view == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                view = activity.getWindow().getDecorView().findViewWithTag(tag);
            }
            if (view != null) view.performClick();
        }
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }
}
