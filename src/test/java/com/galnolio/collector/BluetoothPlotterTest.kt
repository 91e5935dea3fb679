/*
 * Drives CollectorViewModel and BtEuPlotterReader against a plotter the test scripts over
 * Robolectric's Bluetooth socket shadows. Each test starts in English with one bonded device
 * selected, sets what the plotter sends, and waits with idleUntil for the flows to reach the
 * expected value. The tests cover streaming, frames the reader must drop, a failed first connect,
 * and a link that drops mid-recording and is retried with a doubling delay.
 */
package com.galnolio.collector

import android.bluetooth.BluetoothDevice
import android.os.Looper
import android.os.SystemClock
import java.io.IOException
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The EU plotter over Bluetooth SPP, played by the test over Robolectric's socket shadows. */
@RunWith(RobolectricTestRunner::class)
class BluetoothPlotterTest {

    private lateinit var device: BluetoothDevice
    private lateinit var vm: CollectorViewModel

    @Before
    fun setUp() {
        useLanguage(greek = false)
        device = bondedPlotter()
        vm = CollectorViewModel(app)
        vm.selectDevice(device)
    }

    @Test
    fun samplesStreamInUntilDisconnect() {
        Plotter(device) { samples(List(5) { 1015 }) }   // 15 + 4 × 250: both signal bytes get stuffed
        assertEquals(listOf(device), vm.bondedDevices.value)
        vm.connect()
        // CONNECTED is only checked after the first samples have been read.
        assertEquals(ConnectionState.CONNECTING, vm.connectionState.value)
        idleUntil("samples") { vm.liveRaw.value == 1015 }
        assertEquals(ConnectionState.CONNECTED, vm.connectionState.value)
        vm.disconnect()
        assertEquals(ConnectionState.IDLE, vm.connectionState.value)
    }

    @Test
    fun readerSkipsFramesWithBadCrcOrStatus() {
        Plotter(device) {
            // The first frame carries a wrong CRC and the second a status of 2; neither value may
            // reach the callback.
            frame(samplesPayload(listOf(999)), crc = 0x1234) + frame(samplesPayload(listOf(888), status = 2)) +
                samples(listOf(7, 1015))
        }
        val seen = CopyOnWriteArrayList<Int>()
        val reader = BtEuPlotterReader(device, {}, { seen += it }, {}, {})
        reader.start()
        idleUntil("samples") { seen.size >= 4 }
        reader.stop()
        // 7, 1015 twice over shows that each time the scripted bytes come round, only the two good
        // samples get through.
        assertEquals(listOf(7, 1015, 7, 1015), seen.take(4))
    }

    @Test
    fun failedConnectIsNotRetried() {
        // The well-known Serial Port Profile UUID; the connect exception is set on a socket
        // created for it on this device.
        val socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))
        shadowOf(socket).setConnectException(IOException("Service discovery failed"))
        socket.close()
        vm.connect()
        // A first connect that fails goes straight to ERROR with this message, with no reconnect
        // backoff.
        idleUntil("error") { vm.lastMessage.value == "✗ BT connection failed (device may be off)" }
        assertEquals(ConnectionState.ERROR, vm.connectionState.value)
    }

    @Test
    fun droppedLinkIsRetriedAfter1And2And4SecondsThenGivesUpKeepingTheSamples() {
        val plotter = Plotter(device) { samples(List(5) { 505 }) }
        // What Android says when an RFCOMM connect finds nobody in range.
        plotter.socket.setConnectException(IOException("read failed, socket might closed or timeout, read ret: -1"))
        vm.connect()
        idleUntil("connection") { vm.connectionState.value == ConnectionState.CONNECTED }
        vm.startCalibration()
        idleUntil("calibration") { vm.isCalibrated.value }
        vm.setTargetType(TargetType.AIR_REF)
        vm.setAllowNoGps(true)
        vm.startRecording()
        idleUntil("recording") { vm.sampleCount.value >= 10 }

        plotter.socket.outputStreamSink.close()   // the link breaks under the next poll
        // The next poll's write hits the closed stream. The first retry is announced with the
        // write cause and a 1 s delay, and the state goes back to CONNECTING.
        idleUntil("first retry") { vm.lastMessage.value == "BT link dropped (write) — reconnecting 1/3 in 1s…" }
        assertEquals(ConnectionState.CONNECTING, vm.connectionState.value)
        vm.reconnectIfNeeded()   // back from the camera: the pending reconnect goes on, calibrated
        assertTrue(vm.isCalibrated.value)
        val kept = vm.sampleCount.value
        assertTrue(kept >= 10)
        val mainLooper = shadowOf(Looper.getMainLooper())
        // Each attempt fails, and the delay doubles from 1000 to 2000 to 4000 ms, three retries in
        // all. For each step the test checks that the next main-looper task is exactly that far
        // ahead, advances the clock by it, and waits for the next message. After the third retry
        // the view model gives up and names the samples it kept.
        for ((backoff, next) in listOf(
            1000L to "Out of range or connection lost — reconnecting 2/3 in 2s…",
            2000L to "Out of range or connection lost — reconnecting 3/3 in 4s…",
            4000L to "✗ Out of range or connection lost — recording stopped. Press «Save» to keep $kept samples."
        )) {
            idleUntil("reconnect scheduled") { mainLooper.nextScheduledTaskTime.toMillis() > SystemClock.uptimeMillis() }
            assertEquals(backoff, mainLooper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis())
            mainLooper.idleFor(Duration.ofMillis(backoff))
            idleUntil(next) { vm.lastMessage.value == next }
        }
        assertEquals(ConnectionState.ERROR, vm.connectionState.value)
        assertFalse(vm.isRecording.value)
    }
}
