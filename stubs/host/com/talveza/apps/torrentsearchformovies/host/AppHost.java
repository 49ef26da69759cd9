package com.talveza.apps.torrentsearchformovies.host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.talveza.apps.torrentsearchformovies.MainActivity;
import com.talveza.apps.torrentsearchformovies.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app's host here: Robolectric launches MainActivity as Android would, with the YTS stand-in
 * server answering yts.am. main() is the start command, which shows Home's two rows; the tests
 * launch the app through launch().
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the stand-in server, provides Picasso's context as Android would through its
     * provider, and launches MainActivity.
     */
    public static ActivityController<MainActivity> launch() throws Exception {
        YtsServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /**
     * Runs the main looper, with the clock going on as in real time, while Volley and Picasso work
     * on their threads, until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("Timed out waiting for the app");
            Thread.sleep(20);
        }
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = launch().get();
        RecyclerView latest = activity.findViewById(R.id.recycler_view_1);
        RecyclerView topRated = activity.findViewById(R.id.recycler_view_2);
        idleUntil(() -> latest.getChildCount() > 0 && topRated.getChildCount() > 0);
        show("Latest", latest);
        show("Top rated", topRated);
    }

    private static void show(String row, RecyclerView list) {
        StringBuilder text = new StringBuilder(row + ":");
        for (int index = 0; index < list.getChildCount(); index++) {
            View card = list.getChildAt(index);
            text.append("\n  ").append(((TextView) card.findViewById(R.id.tvname)).getText())
                    .append("  ").append(((TextView) card.findViewById(R.id.tvimdb)).getText())
                    .append("  ").append(((TextView) card.findViewById(R.id.tvyear)).getText());
        }
        System.out.println(text);
    }
}
