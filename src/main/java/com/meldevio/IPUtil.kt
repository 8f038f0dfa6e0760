package com.meldevio

import android.content.Context
import android.net.wifi.WifiManager
import java.net.Inet4Address
import java.net.NetworkInterface

object IPUtil {

    // The device's own IPv4 address for spbill_create_ip: Wi-Fi's if connected, else the first
    // non-loopback one of the network interfaces, else 127.0.0.1.
    @JvmStatic
    fun getIpAddress(context: Context): String {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        val ip = wifi?.connectionInfo?.ipAddress ?: 0
        if (ip != 0) {
            // WifiManager gives the address as a little-endian int: 0x0100A8C0 becomes
            // 192.168.0.1. ushr keeps the top byte non-negative.
            return "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip ushr 24}"
        }
        // Interface order decides which address wins when several qualify.
        return NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address && !it.isLoopbackAddress }?.hostAddress ?: "127.0.0.1"
    }
}
