package com.windmill.sdk;

/** Stand-in for the WindMill ad SDK's error (not the SDK); a run sets one in WindMillStandIn. */
public class WindMillError {
    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
