/*
 * Checks that generateUniqueId returns the first 8 hex digits of the MD5, keeping a leading zero.
 */
package com.qq.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HashUtilTest {

    @Test
    public void uniqueIdKeepsTheLeadingZeroOfTheMd5() {
        // MD5("player-1001") = 0ec4e6f560a446a9ac36cd2eae5c013f
        assertEquals("0ec4e6f5", HashUtil.generateUniqueId("player-1001", 8));
    }
}
