package com.meldevio

/**
 * Receives the WeChat login outcome: "1" with the auth code, or a failure status ("-1", "-3", "-4", "-5")
 * with its label.
 */
interface OnLogInListener {
    /**
     * code is a status text, not a number; msg may be null.
     */
    fun onLogInResult(code: String, msg: String?)
}
