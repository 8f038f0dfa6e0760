/*
 * Keeps attribution strings, status flags, ad counters, an install time and running eCPM totals in
 * the shared preferences, with one fixed key per value. Each save method writes its key with
 * apply(), so the write reaches disk asynchronously while a later get already sees the new value.
 * Each get reads the same key back with a fixed default. The eCPM savers work differently: they
 * add a positive amount to a total the caller passes in, persist the sum as a string and return
 * it, so the caller keeps the running double between calls.
 */
package com.qq.attribution;

import com.qq.tools.savedata.Util_CommPrefers;

import java.math.BigDecimal;

/**
 * Static helpers that persist attribution state and ad revenue totals in the shared preferences
 * from Util_CommPrefers; every accessor quietly does nothing, or returns its default, while those
 * preferences are null.
 */
public class AttributionUtils {
    /**
     * Overwrites any earlier value; getAfConversionData reads it back from the same key.
     */
    public static void saveAfConversionData(String value) {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            Util_CommPrefers.getSharedPreferences().edit().putString("af_conversion_data", value).apply();
        }
    }

    /**
     * An empty string stands both for nothing stored and for unavailable preferences, so callers
     * cannot tell the two apart.
     */
    public static String getAfConversionData() {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            return Util_CommPrefers.getSharedPreferences().getString("af_conversion_data", "");
        }

        return "";
    }

    /**
     * Stored under the "af_sub1_data" key, which only getAfTracker reads in this class.
     */
    public static void saveAfTracker(String value) {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            Util_CommPrefers.getSharedPreferences().edit().putString("af_sub1_data", value).apply();
        }
    }

    public static String getAfTracker() {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            return Util_CommPrefers.getSharedPreferences().getString("af_sub1_data", "");
        }

        return "";
    }

    /**
     * A boolean flag; getAfInitCompleteStatus reports false until true has been saved here.
     */
    public static void saveAfInitCompleteStatus(boolean value) {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            Util_CommPrefers.getSharedPreferences().edit().putBoolean("af_init_call_complete", value).apply();
        }
    }

    public static boolean getAfInitCompleteStatus() {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            return Util_CommPrefers.getSharedPreferences().getBoolean("af_init_call_complete", false);
        }

        return false;
    }

    /**
     * Kept under "af_sub2_data" and read back by getAfActivate.
     */
    public static void saveAfActivate(String value) {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            Util_CommPrefers.getSharedPreferences().edit().putString("af_sub2_data", value).apply();
        }
    }

    public static String getAfActivate() {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            return Util_CommPrefers.getSharedPreferences().getString("af_sub2_data", "");
        }

        return "";
    }

    /**
     * Kept under "af_sub3_data" and read back by getAfKeyEvent.
     */
    public static void saveAfKeyEvent(String value) {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            Util_CommPrefers.getSharedPreferences().edit().putString("af_sub3_data", value).apply();
        }
    }

    public static String getAfKeyEvent() {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            return Util_CommPrefers.getSharedPreferences().getString("af_sub3_data", "");
        }

        return "";
    }

    /**
     * Flag read by getHasActivate, which defaults to false when nothing was saved.
     */
    public static void saveHasActivate(boolean value) {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            Util_CommPrefers.getSharedPreferences().edit().putBoolean("bytedance_activate_status", value).apply();
        }
    }

    public static boolean getHasActivate() {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            return Util_CommPrefers.getSharedPreferences().getBoolean("bytedance_activate_status", false);
        }

        return false;
    }

    public static void saveAdKeyActionEventStatus(boolean value) {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            Util_CommPrefers.getSharedPreferences().edit().putBoolean("ad_key_action_event_status", value).apply();
        }
    }

    public static boolean getAdKeyActionEventStatus() {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            return Util_CommPrefers.getSharedPreferences().getBoolean("ad_key_action_event_status", false);
        }

        return false;
    }

    /**
     * Stores the count as given rather than incrementing it, so callers read getRewardedCount, add
     * one and save. For example, a stored 2 becomes 3 only when 3 is passed here.
     */
    public static void saveRewardedCount(int value) {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            Util_CommPrefers.getSharedPreferences().edit().putInt("af_rewarded_count", value).apply();
        }
    }

    public static int getRewardedCount() {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            return Util_CommPrefers.getSharedPreferences().getInt("af_rewarded_count", 0);
        }

        return 0;
    }

    /**
     * Same overwrite rule as saveRewardedCount, under its own key.
     */
    public static void saveInterCount(int value) {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            Util_CommPrefers.getSharedPreferences().edit().putInt("af_inter_count", value).apply();
        }
    }

    public static int getInterCount() {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            return Util_CommPrefers.getSharedPreferences().getInt("af_inter_count", 0);
        }

        return 0;
    }

    /**
     * Returns bidAdTotalECpm plus eCpm and saves that sum: for a total of 1.2 and an eCpm of 0.3
     * it stores "1.5" and returns 1.5. An eCpm of zero or below saves nothing and returns 0.0
     * rather than the passed total.
     */
    public static double saveAllAdTypeECpm(double bidAdTotalECpm, double eCpm) {
        if (eCpm > 0) {
            bidAdTotalECpm = AttributionUtils.add(bidAdTotalECpm, eCpm);

            // The sum is still returned when preferences are unavailable; only the save is
            // skipped.
            if (Util_CommPrefers.getSharedPreferences() != null) {
                Util_CommPrefers.getSharedPreferences().edit()
                        .putString("all_ad_total_eCpm", String.valueOf(bidAdTotalECpm)).apply();
            }
            return bidAdTotalECpm;
        }
        return 0.0;
    }

    /**
     * Returned as the stored text, or "0.0" when absent, so callers parse it, for example with
     * Double.parseDouble, before passing it back as a total.
     */
    public static String getAllAdTypeECpm() {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            return Util_CommPrefers.getSharedPreferences().getString("all_ad_total_eCpm", "0.0");
        }

        return "0.0";
    }

    /**
     * Same add-then-save rule as saveAllAdTypeECpm, kept as a separate rewarded total under its
     * own key.
     */
    public static double saveRewardedECpm(double rewardedTotalECpm, double eCpm) {
        if (eCpm > 0) {
            rewardedTotalECpm = AttributionUtils.add(rewardedTotalECpm, eCpm);

            if (Util_CommPrefers.getSharedPreferences() != null) {
                Util_CommPrefers.getSharedPreferences().edit()
                        .putString("af_rewarded_eCpm", String.valueOf(rewardedTotalECpm)).apply();
            }
            return rewardedTotalECpm;
        }
        return 0.0;
    }

    /**
     * String form of the rewarded total, or "0.0" when none was saved.
     */
    public static String getRewardedECpm() {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            return Util_CommPrefers.getSharedPreferences().getString("af_rewarded_eCpm", "0.0");
        }

        return "0.0";
    }

    /**
     * Counterpart of saveRewardedECpm for the "af_inter_eCpm" total; a non-positive eCpm again
     * returns 0.0.
     */
    public static double saveInterECpm(double interTotalECpm, double eCpm) {
        if (eCpm > 0) {
            interTotalECpm = AttributionUtils.add(interTotalECpm, eCpm);

            if (Util_CommPrefers.getSharedPreferences() != null) {
                Util_CommPrefers.getSharedPreferences().edit()
                        .putString("af_inter_eCpm", String.valueOf(interTotalECpm)).apply();
            }
            return interTotalECpm;
        }
        return 0.0;
    }

    public static String getInterECpm() {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            return Util_CommPrefers.getSharedPreferences().getString("af_inter_eCpm", "0.0");
        }

        return "0.0";
    }

    /**
     * Stores the value exactly as passed; getFirstInstallDate returns 0 when nothing was saved, so
     * 0 means no recorded date.
     */
    public static void saveFirstInstallDate(long value) {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            Util_CommPrefers.getSharedPreferences().edit().putLong("af_first_install_date", value).apply();
        }
    }

    public static long getFirstInstallDate() {
        if (Util_CommPrefers.getSharedPreferences() != null) {
            return Util_CommPrefers.getSharedPreferences().getLong("af_first_install_date", 0);
        }

        return 0;
    }


    /**
     * Converting through Double.toString avoids binary noise, so 0.1 + 0.2 gives 0.3. The sum is
     * exact before it becomes a double, so 1234.5678 + 0.0001 gives 1234.5679.
     */
    public static double add(double value1, double value2) {
        return new BigDecimal(Double.toString(value1))
                .add(new BigDecimal(Double.toString(value2)))
                .doubleValue();
    }

    /**
     * Divides at seven decimal places with half-up rounding, so 1 / 3 gives 0.3333333 and 2 / 3
     * gives 0.6666667. A value2 of zero makes BigDecimal throw ArithmeticException.
     */
    public static double div(double value1, double value2) {
        return new BigDecimal(Double.toString(value1)).divide(new BigDecimal(Double.toString(value2)), 7, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

}
