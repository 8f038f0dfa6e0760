package com.bytedance.sdk.open.aweme.common.model;

/** Stand-in for the Douyin open SDK's request base (the SDK is not served here; only the type is used). */
public abstract class BaseReq {
}
