package com.windmill.sdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the stand-in for the WindMill ad SDK (not the SDK: ad services are not rebuilt here).
 * Holds the plain values a run or test sets for the stand-in ads, the triggers it may pull, what
 * the code handed to the SDK, and the main-looper plumbing the stand-in ads share: every load and
 * show answers through a posted callback, never inline.
 */
public final class WindMillStandIn {
    /** Null: every load fills. Otherwise every load fails with this error. */
    public static WindMillError loadError;
    /** Null: every show plays through. Otherwise every show fails with this error. */
    public static WindMillError playError;
    /** eCPM of the ads that load from now on, a numeric string in fen. */
    public static String eCPM = "100";
    public static int networkId = 9;
    public static boolean headerBidding;
    public static Map<String, Object> networkOptions = new HashMap<>();
    /** How long a presented splash stays before it closes. */
    public static long splashCloseDelayMillis = 3000;
    /** What the code passed to WindMillAd.initCustomMap (merged) and startWithAppId. */
    public static final Map<String, String> customMap = new HashMap<>();
    public static String appId;

    private static Handler main;
    private static Object shownAd;
    private static Runnable shownClick;

    private WindMillStandIn() {
    }

    /** Back to the defaults: fill, eCPM "100", network 9, no bidding, nothing shown or pending. */
    public static void reset() {
        loadError = null;
        playError = null;
        eCPM = "100";
        networkId = 9;
        headerBidding = false;
        networkOptions = new HashMap<>();
        splashCloseDelayMillis = 3000;
        customMap.clear();
        appId = null;
        shownAd = null;
        shownClick = null;
        if (main != null) {
            main.removeCallbacksAndMessages(null);
        }
    }

    /** Clicks the ad shown last (rewarded, interstitial, banner or splash), if it is still alive. */
    public static void click() {
        if (shownAd != null) {
            post(shownAd, 0, shownClick);
        }
    }

    public static void post(Object ad, long delayMillis, Runnable callback) {
        if (main == null || main.getLooper() != Looper.getMainLooper()) {
            main = new Handler(Looper.getMainLooper());
        }
        main.postAtTime(callback, ad, SystemClock.uptimeMillis() + delayMillis);
    }

    /** Drops the ad's pending callbacks; a destroyed ad is no longer clicked. */
    public static void drop(Object ad) {
        if (main != null) {
            main.removeCallbacksAndMessages(ad);
        }
        if (shownAd == ad) {
            shownAd = null;
            shownClick = null;
        }
    }

    public static void shown(Object ad, Runnable click) {
        shownAd = ad;
        shownClick = click;
    }

    /** A solid block with the word AD; sizes in dp, or a ViewGroup.LayoutParams constant. */
    public static View placeholder(Context context, int color, int widthDp, int heightDp) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        view.setTextColor(Color.WHITE);
        view.setLayoutParams(new ViewGroup.LayoutParams(widthDp < 0 ? widthDp : Math.round(widthDp * density),
                heightDp < 0 ? heightDp : Math.round(heightDp * density)));
        return view;
    }
}
