/*
 * Checks PermissionUtil under Robolectric. It covers the denied-permission check and the static
 * list it fills, before and after phone-state access is granted, and the prompt text built for a
 * permission.
 */
package com.galnero.hidden.object.difference.clue.cn.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    @Test
    public void phoneStateCountsAsDeniedUntilGranted() {
        // A fresh Robolectric activity has no runtime permission granted, so phone state counts as
        // denied.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(PermissionUtil.isHaveDeniedPermissions(activity));
        // permissionList is static state refreshed by each isHaveDeniedPermissions call. It holds
        // exactly the denied phone-state permission here and is emptied once that permission is
        // granted.
        assertEquals(Collections.singletonList(Manifest.permission.READ_PHONE_STATE), PermissionUtil.permissionList);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(PermissionUtil.isHaveDeniedPermissions(activity));
        assertTrue(PermissionUtil.permissionList.isEmpty());
    }

    @Test
    public void mappingTextNamesThePhoneStatePermission() {
        assertEquals("需要读取手机状态权限才可以继续哦", PermissionUtil.getMappingText(Manifest.permission.READ_PHONE_STATE));
        // A permission with no mapped name still yields the sentence, with the name part left
        // empty.
        assertEquals("需要才可以继续哦", PermissionUtil.getMappingText(Manifest.permission.CAMERA));
    }
}
