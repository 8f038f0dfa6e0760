package com.galnero.hidden.object.difference.clue.cn.view;

import android.widget.PopupWindow;

/**
 * Banner that explains a system permission request; SplashActivity keeps a field of this type.
 */
public class PopPermissionDes extends PopupWindow {
}
