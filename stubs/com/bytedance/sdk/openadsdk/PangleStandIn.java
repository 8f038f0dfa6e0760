package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Part of the stand-in for the Pangle ad SDK (not the SDK: ad services are not rebuilt here).
 * Holds the plain values a run or test sets, the triggers it may pull, and the express ad the
 * stand-in hands out: render answers on the main looper with a teal placeholder, then the
 * impression; destroy drops what is still pending.
 */
public final class PangleStandIn {
    /** 0: every load fills. Otherwise every load fails with this code and errorMessage. */
    public static int errorCode;
    public static String errorMessage = "";
    /** What getInteractionType() answers; 4 (app download) makes the code set a download listener. */
    public static int interactionType = 2;

    private static Handler main;
    private static ExpressAd shown;

    private PangleStandIn() {
    }

    public static void reset() {
        errorCode = 0;
        errorMessage = "";
        interactionType = 2;
        shown = null;
        if (main != null) {
            main.removeCallbacksAndMessages(null);
        }
    }

    /** Clicks the express ad shown last, if it is still alive. */
    public static void click() {
        ExpressAd ad = shown;
        if (ad != null) {
            post(ad, () -> ad.listener.onAdClicked(ad.view, ad.type));
        }
    }

    /** The player picks a reason in the dislike dialog of the express ad shown last. */
    public static void dislike(int position, String value) {
        ExpressAd ad = shown;
        if (ad != null && ad.dislike != null) {
            post(ad, () -> ad.dislike.onSelected(position, value, false));
        }
    }

    static void post(Object owner, Runnable callback) {
        if (main == null || main.getLooper() != Looper.getMainLooper()) {
            main = new Handler(Looper.getMainLooper());
        }
        main.postAtTime(callback, owner, SystemClock.uptimeMillis());
    }

    static final class ExpressAd implements TTNativeExpressAd {
        private final Context context;
        private final AdSlot slot;
        private final int type = interactionType;
        private ExpressAdInteractionListener listener;
        private TTAdDislike.DislikeInteractionCallback dislike;
        private View view;

        ExpressAd(Context context, AdSlot slot) {
            this.context = context;
            this.slot = slot;
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void render() {
            // This stub always renders, so onRenderFail is never called, unlike Pangle, which
            // reports failed renders through it.
            post(this, () -> {
                float width = slot.expressWidth > 0 ? slot.expressWidth : 320;
                float height = slot.expressHeight > 0 ? slot.expressHeight : width * 9 / 16;
                float density = context.getResources().getDisplayMetrics().density;
                TextView text = new TextView(context);
                text.setText("AD");
                text.setGravity(Gravity.CENTER);
                text.setTextColor(Color.WHITE);
                text.setBackgroundColor(Color.rgb(0, 137, 123));
                text.setLayoutParams(new ViewGroup.LayoutParams(Math.round(width * density), Math.round(height * density)));
                view = text;
                shown = this;
                listener.onRenderSuccess(view, width, height);
                post(this, () -> listener.onAdShow(view, type));
            });
        }

        @Override
        public int getInteractionType() {
            return type;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            dislike = callback;
        }

        @Override
        public void destroy() {
            if (main != null) {
                main.removeCallbacksAndMessages(this);
            }
            if (shown == this) {
                shown = null;
            }
        }
    }
}
