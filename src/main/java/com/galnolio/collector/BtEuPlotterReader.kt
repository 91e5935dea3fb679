/*
 * Runs a background thread that opens an RFCOMM socket, sends a framed connect packet, then writes
 * a poll packet at most every 50 ms while draining available input. Bytes pass through
 * FrameDecoder, which unstuffs and CRC-checks frames, and each accepted frame is parsed into
 * integer codes for onSample. The phase variable records the active step so an IOException maps to
 * a BtErrorType; errors are reported only while running is true, and onDisconnected runs when the
 * thread ends for any reason.
 */
package com.galnolio.collector

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID

/**
 * Classic Bluetooth SPP reader for the EU plotter.
 *
 * Connection sequence:
 *   1. Connect to the SPP service record
 *   2. Send CONNECT command: frameEncode(payload=[])
 *   3. Poll GET_SAMPLES every ~50 ms
 *   4. Parse SAMPLES responses → emit values via onSample
 */
class BtEuPlotterReader(
    private val device: BluetoothDevice,
    private val onConnected: () -> Unit,
    private val onSample: (Int) -> Unit,
    private val onError: (BtErrorType) -> Unit,
    private val onDisconnected: () -> Unit
) {
    companion object {
        private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }

    /**
     * Written by start and stop on the caller's thread and read by the worker loop, hence
     * volatile; clearing it also silences onError for later exceptions.
     */
    @Volatile private var running = false
    private var thread: Thread? = null

    fun start() {
        running = true
        thread = Thread(::run, "bt-eu-plotter").also { it.isDaemon = true; it.start() }
    }

    fun stop() {
        // The interrupt wakes the loop's sleeps; the resulting InterruptedException ends run
        // quietly, and with running false no error is reported.
        running = false
        thread?.interrupt()
    }

    enum class Phase { CONNECT, WRITE, READ }

    private fun run() {
        var socket: BluetoothSocket? = null
        var os: OutputStream? = null
        // Starts at CONNECT, so failures in socket creation, connect or the initial packet write
        // classify as connection failures.
        var phase = Phase.CONNECT
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
            socket.connect()
            val inputStream: InputStream = socket.inputStream
            os = socket.outputStream

            // 1. Send CONNECT and wait briefly
            os.write(buildConnectPacket())
            os.flush()
            // Pause after the connect packet before reporting connected; reply bytes arriving
            // meanwhile stay in the input stream for the loop to read.
            Thread.sleep(300)
            onConnected()

            // 2. Poll GET_SAMPLES until stopped
            val decoder = FrameDecoder()
            val readBuf = ByteArray(512)
            // Zero makes the first loop pass send a poll immediately.
            var lastPollMs = 0L

            while (running && !Thread.currentThread().isInterrupted) {
                val now = System.currentTimeMillis()
                if (now - lastPollMs >= 50) {
                    phase = Phase.WRITE
                    os.write(buildGetSamplesPacket())
                    os.flush()
                    lastPollMs = now
                }
                phase = Phase.READ
                val avail = inputStream.available()
                if (avail > 0) {
                    // Reads no more than is reported available or fits in readBuf, so the read
                    // does not wait for further data.
                    val n = inputStream.read(readBuf, 0, minOf(avail, readBuf.size))
                    for (i in 0 until n) decoder.addByte(readBuf[i])
                    for (frame in decoder.extractFrames()) {
                        for (sample in parseSamplesPayload(frame)) {
                            onSample(sample)
                        }
                    }
                } else {
                    Thread.sleep(10)
                }
            }
        } catch (ignored: InterruptedException) {
        } catch (ignored: SecurityException) {
            if (running) onError(BtErrorType.PERMISSION_DENIED)
        } catch (e: IOException) {
            if (running) onError(classifyIoError(e, phase))
        } catch (e: Exception) {
            if (running) onError(BtErrorType.UNKNOWN)
        } finally {
            try {
            os?.close() 
            } catch (ignored: Exception) {
            }
            try {
            socket?.close() 
            } catch (ignored: Exception) {
            }
            onDisconnected()
        }
    }

    private fun classifyIoError(e: IOException, phase: Phase): BtErrorType {
        // Lowercased so patterns match regardless of case; a null message becomes empty and
        // matches none.
        val msg = e.message.orEmpty().lowercase()
        val rangePatterns = listOf(
            "connection reset",
            "broken pipe",
            "software caused connection abort",
            "socket might closed",
            "transport endpoint"
        )
        // Range patterns win over phase: for example "Broken pipe" during READ gives OUT_OF_RANGE,
        // while an unmatched message during WRITE gives WRITE_FAILED.
        return when {
            rangePatterns.any { it in msg } -> BtErrorType.OUT_OF_RANGE
            phase == Phase.CONNECT -> BtErrorType.CONNECT_FAILED
            phase == Phase.WRITE -> BtErrorType.WRITE_FAILED
            phase == Phase.READ -> BtErrorType.READ_FAILED
            else -> BtErrorType.UNKNOWN
        }
    }

    // ---- Protocol: packet builders ----

    private fun buildConnectPacket(): ByteArray = frameEncode(ByteArray(0))

    private fun buildGetSamplesPacket(): ByteArray =
        frameEncode(ByteArray(0))

    // CRC-16/XMODEM (poly 0x1021, init 0) over the first [length] bytes of [data]
    private fun crc16Xmodem(data: ByteArray, length: Int = data.size): Int {
        var crc = 0
        for (i in 0 until length) {
            // The byte enters the top of the 16-bit register; bits shifted above bit 15 never
            // affect the low 16 bits and are dropped by the mask after each byte.
            var value = crc xor ((data[i].toInt() and 0xFF) shl 8)
            repeat(8) {
                val highBit = value and 0x8000
                value = value shl 1
                if (highBit != 0) value = value xor 0x1021
            }
            crc = value and 0xFFFF
        }
        return crc
    }

    /**
     * frameEncode(payload):
     *   [0F][0F] [payload + CRC-16/XMODEM LE] [04]
     *   with stuffing: 0F, 04 and 03 in the body are preceded by 03
     */
    private fun frameEncode(payload: ByteArray): ByteArray {
        val crc = crc16Xmodem(payload)
        // The CRC is appended low byte first, e.g. 0x1234 becomes 34 12.
        val crcBytes = byteArrayOf((crc and 0xFF).toByte(), ((crc shr 8) and 0xFF).toByte())
        val body = payload + crcBytes

        val out = ArrayList<Byte>(body.size * 2 + 3)
        out += 0x0F.toByte()
        out += 0x0F.toByte()
        for (b in body) {
            val bi = b.toInt() and 0xFF
            // Stuffing means an unescaped 0F or 04 seen by a decoder can only be a frame marker;
            // e.g. a body byte 04 is sent as 03 04.
            if (bi == 0x0F || bi == 0x04 || bi == 0x03) out += 0x03.toByte()
            out += b
        }
        out += 0x04.toByte()
        return out.toByteArray()
    }

    // ---- Protocol: framing decoder ----

    inner class FrameDecoder {
        /**
         * 0 waits for the first 0F, 1 needs a second 0F to open a frame, 2 collects body bytes
         * until an unescaped 04.
         */
        private var state = 0
        private val buf = ArrayList<Byte>(256)
        private var escaped = false
        private val queue = ArrayDeque<ByteArray>()

        fun addByte(b: Byte) {
            val v = b.toInt() and 0xFF
            when (state) {
                0 -> if (v == 0x0F) state = 1
                // A single 0F followed by anything else restarts the search for a start pair.
                1 -> {
                    if (v == 0x0F) {
                        buf.clear(); escaped = false; state = 2
                    } else state = 0
                }
                2 -> {
                    if (escaped) {
                        // The byte after 03 is kept as data even if it is 0F, 04 or 03.
                        escaped = false; buf.add(b); return
                    }
                    when (v) {
                        0x03 -> escaped = true
                        0x0F -> {
                            /* repeated 0F — ignore */
                        }
                        // Frame end: the body is checked and the decoder goes back to looking for
                        // the next 0F 0F.
                        0x04 -> {
                            validateAndQueue(); state = 0; buf.clear()
                        }

                        else -> buf.add(b)
                    }
                }
            }
        }

        private fun validateAndQueue() {
            // Needs at least two payload bytes plus two CRC bytes; shorter bodies, including an
            // empty-payload frame, are dropped.
            if (buf.size < 4) return
            val payloadSize = buf.size - 2
            // Rebuilds the little-endian CRC as written by frameEncode; frames whose recomputed
            // CRC differs are discarded without notice.
            val crcBytes = buf[buf.size - 2].toInt() and 0xFF or
                    ((buf[buf.size - 1].toInt() and 0xFF) shl 8)
            val payload = ByteArray(payloadSize) { buf[it] }
            if (crc16Xmodem(payload) == crcBytes) queue.addLast(payload)
        }

        fun extractFrames(): List<ByteArray> {
            if (queue.isEmpty()) return emptyList()
            val list = ArrayList<ByteArray>(queue.size)
            while (queue.isNotEmpty()) list.add(queue.removeFirst())
            return list
        }
    }

    // ---- Protocol: SAMPLES payload parser ----

    /**
     * Parses a SAMPLES payload; returns one signal code per record.
     *
     * Payload: [06][status][..][..][COUNT_L][COUNT_H][...COUNT×4 records]
     * Each record: [..][SIG_L][SIG_H][..]
     *
     *   code = SIG_L + SIG_H × 250
     */
    private fun parseSamplesPayload(frame: ByteArray): List<Int> {
        if (frame.size < 6) return emptyList()
        if (frame[0].toInt() != 0x06) return emptyList()  // not SAMPLES response
        val status = frame[1].toInt() and 0xFF
        if (status > 1) return emptyList()               // status above 1 — skip

        // The record count is little-endian; e.g. bytes 02 00 mean two records, so the frame must
        // hold at least 6 + 2×4 = 14 bytes.
        val numSamples = (frame[4].toInt() and 0xFF) or ((frame[5].toInt() and 0xFF) shl 8)
        val requiredLen = 6 + numSamples * 4
        if (frame.size < requiredLen) return emptyList()

        val results = ArrayList<Int>(numSamples)
        var pos = 6
        repeat(numSamples) {
            // Only the second and third byte of each 4-byte record are used; e.g. SIG_L 10 and
            // SIG_H 2 give 10 + 2×250 = 510.
            val sigL = frame[pos + 1].toInt() and 0xFF
            val sigH = frame[pos + 2].toInt() and 0xFF
            val code = sigL + sigH * 250
            results.add(code)
            pos += 4
        }
        return results
    }
}
