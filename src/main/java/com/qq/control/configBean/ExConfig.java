package com.qq.control.configBean;

/**
 * Empty type with no fields or methods.
 */
public class ExConfig {
}
