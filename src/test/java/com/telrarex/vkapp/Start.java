package com.telrarex.vkapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the launcher activity against the API stand-in, its screen written
 * to target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        AppRun run = new AppRun();
        PostActivity activity = run.launch();
        AppRun.idle(3000);
        AppRun.screenshot(activity, "target/start.png");
        System.out.println("Screen written to target/start.png; API stand-in at " + run.server.baseUrl());
        run.stop();
    }
}
