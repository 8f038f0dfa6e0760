package com.bytedance.sdk.open.aweme.base;

import java.util.ArrayList;

/** Stand-in for the Douyin open SDK's video object (the SDK is not served here): the local video paths. */
public class VideoObject {
    public ArrayList<String> mVideoPaths;
}
