package com.qq.tools.constant;

/**
 * Outcome of an ad unit's previous load.
 */
public enum AdLastStatus {
    LAST_DEFAULT, LAST_LOADED, LAST_NO_FILL
}
