package com.bytedance.sdk.open.aweme.base;

/** Stand-in for the Douyin open SDK's share content (the SDK is not served here). */
public class MediaContent {
    public VideoObject mMediaObject;
}
