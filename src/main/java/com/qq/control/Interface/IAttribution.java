/*
 * Declares attribution tracking. Set-up takes a context and an account id, and start takes an
 * activity. Named events carry no value, a string or a map, revenue events carry a price and a
 * currency, and conversion data and an id are read back as strings.
 */
package com.qq.control.Interface;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface IAttribution {
    void logAppFlyerEvent(String eventName);

    void logAppFlyerEvent(String eventName, String eventValue);

    void logAppFlyerEvent(String eventName, Map<String, Object> eventValue);

    void setAFActiveEvent(String eventName);

    void initAttribution(Context context, String accountId);

    void startAttribution(Activity mActivity);

    String getAfConversionData();

    void logAppFlyerRevenue(String eventName, String type, String subscription_period, boolean is_trial_period, double price, String currency);

    void logAppFlyerRevenue(String eventName, String type, double price, String currency);

    String getAfId();
}
