package com.telrarex.vkapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.telrarex.common.api.ApiEndpoints;
import com.telrarex.stub.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its users do under Robolectric: the API stand-in on 127.0.0.1, the launcher
 * activity, the main looper idled while requests and image loads finish.
 */
public class AppRun {
    public ApiServer server;

    public AppRun() throws Exception {
        // FileProvider keeps the folders of the first test in the JVM; each test has its own.
        Field fileProviderPaths = FileProvider.class.getDeclaredField("sCache");
        fileProviderPaths.setAccessible(true);
        ((Map<?, ?>) fileProviderPaths.get(null)).clear();
        server = ApiServer.start();
        ApiEndpoints.setBaseUrl(server.baseUrl());
    }

    /**
     * Ends Glide's loads too, so that none runs on into the next test.
     */
    public void stop() {
        Glide.tearDown();
        server.stop();
    }

    /**
     * The activity that the launcher intent of the app's package opens.
     */
    public PostActivity launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launcher).setup();
        idle(500);
        return (PostActivity) controller.get();
    }

    /**
     * Idles the main looper until the condition holds, for at most ten seconds.
     */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // A first draw starts the images' cross-fades; the second, a second later, shows them.
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
