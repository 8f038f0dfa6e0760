/*
 * Walks one full player session in a single Robolectric test with native graphics, reusing
 * SplashActivityTest's launch, shownPop and tap helpers. It consents on the popup, builds
 * UnityPlayerActivity from the intent the splash started, and then calls the SDK as the game
 * would. Those calls are initAds, loadRewardVideo and showRewardVideo, showBanner and
 * showInterstitial. Between steps it advances the main looper's clock so posted and delayed work
 * runs. printTexts walks a view tree for visible texts, and save renders a view into a PNG.
 */
package com.galnero.hidden.object.difference.clue.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qq.control.QQSDKAds;
import com.qq.control.QQSDKInit;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app from the launcher as a player would, plays the
 * player's and the game's part, prints each screen's visible texts and every message the game
 * receives, and saves screenshots under target/start-run/. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    /**
     * This path is relative to the working directory the run starts in. save writes each PNG here,
     * replacing any earlier file of the same name.
     */
    private static final File OUT = new File("target/start-run");

    @Test
    public void start() throws Exception {
        // The result is ignored, which is fine when the folder already exists. A real failure only
        // shows later, when save cannot open its file.
        OUT.mkdirs();
        // Plays the platform's default handler: the AppsFlyer SDK's event worker fails under
        // Robolectric (a class it loads at run time is missing on the JVM); the app's crash handler
        // reports it and hands it on here, where it is printed instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) ->
                System.out.println("!! uncaught in " + thread.getName() + ": " + e + " at " + e.getStackTrace()[0]));
        System.out.println("== launcher: SplashActivity (the pop's config server is unreachable, so the default applies)");
        ActivityController<SplashActivity> splash = SplashActivityTest.launch();
        // Needs the popup to have shown within launch's roughly 5 s. Otherwise shownPop returns
        // null and the next line throws.
        PopupWindow pop = SplashActivityTest.shownPop();
        printTexts("consent pop", pop.getContentView());
        save(pop.getContentView(), "pop.png");

        System.out.println("== player taps Allow");
        SplashActivityTest.tap(pop, R.id.permission_allow);
        // Read once, because getNextStartedActivity consumes the intent. That same intent builds
        // the Unity host below, so the host receives what the splash sent.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so the host is live before
        // the SDK calls below use it.
        Activity host = Robolectric.buildActivity(UnityPlayerActivity.class, next).setup().get();
        System.out.println("== Unity host: " + host.getClass().getSimpleName()
                + ", UnityPlayer.currentActivity = " + UnityPlayer.currentActivity.getClass().getSimpleName());
        printTexts("Unity host", host.getWindow().getDecorView());
        save(host.getWindow().getDecorView(), "unity-host.png");

        System.out.println("== the game initialises ads (after the OAID lookup), then loads and shows a rewarded video");
        QQSDKInit.instance().initAds(host);
        // idleFor moves the paused main looper's clock forward 15 s and runs every task due in
        // that span before the rewarded load starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        QQSDKAds.instance().loadRewardVideo(host);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("   showRewardVideo: " + QQSDKAds.instance().showRewardVideo(host, "start_run"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("== the game shows a banner at the bottom, then an interstitial");
        QQSDKAds.instance().showBanner(host, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(host.getWindow().getDecorView(), "unity-host-banner.png");
        System.out.println("   showInterstitial: " + QQSDKAds.instance().showInterstitial(host, "start_run"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println("== messages the game received:");
        for (String message : UnityPlayer.receivedMessages()) {
            System.out.println("   " + message);
        }
    }

    private static void printTexts(String screen, View root) {
        System.out.println("-- visible texts of the " + screen + ":");
        collect(root);
    }

    /**
     * Depth-first in child order. A view that is not VISIBLE is skipped along with all its
     * children, since none of them can be seen.
     */
    private static void collect(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are left out of the printout.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   [" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View view, String name) throws Exception {
        // A fixed 1080 by 1920 portrait frame. Measuring with EXACTLY gives the view that size
        // whatever its layout params, and it is then laid out at the origin.
        int width = 1080;
        int height = 1920;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // ARGB_8888 keeps transparency. PNG is lossless, so the quality argument of 100 has no
        // effect on the output.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(OUT, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
    }
}
