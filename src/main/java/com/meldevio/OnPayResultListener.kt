package com.meldevio

/**
 * Receives WeChat's pay reply: its errCode (0 paid, -1 error, -2 cancelled).
 */
interface OnPayResultListener {
    /**
     * Only the errCode is passed, with no order details.
     */
    fun onPayResult(code: Int)
}
