package com.windmill.sdk.reward;

/** Stand-in for the WindMill ad SDK's reward record (not the SDK); the code reads nothing from it. */
public class WMRewardInfo {
}
