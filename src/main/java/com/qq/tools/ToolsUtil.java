package com.qq.tools;

import android.app.Application;

/**
 * SDK-wide helpers: the application context and the config load.
 */
public class ToolsUtil {
    private static Application application;

    public static Application getApplication() {
        return application;
    }
}
