/*
 * Shared helpers for the Robolectric tests: the application context, polling the main looper,
 * setting the network, WorkManager and language, reading a Firestore document, and a Bluetooth
 * plotter thread fed with framed sample bytes. Firestore snapshots are posted to the main looper,
 * which Robolectric runs only when idled, so readDocument and the tests wait through idleUntil.
 * frame and crc16Xmodem build the bytes that Plotter sends back.
 */
package com.galnolio.collector

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import java.io.IOException
import java.util.UUID
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket
import org.robolectric.shadows.ShadowNetworkCapabilities

// What Robolectric, as the host, plays in the tests: network, main thread, WorkManager, the plotter.

val app: Application get() = ApplicationProvider.getApplicationContext()

/** Runs the main looper (and lets other threads work) until [done] holds. */
fun idleUntil(what: String, timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // The check comes after done, so at least one idle pass runs even with a zero timeout. On
        // timeout it throws IllegalStateException naming what was awaited.
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        // The sleep lets worker threads make progress between idle passes.
        Thread.sleep(10)
    }
}

fun setOnline(online: Boolean) {
    val cm = app.getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    // Offline means capabilities with nothing set on the same active network, not a network that
    // is absent.
    if (online) {
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Robolectric starts no manifest provider, so the host initializes WorkManager itself. */
fun initWorkManager() = WorkManagerTestInitHelper.initializeTestWorkManager(
    app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())

fun useLanguage(greek: Boolean) {
    // commit writes synchronously, so the value is in place before LangManager.init runs.
    app.getSharedPreferences("x6dc_prefs", 0).edit().putBoolean("lang_greek", greek).commit()
    LangManager.INSTANCE.init(app)
}

fun readDocument(path: String): DocumentSnapshot {
    val (collection, id) = path.split("/")
    var snap: DocumentSnapshot? = null
    // The listener is told the document's current state at once, posted to the main looper, so
    // snap is set even for a missing document. The getters of that snapshot then return null.
    val registration = Firebase.firestore.collection(collection).document(id).addSnapshotListener { s, _ -> snap = s }
    idleUntil(path) { snap != null }
    registration.remove()
    return snap!!
}

/** A bonded plotter; BLUETOOTH_CONNECT granted, as the user would. */
fun bondedPlotter(): BluetoothDevice {
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
    val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
    shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setBondedDevices(setOf(device))
    return device
}

/**
 * The EU plotter on the other end of Robolectric's (single) Bluetooth socket: answers each poll
 * frame of the reader with [answer]'s bytes.
 */
class Plotter(device: BluetoothDevice, private val answer: () -> ByteArray) : Thread("plotter") {
    val socket: ShadowBluetoothSocket =
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))

    /**
     * The thread starts from init after socket is set, and as a daemon, so a blocked read never
     * keeps the JVM alive.
     */
    init { isDaemon = true; start() }

    override fun run() {
        try {
            while (true) {
                val b = socket.outputStreamSink.read()
                if (b < 0) return
                // Each 0x04, the byte that every frame ends with, counts as one poll and gets one
                // fresh answer().
                if (b == 0x04) socket.inputStreamFeeder.write(answer())
            }
        } catch (_: IOException) {
            // link dropped
        }
    }
}

/** A SAMPLES frame, built, stuffed and CRC'd as BtEuPlotterReader parses it. */
fun samples(codes: List<Int>) = frame(samplesPayload(codes))

/**
 * There are six header bytes with the code count in the fifth, then four bytes per code holding
 * code % 250 and code / 250. For example, 600 becomes 0, 100, 2, 0.
 */
fun samplesPayload(codes: List<Int>, status: Int = 0): ByteArray =
    byteArrayOf(0x06, status.toByte(), 0, 0, codes.size.toByte(), 0) +
        codes.flatMap { listOf(0, it % 250, it / 250, 0) }.map { it.toByte() }.toByteArray()

/**
 * The frame has two 0x0F start bytes, then the payload and the CRC low byte first, with each 0x0F,
 * 0x04 or 0x03 preceded by 0x03, then one 0x04 end byte. A wrong crc can be passed in.
 */
fun frame(payload: ByteArray, crc: Int = crc16Xmodem(payload)): ByteArray {
    val out = mutableListOf<Byte>(0x0F, 0x0F)
    for (b in payload + byteArrayOf(crc.toByte(), (crc shr 8).toByte())) {
        if (b.toInt() and 0xFF in setOf(0x0F, 0x04, 0x03)) out += 0x03
        out += b
    }
    return (out + 0x04.toByte()).toByteArray()
}

fun crc16Xmodem(data: ByteArray): Int {
    var crc = 0
    for (b in data) {
        crc = crc xor ((b.toInt() and 0xFF) shl 8)
        // The polynomial 0x1021 is shifted in most significant bit first, starting from 0 with no
        // final XOR. The mask keeps the value to 16 bits.
        repeat(8) { crc = if (crc and 0x8000 != 0) (crc shl 1) xor 0x1021 else crc shl 1 }
        crc = crc and 0xFFFF
    }
    return crc
}
