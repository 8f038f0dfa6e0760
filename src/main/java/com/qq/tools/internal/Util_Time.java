package com.qq.tools.internal;

import com.dk.thinking.DeviceUtil;
import com.qq.control.adsmanager.AdsManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing and the yuan to US dollar conversion of ad prices.
 */
public class Util_Time {
    /**
     * Epoch milliseconds of the date text in the given pattern; the current time if it does not
     * parse.
     */
    public static long stringToLong(String date, String pattern) {
        try {
            // A new SimpleDateFormat per call means callers never share one, as it is not
            // thread-safe. Locale.US keeps parsing the same whatever the device locale.
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
        } catch (Exception e) {
            // A null or mismatched date lands here too, so a bad date reads as now, not as 0.
            return new Date().getTime();
        }
    }

    /**
     * Epoch milliseconds of a text that starts with "yyyy-MM-dd", such as an install time.
     */
    public static long getString2Date(String time) {
        return DeviceUtil.getString2Date(time);
    }

    /**
     * A price in yuan as US dollars at AdsManager's exchange rate, rounded half up to 7 decimal places.
     */
    public static double div(double yuan) {
        // Double.toString keeps the decimal as printed, so 6.5 stays 6.5 and not its binary
        // expansion. At a rate of 7, 6.5 / 7 = 0.9285714. A rate of 0 throws ArithmeticException.
        return new BigDecimal(Double.toString(yuan))
                .divide(BigDecimal.valueOf(AdsManager.exchangeRate), 7, RoundingMode.HALF_UP).doubleValue();
    }
}
