/*
 * Bridges to an optional reporting SDK that is found by reflection. checkPddExist must run first:
 * it loads the class, calls its static init and caches two static methods. Only if every step
 * succeeds is the flag set, and until then both report calls do nothing. Reports go through
 * invokeMethod, which passes any invocation error to printLog instead of throwing.
 */
package com.galnero.hidden.object.difference.clue.cn.thirdparty;

import android.app.Application;

import java.lang.reflect.Method;

public class PddHelper {
    private static PddHelper sPddHelper = new PddHelper();
    private boolean isPddExist;
    private Method registerMethod, purchaseMethod;

    public static PddHelper getInstance() {
        return sPddHelper;
    }

    /**
     * Any failure, from a missing class to a missing method, leaves the flag false, even though
     * init may already have run if only a later lookup fails.
     */
    public void checkPddExist(Application application, boolean debug) {
        try {
            Class<?> pddClass = Class.forName("com.meldevio.pinduoduo.PddConfig");
            Method init = pddClass.getMethod("init", Application.class, boolean.class);
            init.invoke(null, application, debug);
            registerMethod = pddClass.getMethod("reportRegister", String.class, boolean.class);
            purchaseMethod = pddClass.getMethod("reportPurchase", String.class, long.class, boolean.class);
            isPddExist = true;
        } catch (Exception e) {
            isPddExist = false;
        }
    }

    /**
     * 报告注册
     *
     * @param userId 唯一用户ID
     */
    public void reportRegisterEvent(String userId, boolean success) {
        if (isPddExist) {
            invokeMethod(null, registerMethod, userId, success);
        }
    }

    /**
     * 报告购买事件
     *
     * @param txId         购买单号
     * @param totalFeeFene 购买金额(分)
     * @param success      购买是否成功
     */
    public void reportPurchaseEvent(String txId, long totalFeeFene, boolean success) {
        if (isPddExist) {
            invokeMethod(null, purchaseMethod, txId, totalFeeFene, success);
        }
    }

    /**
     * A null receiver works because both cached methods are static.
     */
    private void invokeMethod(Object object, Method method, Object... args) {
        try {
            method.invoke(object, args);
        } catch (Exception e) {
            printLog(e.getMessage());
        }
    }

    private void printLog(Object object) {
    }
}
