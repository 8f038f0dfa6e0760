package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's player view (the engine is not rebuilt here). It is a plain view
 * that fills the host activity, keeps the current activity, and records every message sent to the
 * game so a run can print what the game receives.
 */
public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    private static final List<String> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(30, 60, 90));
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /**
     * Only records and logs the message; real Unity calls that method on the named GameObject.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        synchronized (messages) {
            messages.add(line);
        }
        Log.i("UnityPlayer", line);
    }

    /** Messages the game received so far, oldest first. */
    public static List<String> receivedMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
