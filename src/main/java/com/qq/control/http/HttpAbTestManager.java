package com.qq.control.http;

/**
 * Empty placeholder with no members.
 */
public class HttpAbTestManager {
}
