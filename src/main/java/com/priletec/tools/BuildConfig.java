package com.priletec.tools;

/**
 * Build settings of the SDK module (a generated class in a Gradle build): this is a release build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
