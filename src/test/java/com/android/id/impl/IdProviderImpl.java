package com.android.id.impl;

import android.content.Context;

/**
 * The system class a Xiaomi device provides for its OAID, which DevicesIDHelper calls by reflection.
 */
public class IdProviderImpl {
    /**
     * Returns a fixed text so a test can tell this id was the one read.
     */
    public String getOAID(Context context) {
        return "mi-oaid-7f3a";
    }
}
