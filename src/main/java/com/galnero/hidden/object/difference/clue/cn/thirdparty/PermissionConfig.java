/*
 * Holds public int fields with no logic; nothing here reads or sets them.
 */
package com.galnero.hidden.object.difference.clue.cn.thirdparty;

public class PermissionConfig {

    public int promission;
    public int vivo_new;
    public int huawei_new;
    public int xiaomi_new;
    public int yingyongbao_new;
    public int oppo_new;
}
