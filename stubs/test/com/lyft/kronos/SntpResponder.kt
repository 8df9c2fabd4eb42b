// Stand-in, on the test class path only, for an NTP server: answers SNTP requests on
// 127.0.0.1:123 (the port the served SntpClient asks) with this machine's time, until closed.
package com.lyft.kronos

import java.io.Closeable
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.nio.ByteBuffer
import kotlin.concurrent.thread

class SntpResponder : Closeable {
    private val socket = DatagramSocket(123, InetAddress.getByName("127.0.0.1"))

    init {
        thread(isDaemon = true) {
            val buf = ByteArray(48)
            while (true) {
                val request = DatagramPacket(buf, buf.size)
                runCatching { socket.receive(request) }.onFailure { return@thread }
                val now = System.currentTimeMillis()
                buf[0] = 0x24 // no leap warning, version 4, server mode
                buf[1] = 1 // stratum 1
                System.arraycopy(buf, 40, buf, 24, 8) // originate: the client's transmit time
                // Receive and transmit share one reading, and reference time, root delay and
                // dispersion keep the request's bytes, which a real NTP server fills in.
                writeTime(buf, 32, now)
                writeTime(buf, 40, now)
                socket.send(DatagramPacket(buf, buf.size, request.socketAddress))
            }
        }
    }

    private fun writeTime(buf: ByteArray, offset: Int, ms: Long) {
        ByteBuffer.wrap(buf, offset, 8).putInt((ms / 1000 + 2208988800L).toInt())
            .putInt((ms % 1000 * 0x100000000L / 1000).toInt())
    }

    override fun close() = socket.close()
}
