package com.synevia.medicare.scott.mmq;

import android.app.Activity;
import android.content.Intent;

import com.synevia.medicare.scott.mmq.activity.MainActivity;
import com.synevia.medicare.scott.mmq.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start: `mvn -q test -Dtest=StartApp`. Starts the backend stand-in, launches the app from its
 * launcher as a new user would, lets the splash delay pass and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void backend() throws Exception {
        Host.backend();
    }

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + Host.backend().baseUrl());
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity main = Host.start(launcher);
        System.out.println(main.getClass().getSimpleName() + ":" + Host.screen(main));
        Activity splash = Host.next(main);
        System.out.println(splash.getClass().getSimpleName() + ":" + Host.screen(splash));
        Host.wait(Duration.ofMillis(SplashActivity.SPLASH_DELAY));
        Host.settle(5000);
        System.out.println(splash.getClass().getSimpleName() + " after " + SplashActivity.SPLASH_DELAY + " ms:"
                + Host.screen(splash));
    }
}
