/*
 * A data class holding four mutable strings: prepay_id, sign, nonceStr and timeStamp.
 */
package com.meldevio

data class WeChatPayBean(
            var prepay_id : String,
            var sign : String,
            var nonceStr : String,
            var timeStamp : String
)
