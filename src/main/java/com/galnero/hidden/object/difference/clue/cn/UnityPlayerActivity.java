package com.galnero.hidden.object.difference.clue.cn;

import android.app.Activity;
import android.os.Bundle;

import com.galnero.hidden.object.difference.clue.cn.utility.AdChannelUtil;
import com.unity3d.player.UnityPlayer;

/**
 * Hosts the game: the UnityPlayer view fills the screen and UnityPlayer.currentActivity points here.
 * On opening it checks for an update of the app's channel.
 */
public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
        // Runs on every create, including re-creation after a configuration change.
        UpgradeAppUtil.checkAppVersion(this, AdChannelUtil.getAppChannelNAME(this));
    }

    /**
     * ThinkingManager tracks foreground and background only for activities whose class name
     * contains "UnityPlayerActivity", so renaming this class stops those events.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UnityPlayer.currentActivity = this;
    }
}
