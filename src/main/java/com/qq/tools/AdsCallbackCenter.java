package com.qq.tools;

import com.unity3d.player.UnityPlayer;

/**
 * Sends the SDK's results to the game: UnitySendMessage to the game's SDK object, with the method
 * named by MethodName. Without Unity the message is only logged.
 */
public class AdsCallbackCenter {
    /**
     * The game object that receives the SDK's messages.
     */
    public static final String GAME_OBJECT = "QQSDKCallback";

    public enum MethodName {
        Callback, ImpressionCallback, AttributionObject, IapCallback, SetLogLevel
    }

    /**
     * Checked by class lookup on every call, so the same build runs with or without the Unity
     * player.
     */
    public static boolean isUnity() {
        try {
            Class.forName("com.unity3d.player.UnityPlayer");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static void sendMessageComm(String method, String msg) {
        if (isUnity()) {
            // Unity delivers the message only if the game has an object named GAME_OBJECT with a
            // method of that name.
            UnityPlayer.UnitySendMessage(GAME_OBJECT, method, msg);
        } else {
            Util_Loggers.LogE("AdsCallbackCenter", method + " " + msg);
        }
    }
}
