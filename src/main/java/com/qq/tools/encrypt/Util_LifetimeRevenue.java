package com.qq.tools.encrypt;

/**
 * Lifetime ad revenue holder that the ad managers create and keep; it has no state yet.
 */
public class Util_LifetimeRevenue {
}
