package com.qq.tools.constant;

/**
 * Constants shared by the SDK parts.
 */
public class CommonConstants {
    /**
     * A/B groups: bucket i of a test's weights is values()[i], so the letters come first; noset
     * (no group) and noinit (no reply yet) follow.
     */
    public enum ABNums {
        /**
         * Adding a letter shifts the ordinals of noset and noinit.
         */
        a, b, c, d, e, f, g, h, i, j, noset, noinit
    }
}
