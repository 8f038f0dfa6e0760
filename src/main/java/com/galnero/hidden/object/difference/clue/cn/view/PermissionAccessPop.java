/*
 * The choice between asking for a permission and plain consent is made once, in the constructor,
 * from the config and the app's channel; later changes to the config do not affect a pop that
 * already exists. The listener is read only when a button is clicked, so it can be set after the
 * pop is built. Reject reaches the listener in both modes; in request mode Allow does not.
 */
package com.galnero.hidden.object.difference.clue.cn.view;

import android.Manifest;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnero.hidden.object.difference.clue.cn.R;
import com.galnero.hidden.object.difference.clue.cn.thirdparty.PermissionConfig;
import com.galnero.hidden.object.difference.clue.cn.utility.AdChannelUtil;
import com.galnero.hidden.object.difference.clue.cn.utility.PermissionUtil;

/**
 * The consent pop shown on the first start. Allow either asks for the phone-state permission (the
 * answer reaches the activity's onRequestPermissionsResult, request 101) or calls onClickAllow, as
 * the config's flags for the app's channel say; a null config is the default, consent only.
 */
public class PermissionAccessPop extends PopupWindow {

    /**
     * Button callbacks for the host; onClickAllow fires only when Allow does not start a
     * permission request.
     */
    public interface IPermissionAccessListener {
        void onClickAllow();

        void onClickReject();
    }

    private final Activity mActivity;
    private final boolean mRequestPermission;
    private IPermissionAccessListener mListener;

    public PermissionAccessPop(Activity activity, PermissionConfig config) {
        // The content fills the whole window, and the focusable argument is false.
        super(LayoutInflater.from(activity).inflate(R.layout.pop_permission_access, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        mActivity = activity;
        // With promission 1 and channel "vivo", vivo_new 0 means request the permission and
        // vivo_new 1 means consent only; a channel not in the list gives 0, so it asks.
        mRequestPermission = config != null && config.promission == 1
                && channelFlag(config, AdChannelUtil.getAppChannelNAME(activity)) == 0;
        setOutsideTouchable(false);
        View content = getContentView();
        if (mRequestPermission) {
            TextView text = content.findViewById(R.id.permission_content);
            // The permission's description is added as a new line under the existing text.
            text.append("\n" + PermissionUtil.getMappingText(Manifest.permission.READ_PHONE_STATE));
        }
        content.findViewById(R.id.permission_allow).setOnClickListener(v -> {
            if (mRequestPermission) {
                PermissionUtil.requestPermissions(mActivity);
            } else if (mListener != null) {
                mListener.onClickAllow();
            }
        });
        content.findViewById(R.id.permission_reject).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClickReject();
            }
        });
    }

    public void setClickListener(IPermissionAccessListener listener) {
        mListener = listener;
    }

    private static int channelFlag(PermissionConfig config, String channel) {
        // A null channel is treated like an unlisted one: flag 0.
        if (channel == null) {
            return 0;
        }
        switch (channel) {
            case "oppo":
                return config.oppo_new;
            case "vivo":
                return config.vivo_new;
            case "huawei":
                return config.huawei_new;
            case "xiaomi":
                return config.xiaomi_new;
            case "yingyongbao":
                return config.yingyongbao_new;
            default:
                return 0;
        }
    }
}
