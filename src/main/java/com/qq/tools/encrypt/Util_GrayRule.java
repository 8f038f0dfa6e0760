/*
 * Places a user in one of 100 gray-release buckets, 0 to 99. For type 0 the base number is the
 * last two digits of the distinct id, or a random number kept in preferences if there is no id.
 * Type 1 always uses that stored random number. The sum of appCode's character codes is added, and
 * the bucket is the last two digits of the total.
 */
package com.qq.tools.encrypt;

import android.text.TextUtils;

import com.qq.tools.ToolsUtil;
import com.qq.tools.Util_Loggers;
import com.qq.tools.savedata.Util_CommPrefers;

import java.util.Random;

/**
 * 灰度分组规则:
 * 0.正常用户: 取用户id 尾号
 * 1.新用户: 0-99之间的随机数作为随机id，该值会被存储，保证用户在同一个分组里面
 */

public class Util_GrayRule {

    private static final String TAG = "GrayRuleUtils";

    /**
     * 获取ruleId
     *
     * @param type    0 正常用户   1 新用户
     * @param appCode 分组标识符
     * @return rule id
     */
    public static int getRuleId(int type, String appCode) {

        // A type other than 0 or 1 keeps a base of 0, so only appCode decides the bucket.
        int ruleId = 0;

        if (type == 0) {
            if (!TextUtils.isEmpty(ToolsUtil.getDistinctid())) {
                ruleId = getEndNumber(ToolsUtil.getDistinctid());
                Util_Loggers.LogE("getRuleId==getDistinctid" + ruleId);
            } else {
                ruleId = makeNewId();
                Util_Loggers.LogE("getRuleId==makeNewId" + ruleId);
            }
        } else if (type == 1) {  //新用户
            ruleId = makeNewId();
            Util_Loggers.LogE("getRuleId==radom" + ruleId);
        }

        int appCodeInt = strToAscii(appCode);

        ruleId = ruleId + appCodeInt;

        // Example: distinct id "abc1234" gives 34, and appCode "AB" gives 65+66=131. 34+131=165,
        // whose last two digits give bucket 65.
        return getEndNumber(ruleId + "");//最后是100范围值
    }


    //生成新的id
    private static int makeNewId() {
        int newUserResult = 0;

        // -1 means not yet stored, so a drawn value of 0 is kept like any other.
        if (Util_CommPrefers.getInt("NEW_USER_TEST_ID", -1) != -1) {
            newUserResult = Util_CommPrefers.getInt("NEW_USER_TEST_ID", 0);
        } else {
            Random random = new Random();

            //将习惯值存储，保证该值固定
            newUserResult = random.nextInt(100) % (99 + 1 - 0) + 0;
            // Once stored, every later call returns this value, so the user stays in the same
            // bucket.
            Util_CommPrefers.putInt("NEW_USER_TEST_ID", newUserResult);
        }
        return newUserResult;
    }

    /**
     * @return string 转化成ascii码
     */
    public static int strToAscii(String value) {
        // Sums the UTF-16 code units, so "" gives 0 and anagrams such as "AB" and "BA" give the
        // same sum.
        char[] chars = value.toCharArray();

        int ascii = 0;

        for (int i = 0; i < chars.length; i++) {
            ascii += chars[i];
        }
        return ascii;
    }

    /**
     * 得到最后两位数字
     *
     * @return endNumber
     */
    public static int getEndNumber(String string) {
        if (TextUtils.isEmpty(string)) {
            return 0;
        }
        // Removing "-" turns a negative total such as "-165" into its digits, so the result is
        // never negative.
        string = string.replaceAll("-", "").trim();
        StringBuffer sbf = new StringBuffer();
        if (string == null || "".equals(string)) {
            return 0;
        } else {
            for (int i = 0; i < string.length(); i++) {
                // Keeps only the ASCII digits 0-9. For example, "a-12b345" becomes "12345" and the
                // method returns 45.
                if ((string.charAt(i) >= 48) && (string.charAt(i) <= 57)) {
                    sbf.append(String.valueOf(string.charAt(i)));
                }
            }
            if (sbf.length() == 0) {
                return 0;
            }
            // A single digit is returned as is, so "7" gives 7. The result is always between 0 and
            // 99.
            String lastDigits = sbf.toString().substring(Math.max(0, sbf.length() - 2), sbf.length());

            return Integer.parseInt(lastDigits);
        }
    }
}
