package com.meldevio

/**
 * The listener a photo share to WeChat is given; WeChatUtil keeps it, nothing calls it yet.
 */
interface OnShareResultListener
