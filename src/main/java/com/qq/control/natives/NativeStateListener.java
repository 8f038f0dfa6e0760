package com.qq.control.natives;

/**
 * Playback callbacks the host sets through NativeManager.setNativeStateListener.
 */
public interface NativeStateListener {
    void onPlayFailed(String error);

    void onClose();

    void onClick();

    void onNativeImpression();
}
