/*
 * Holds the app's custom broadcast permission name as a constant.
 */
package com.meldevio.FindingGame;

public final class Manifest {
    public static final class permission {
        public static final String KW_SDK_BROADCAST = "com.galnero.hidden.object.difference.clue.cn.permission.KW_SDK_BROADCAST";
    }
}
