package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

/** Stand-in for the Douyin open SDK's share models (the SDK is not served here): the request and the reply, type 4. */
public class Share {
    public static class Request {
        public MediaContent mMediaContent;
        public String mState;
    }

    public static class Response extends BaseResp {
        @Override
        public int getType() {
            return 4;
        }
    }
}
