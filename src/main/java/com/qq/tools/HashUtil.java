/*
 * Hashes the input's bytes in the platform default charset with MD5, writes the digest as
 * lowercase hex left-padded with zeros to 32 characters, and returns the first length characters,
 * or null for null or empty input.
 */
package com.qq.tools;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    /**
     * @return input 经过md5 后 截取前{length}位
     */
    public static String generateUniqueId(String input, int length) {
        // Null and "" both return here, before any hashing.
        if (TextUtils.isEmpty(input)) {
            return null;
        }

        StringBuilder uniqueId = null;
        try {
            // 创建 MD5 对象
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 将输入的字符串转换为 MD5 哈希值
            byte[] messageDigest = md.digest(input.getBytes());
            // 将 MD5 哈希值转换为大整数
            BigInteger number = new BigInteger(1, messageDigest);
            // 将大整数转换为十六进制字符串
            String hashText = number.toString(16);
            // BigInteger.toString drops leading zero digits, so a digest whose first byte is 0x0a
            // gives 31 hex characters, and the loop below inserts one "0" to restore the 32-digit
            // form.
            uniqueId = new StringBuilder(hashText);
            while (uniqueId.length() < 32) {
                uniqueId.insert(0, "0"); // 在左侧添加0以确保长度为固定值
            }
        } catch (NoSuchAlgorithmException e) {
            Util_Loggers.LogE("生成唯一标识失败：{}", e.getMessage());
        }

        // length must be between 0 and 32, since the padded string is exactly 32 characters long.
        return uniqueId.toString().substring(0, length);
    }

}
