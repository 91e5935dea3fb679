/*
 * Reads magnetometer values from a Bluetooth X6/EU-Plotter reader or from the tablet's own
 * magnetic field sensor. It calibrates a background level from 100 readings, records anomaly
 * sessions, and saves each session to a local queue before trying a Firestore upload. Every
 * reading goes through processSample, which fills the calibration buffer first and adds to the
 * session buffer only after a background exists. The usual call order is connect,
 * startCalibration, startRecording, then stopAndUpload. Transient Bluetooth errors get up to three
 * delayed reconnects that keep the calibration. Queued sessions are sent by syncNow, which a
 * recent admin request stored in Firestore can also trigger.
 */
package com.galnolio.collector

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import java.util.UUID
import kotlin.math.sqrt
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Implements SensorEventListener so connectTabletMag can register this instance as the sensor
 * listener. All UI-facing state is kept in private MutableStateFlows and exposed read-only through
 * the asStateFlow properties below.
 */
class CollectorViewModel(app: Application) : AndroidViewModel(app), SensorEventListener {

    companion object {
        // ── Reconnect tuning ─────────────────────────────────────────────────
        private const val MAX_RECONNECT_ATTEMPTS = 3
        /**
         * The array is indexed by the attempt count before it is incremented, so attempts 1, 2 and
         * 3 wait 1000, 2000 and 4000 ms. The array needs at least MAX_RECONNECT_ATTEMPTS entries,
         * because handleBtError only indexes it while reconnectAttempt < MAX_RECONNECT_ATTEMPTS.
         */
        private val BACKOFF_MS = longArrayOf(1_000L, 2_000L, 4_000L)  // 1s/2s/4s

        /**
         * Number of readings in a calibration. processSample takes sorted indices 25, 50 and 75 of
         * these for Q1, the median and Q3.
         */
        private const val CAL_SIZE = 100
        /**
         * Per-session cap. Readings beyond it are dropped without a message, and sampleCount stays
         * at 5000.
         */
        private const val MAX_SAMPLES = 5000
        /**
         * stopAndUpload refuses to build a session below this count and turns recording back on
         * instead.
         */
        private const val MIN_SAMPLES = 100
        /**
         * Only the first 2000 samples of each series are uploaded. Peak, trough, quality score and
         * DNA are still computed from the full buffer.
         */
        private const val RAW_UPLOAD_CAP = 2000
    }

    // Job holding a pending reconnect attempt — cancelled on manual reconnect / disconnect.
    private var reconnectJob: Job? = null
    private var reconnectAttempt: Int = 0        // 0..MAX during recovery; reset on success / user actions
    private var pausedRecording: Boolean = false // true ⇒ a recording was running when the link dropped

    /**
     * Null when the device has no Bluetooth manager. refreshBondedDevices then publishes an empty
     * list.
     */
    private val btAdapter: BluetoothAdapter? =
        (app.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    // ── State ──────────────────────────────────────────────────────────────
    private val _bondedDevices    = MutableStateFlow<List<BluetoothDevice>>(emptyList())
    private val _selectedDevice   = MutableStateFlow<BluetoothDevice?>(null)
    private val _connectionState  = MutableStateFlow(ConnectionState.IDLE)
    private val _deviceType       = MutableStateFlow(DeviceType.X6_DEVICE)
    private val _targetType       = MutableStateFlow<TargetType?>(null)
    private val _gps              = MutableStateFlow(GpsState())
    private val _liveRaw          = MutableStateFlow(0)
    private val _liveAnomaly      = MutableStateFlow(0f)
    /**
     * NaN means not calibrated. processSample computes the calibration result only while this is
     * NaN, so startCalibration must reset it to NaN.
     */
    private val _background       = MutableStateFlow(Float.NaN)
    private val _isCalibrated     = MutableStateFlow(false)
    private val _isRecording      = MutableStateFlow(false)
    private val _sampleCount      = MutableStateFlow(0)
    private val _uploadState      = MutableStateFlow(UploadState.IDLE)
    private val _totalSessions    = MutableStateFlow(0)
    /**
     * Every message is built through msg, so its language is fixed when the message is created.
     */
    private val _lastMessage = MutableStateFlow("")

    // Survey metadata
    private val _depthCm         = MutableStateFlow<Int?>(null)
    private val _sensorHeightCm  = MutableStateFlow<Int?>(null)
    private val _objectSizeCm    = MutableStateFlow<Int?>(null)
    private val _objectMaterial  = MutableStateFlow("")
    private val _confidence      = MutableStateFlow("medium")
    private val _isCalibrationStd = MutableStateFlow(false)
    private val _notes           = MutableStateFlow("")
    private val _allowNoGps      = MutableStateFlow(false)

    // Calibration state; IQR is set once calibration completes
    private val _calibrationIqr      = MutableStateFlow(Float.NaN)
    private val _calibrationStarted  = MutableStateFlow(false)
    private val _calibrationProgress = MutableStateFlow(0)   // 0..CAL_SIZE

    // Optional visual-reference signature
    private val _visualSignature = MutableStateFlow<VisualSignature?>(null)
    /**
     * The signature is attached to the next session built by stopAndUpload. Nothing in
     * stopAndUpload clears it, so it also goes with later sessions until clearVisualSignature is
     * called.
     */
    fun setCapturedVisualSignature(vs: VisualSignature) {
        _visualSignature.value = vs
    }
    fun clearVisualSignature() { _visualSignature.value = null }

    // Sessions waiting for upload (offline queue)
    private val _pendingCount = MutableStateFlow(0)

    /**
     * Read-only views for the UI. Only this class writes to the backing flows.
     */
    val bondedDevices    = _bondedDevices.asStateFlow()
    val selectedDevice   = _selectedDevice.asStateFlow()
    val connectionState  = _connectionState.asStateFlow()
    val deviceType       = _deviceType.asStateFlow()
    val targetType       = _targetType.asStateFlow()
    val gps              = _gps.asStateFlow()
    val liveRaw          = _liveRaw.asStateFlow()
    val liveAnomaly      = _liveAnomaly.asStateFlow()
    val background       = _background.asStateFlow()
    val isCalibrated     = _isCalibrated.asStateFlow()
    val isRecording      = _isRecording.asStateFlow()
    val sampleCount      = _sampleCount.asStateFlow()
    val uploadState      = _uploadState.asStateFlow()
    val totalSessions    = _totalSessions.asStateFlow()
    val lastMessage      = _lastMessage.asStateFlow()
    val depthCm          = _depthCm.asStateFlow()
    val sensorHeightCm   = _sensorHeightCm.asStateFlow()
    val objectSizeCm     = _objectSizeCm.asStateFlow()
    val objectMaterial   = _objectMaterial.asStateFlow()
    val confidence       = _confidence.asStateFlow()
    val isCalibrationStd = _isCalibrationStd.asStateFlow()
    val notes            = _notes.asStateFlow()
    val allowNoGps       = _allowNoGps.asStateFlow()
    val calibrationIqr      = _calibrationIqr.asStateFlow()
    val calibrationStarted  = _calibrationStarted.asStateFlow()
    val calibrationProgress = _calibrationProgress.asStateFlow()
    val visualSignature     = _visualSignature.asStateFlow()
    val pendingCount        = _pendingCount.asStateFlow()

    // ── Collector profile / qualification ────────────────────────────────
    val collectorProfile  = CollectorProfileManager.profile
    val lockState         = CollectorProfileManager.lockState
    val newWarningCount   = CollectorProfileManager.newWarningCount

    // Count of newly earned tokens not yet seen by user
    val newTokenCount     = CollectorProfileManager.newTokenCount

    /**
     * Passes the application context because CollectorProfileManager takes a Context for its mark
     * calls.
     */
    fun markWarningsShown() {
        CollectorProfileManager.markWarningsShown(getApplication())
    }

    fun markTokensShown() {
        CollectorProfileManager.markTokensShown(getApplication())
    }

    // ── Internal ───────────────────────────────────────────────────────────
    private val calSamples    = mutableListOf<Int>()   // 100-sample IQR calibration
    /**
     * Holds one value per reading: raw values from Bluetooth or the field magnitude from the
     * tablet. Its lock also guards firstSampleNs and lastSampleNs.
     */
    private val sessionSamples = mutableListOf<Int>()
    /**
     * Filled only by onSensorChanged. The three axis lists are written and read together under the
     * sessionSamplesX lock.
     */
    private val sessionSamplesX = mutableListOf<Int>()
    private val sessionSamplesY = mutableListOf<Int>()
    private val sessionSamplesZ = mutableListOf<Int>()
    /**
     * 0L means no sample has been stored yet. stopAndUpload uses the first and last receipt times
     * to derive the sample rate.
     */
    private var firstSampleNs = 0L
    private var lastSampleNs  = 0L

    private var btReader: BtEuPlotterReader? = null
    private val fusedLocation = LocationServices.getFusedLocationProviderClient(app)
    private val sensorMgr: SensorManager =
        app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val magSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    /**
     * Stops startGps from registering the location callback twice. It stays false if the
     * permission was missing, so a later call tries again.
     */
    @Volatile private var gpsRunning = false

    /**
     * Each fix replaces the whole GpsState. A result without a lastLocation is ignored, so the
     * previous fix stays in place.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(r: LocationResult) {
            val loc = r.lastLocation ?: return
            _gps.value = GpsState(
                lat         = loc.latitude,
                lon         = loc.longitude,
                alt         = loc.altitude,
                accuracy    = loc.accuracy,
                hasLocation = true
            )
        }
    }

    /**
     * Lists paired devices and reads the queue size at creation. GPS does not start here; it
     * starts only from onPermissionsGranted.
     */
    init {
        refreshBondedDevices()
        _pendingCount.value = PendingSessionStore.INSTANCE.count(app)
    }

    // ── Setters called from UI ─────────────────────────────────────────────

    fun setDepthCm(v: Int?)          { _depthCm.value = v }
    fun setSensorHeightCm(v: Int?)   { _sensorHeightCm.value = v }
    fun setObjectSizeCm(v: Int?)     { _objectSizeCm.value = v }
    fun setConfidence(v: String)     { _confidence.value = v }
    fun setIsCalibrationStd(v: Boolean) { _isCalibrationStd.value = v }
    fun setAllowNoGps(v: Boolean)       { _allowNoGps.value = v }
    /**
     * Keeps letters, digits, whitespace and the characters in ",.-/()", then cuts the result to 60
     * characters. For example, "Iron<#>pipe" becomes "Ironpipe".
     */
    fun setObjectMaterial(v: String)    { _objectMaterial.value = v.filter { it.isLetterOrDigit() || it.isWhitespace() || it in ",.-/()" }.take(60) }
    /**
     * Drops control characters below space except newline and tab, then cuts the result to 500
     * characters.
     */
    fun setNotes(v: String)             { _notes.value = v.filter { it >= ' ' || it == '\n' || it == '\t' }.take(500) }

    // "Start calibration" — user holds sensor still, we collect 100 samples → compute background+IQR
    fun startCalibration() {
        // Calibration needs a live source. Without one, calSamples would never fill and progress
        // would stay at 0.
        if (_connectionState.value != ConnectionState.CONNECTED) {
            _lastMessage.value = msg("✗ Συνδέσου πρώτα στη συσκευή", "✗ Connect to device first"); return
        }
        // Blocks calibration during a recording, because resetting the background would leave the
        // rest of the session's anomalies without a reference.
        if (_isRecording.value) {
            _lastMessage.value = msg("✗ Σταμάτα την εγγραφή πρώτα", "✗ Stop recording first"); return
        }
        // Clearing the samples, setting the background to NaN and raising the started flag inside
        // one lock means processSample sees either the old state or the fully reset one, never a
        // mix.
        synchronized(calSamples) {
            calSamples.clear()
            _background.value = Float.NaN
            _isCalibrated.value = false
            _calibrationIqr.value = Float.NaN
            _calibrationProgress.value = 0
            _calibrationStarted.value = true
        }
        _lastMessage.value = msg(
            "🎯 Βαθμονόμηση… κράτα τον αισθητήρα ΑΚΙΝΗΤΟ πάνω από καθαρή αναφορά",
            "🎯 Calibrating… hold sensor STILL above a clean reference area"
        )
    }

    // Cancel an in-progress calibration
    fun cancelCalibration() {
        // Clearing calSamples makes the next startCalibration begin again from 0 samples. Any
        // existing background value is left as it is.
        synchronized(calSamples) {
            _calibrationStarted.value = false
            _calibrationProgress.value = 0
            calSamples.clear()
        }
        _lastMessage.value = msg("Η βαθμονόμηση ακυρώθηκε", "Calibration cancelled")
    }

    // Called when the user grants runtime permissions
    fun onPermissionsGranted() {
        // Can be called repeatedly. startGps returns early once updates are running.
        refreshBondedDevices()
        startGps()
    }

    fun refreshPendingCount() {
        _pendingCount.value = PendingSessionStore.INSTANCE.count(getApplication())
    }

    // Manual sync trigger; also fired by the admin sync-request listener.
    fun syncNow() {
        // The network is checked only here. performSync runs in viewModelScope, so it ends if the
        // ViewModel is cleared.
        val ctx = getApplication<Application>()
        if (!isNetworkOnline(ctx)) {
            _lastMessage.value = msg(
                "Δεν υπάρχει σύνδεση. Δοκίμασε ξανά αργότερα.",
                "No connection. Try again later."
            )
            return
        }
        viewModelScope.launch {
            performSync(ctx)
        }
    }

    // Uploads every queued session; each one that went up is deleted, failed ones stay queued.
    private suspend fun performSync(ctx: Context) {
        // A session counts as sent only when both the upload and the local delete succeed. If the
        // delete throws after the upload worked, the session counts as failed and is uploaded
        // again on the next sync. Example: with three queued sessions where the second fails, the
        // message is "Sent 2, 1 failed".
        var sent = 0
        var failed = 0
        for (session in PendingSessionStore.INSTANCE.loadAll(ctx)) {
            try {
                FirestoreUploader.upload(session)
                PendingSessionStore.INSTANCE.delete(ctx, session.sessionId)
                sent++
            } catch (_: Exception) {
                failed++
            }
        }
        // Re-reads the count from the store instead of subtracting sent from the old value.
        refreshPendingCount()
        _lastMessage.value = if (failed == 0) {
            msg("✓ Συγχρονίστηκαν $sent συνεδρίες", "✓ Synced $sent sessions")
        } else {
            msg("⚠ Στάλθηκαν $sent, απέτυχαν $failed — μένουν στην ουρά", "⚠ Sent $sent, $failed failed — kept in queue")
        }
    }

    // ── Bluetooth (X6 / EU-Plotter) ────────────────────────────────────────

    fun refreshBondedDevices() {
        // bondedDevices can throw SecurityException without the Bluetooth permission. In that case
        // the list keeps its previous value and only the message changes.
        try {
            _bondedDevices.value = btAdapter?.bondedDevices?.toList() ?: emptyList()
        } catch (_: SecurityException) {
            _lastMessage.value = msg(
                "Απαιτείται άδεια Bluetooth",
                "Bluetooth permission required"
            )
        }
    }

    /**
     * Only records the choice. connect() is what opens the link.
     */
    fun selectDevice(dev: BluetoothDevice) { _selectedDevice.value = dev }

    fun setDeviceType(t: DeviceType) { _deviceType.value = t }
    fun setTargetType(t: TargetType) { _targetType.value = t }

    fun connect() {
        // The tablet path ignores the selected device and the reconnect budget entirely.
        if (_deviceType.value == DeviceType.TABLET_MAG) { connectTabletMag(); return }
        val dev = _selectedDevice.value ?: run {
            _lastMessage.value = msg(
                "Επίλεξε συσκευή BT πρώτα",
                "Select a BT device first"
            ); return
        }
        // User-initiated connect resets the reconnect budget and any "we paused a recording" flag.
        cancelPendingReconnect()
        reconnectAttempt = 0
        pausedRecording = false
        startBtReader(dev, isReconnect = false)
    }

    // Shared helper used by connect() (manual) and the backoff reconnect in handleBtError() (auto).
    // Builds a fresh BtEuPlotterReader; tears down any prior one first.
    private fun startBtReader(dev: BluetoothDevice, isReconnect: Boolean) {
        // Unregisters the tablet listener and stops any earlier reader, so only one source feeds
        // processSample at a time.
        disconnectAll()
        // Skip the calibration reset on automatic reconnects so a short link drop
        // doesn't throw away a fresh measurement. On a normal user-initiated connect we
        // still reset (clears stale background/IQR from any prior session).
        if (!isReconnect) resetCalibration()
        // Stays CONNECTING until the reader calls onConnected. processSample does not check this
        // state.
        _connectionState.value = ConnectionState.CONNECTING

        // The callbacks capture isReconnect, so each reader reports whether it was an automatic or
        // a manual start.
        val reader = BtEuPlotterReader(
            device    = dev,
            onConnected    = {
                _connectionState.value = ConnectionState.CONNECTED
                if (isReconnect && pausedRecording) {
                    // _isRecording stays true during a transient drop, so samples from the
                    // restored link go into the same session buffer, and the calibration was kept
                    // because isReconnect skipped resetCalibration.
                    _lastMessage.value = msg(
                        "✓ Επανασύνδεση πέτυχε — η εγγραφή συνεχίζεται",
                        "✓ Reconnected — recording resumed"
                    )
                } else {
                    _lastMessage.value = msg(
                        "Συνδέθηκε ✓ — πάτησε «Βαθμονόμηση» όταν είσαι έτοιμος",
                        "Connected ✓ — press «Calibrate» when ready"
                    )
                }
                // Reset the reconnect counter so the next disconnect has its full budget.
                reconnectAttempt = 0
                pausedRecording = false
            },
            onSample     = { processSample(it) },
            onError      = { handleBtError(it) },
            onDisconnected = {
                // handleBtError or a deliberate stop() already moved us into ERROR/IDLE.
                // We only flip to IDLE here if we weren't already going through error handling.
                if (_connectionState.value != ConnectionState.ERROR &&
                    reconnectJob == null) {
                    // This is skipped while a backoff job is stored in reconnectJob, so a
                    // transient drop keeps showing CONNECTING instead of jumping to IDLE.
                    _connectionState.value = ConnectionState.IDLE
                }
            }
        )
        // Stored before start() so disconnectAll can stop this reader even if it fails during
        // startup.
        btReader = reader
        reader.start()
    }

    // Branches between auto-reconnect-with-backoff (transient) and give-up (non-transient or budget exhausted).
    private fun handleBtError(type: BtErrorType) {
        // The delayed job reconnects to the device read here. Before starting, it only checks that
        // some device is still selected.
        val dev = _selectedDevice.value
        // The counter is reset only on connect, disconnect or a successful link. After the third
        // scheduled attempt, the next transient error takes the give-up branch.
        if (type.isTransient() && dev != null && reconnectAttempt < MAX_RECONNECT_ATTEMPTS) {
            // Remember that a recording was in flight when the link dropped.
            if (_isRecording.value) pausedRecording = true
            _connectionState.value = ConnectionState.CONNECTING
            val attemptIdx = reconnectAttempt
            // attemptIdx 0, 1, 2 maps to 1000, 2000, 4000 ms. For example, the first drop shows
            // "reconnecting 1/3 in 1s".
            val backoff = BACKOFF_MS[attemptIdx]
            reconnectAttempt++
            _lastMessage.value = msg(
                "${errorLabelEl(type)} — επανασύνδεση ${reconnectAttempt}/${MAX_RECONNECT_ATTEMPTS} σε ${backoff / 1000}s…",
                "${errorLabelEn(type)} — reconnecting ${reconnectAttempt}/${MAX_RECONNECT_ATTEMPTS} in ${backoff / 1000}s…"
            )
            // Keeps at most one delayed reconnect pending.
            cancelPendingReconnect()
            reconnectJob = viewModelScope.launch {
                delay(backoff)
                // Re-check we're still wanted (user may have hit Disconnect meanwhile).
                if (_deviceType.value == DeviceType.TABLET_MAG) return@launch
                if (_selectedDevice.value == null) return@launch
                // disconnect() sets IDLE, so a backoff that was already waiting exits here instead
                // of reopening the link.
                if (_connectionState.value == ConnectionState.IDLE) return@launch
                // If this attempt fails, onError calls handleBtError again with the raised
                // counter. If it succeeds, onConnected resets the counter.
                startBtReader(dev, isReconnect = true)
            }
        } else {
            // Non-transient OR budget exhausted → stop everything and surface the error.
            cancelPendingReconnect()
            // ERROR also stops onDisconnected from overwriting the state with IDLE.
            _connectionState.value = ConnectionState.ERROR
            _liveRaw.value = 0
            _liveAnomaly.value = 0f
            // The session buffer is not cleared, so stopAndUpload can still save what was
            // collected.
            if (_isRecording.value) {
                _isRecording.value = false
                pausedRecording = false
                _lastMessage.value = msg(
                    "✗ ${errorLabelEl(type)} — η εγγραφή σταμάτησε. Πάτησε «Αποθ/κε» για να σώσεις ${_sampleCount.value} δείγματα.",
                    "✗ ${errorLabelEn(type)} — recording stopped. Press «Save» to keep ${_sampleCount.value} samples."
                )
            } else {
                _lastMessage.value = msg("✗ ${errorLabelEl(type)}", "✗ ${errorLabelEn(type)}")
            }
            // Gives a later manual connect or error sequence the full three attempts again.
            reconnectAttempt = 0
        }
    }

    /**
     * Cancelling during delay() stops the job before it reaches startBtReader.
     */
    private fun cancelPendingReconnect() {
        reconnectJob?.cancel()
        reconnectJob = null
    }

    /**
     * The when covers every BtErrorType. Adding a constant needs a branch here and in
     * errorLabelEn.
     */
    private fun errorLabelEl(t: BtErrorType): String = when (t) {
        BtErrorType.CONNECT_FAILED    -> "Αδυναμία σύνδεσης BT (η συσκευή ίσως είναι κλειστή)"
        BtErrorType.WRITE_FAILED      -> "Διακοπή BT (write)"
        BtErrorType.READ_FAILED       -> "Διακοπή BT (read)"
        BtErrorType.OUT_OF_RANGE      -> "Έξω από εμβέλεια ή απώλεια σύνδεσης"
        BtErrorType.PERMISSION_DENIED -> "Λείπει άδεια Bluetooth"
        BtErrorType.UNKNOWN           -> "Άγνωστο BT σφάλμα"
    }
    private fun errorLabelEn(t: BtErrorType): String = when (t) {
        BtErrorType.CONNECT_FAILED    -> "BT connection failed (device may be off)"
        BtErrorType.WRITE_FAILED      -> "BT link dropped (write)"
        BtErrorType.READ_FAILED       -> "BT link dropped (read)"
        BtErrorType.OUT_OF_RANGE      -> "Out of range or connection lost"
        BtErrorType.PERMISSION_DENIED -> "Bluetooth permission missing"
        BtErrorType.UNKNOWN           -> "Unknown BT error"
    }

    /**
     * Setting IDLE also makes any backoff job still running exit. Recording stops, but the buffer
     * is kept for Save.
     */
    fun disconnect() {
        cancelPendingReconnect()
        reconnectAttempt = 0
        pausedRecording = false
        disconnectAll()
        _connectionState.value = ConnectionState.IDLE
        _isRecording.value = false
    }

    // Called when returning from the camera screen (tablet may have dropped BT during camera use)
    fun reconnectIfNeeded() {
        // connect() below resets the reconnect budget, the same as a user-initiated connect.
        // While a reconnect is pending for a paused recording, that reconnect goes on and keeps
        // the calibration.
        if (_connectionState.value == ConnectionState.CONNECTED || pausedRecording) return
        // Bluetooth reconnects here go through connect(), so the calibration is reset and the user
        // must calibrate again.
        val dev = _selectedDevice.value
        if (dev != null && _deviceType.value != DeviceType.TABLET_MAG) {
            _lastMessage.value = msg(
                "Αυτόματη επανασύνδεση μετά τη φωτογραφία…",
                "Auto-reconnecting after camera…"
            )
            // connect() first cancels any pending backoff and clears pausedRecording before
            // starting a new reader.
            connect()
        } else if (_deviceType.value == DeviceType.TABLET_MAG &&
                   _connectionState.value != ConnectionState.CONNECTED) {
            connectTabletMag()  // re-register sensor listener after camera
        }
    }

    // ── Tablet Magnetometer ────────────────────────────────────────────────

    private fun connectTabletMag() {
        // Each tablet connect clears the background, so calibration is always needed after it.
        disconnectAll()
        resetCalibration()
        // CONNECTED is set right after registration, without waiting for a first reading.
        sensorMgr.registerListener(this, magSensor, SensorManager.SENSOR_DELAY_GAME)
        _connectionState.value = ConnectionState.CONNECTED
        _lastMessage.value = msg(
            "Μαγνητόμετρο tablet ✓ — πάτησε «Βαθμονόμηση» όταν είσαι έτοιμος",
            "Tablet magnetometer ✓ — press «Calibrate» when ready"
        )
    }

    /**
     * Works when nothing is connected: the btReader null check skips the stop call.
     */
    private fun disconnectAll() {
        sensorMgr.unregisterListener(this)
        btReader?.stop()
        btReader = null
    }

    // Sensor callbacks
    override fun onSensorChanged(e: SensorEvent) {
        // Ignores events from any other sensor type that may reach this listener.
        if (e.sensor.type != Sensor.TYPE_MAGNETIC_FIELD) return
        val mx = e.values[0]; val my = e.values[1]; val mz = e.values[2]
        // Magnitude of the field vector in microtesla. Axes (30, 40, 0) give 50, which is passed
        // to processSample as the integer 50, while the axes themselves are stored multiplied by
        // 100.
        val mag = sqrt(mx * mx + my * my + mz * mz)
        // Axes are stored whenever recording is on. The magnitude series is added separately in
        // processSample, and only after calibration.
        if (_isRecording.value) {
            synchronized(sessionSamplesX) {
                if (sessionSamplesX.size < MAX_SAMPLES) {
                    // Axes are stored in hundredths of a microtesla, e.g. 45.67 µT becomes 4567.
                    sessionSamplesX.add((mx * 100).toInt())
                    sessionSamplesY.add((my * 100).toInt())
                    sessionSamplesZ.add((mz * 100).toInt())
                }
            }
        }
        // Calibration, live values and the magnitude buffer are all handled by processSample, the
        // same path Bluetooth readings take.
        processSample(mag.toInt())
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    // ── Calibration (IQR) ──────────────────────────────────────────────────

    // Called internally at connect — clears stale BG/IQR without
    // affecting the calibration progress bar or message.
    private fun resetCalibration() {
        // Leaves _calibrationStarted and _calibrationProgress unchanged, unlike startCalibration.
        synchronized(calSamples) { calSamples.clear() }
        _background.value = Float.NaN
        _isCalibrated.value = false
        _liveRaw.value = 0
        _liveAnomaly.value = 0f
    }

    // Called per incoming sample (both BT and tablet mag)
    private fun processSample(raw: Int) {
        // Updates the live raw value for every reading, even before calibration.
        _liveRaw.value = raw

        // Reads the background under the same lock that guards calibration, so the value used
        // below matches a completed or absent calibration.
        val bg: Float = synchronized(calSamples) {
            // Collection stops at CAL_SIZE. Any further readings only update the live values.
            if (_calibrationStarted.value && calSamples.size < CAL_SIZE) {
                calSamples.add(raw)
                _calibrationProgress.value = calSamples.size
            }

            // Runs once per calibration: setting the background and clearing the started flag
            // stops it from running again.
            if (_calibrationStarted.value && calSamples.size == CAL_SIZE && _background.value.isNaN()) {
                val s  = calSamples.sorted()
                // With 100 sorted values, index 50 is the upper of the two middle ones. Example:
                // if s[25]=480 and s[75]=510, then IQR=30, which is rated Good.
                val bg = s[CAL_SIZE / 2].toFloat()
                val q1 = s[CAL_SIZE / 4].toFloat()
                val q3 = s[CAL_SIZE * 3 / 4].toFloat()
                val iqr = q3 - q1

                _background.value          = bg
                _isCalibrated.value        = true
                _calibrationIqr.value      = iqr
                _calibrationStarted.value  = false

                // The thresholds are in the same raw units as the readings, so for the tablet they
                // are whole microtesla.
                val quality = when {
                    iqr < 20f  -> msg("✓ ΑΡΙΣΤΗ", "✓ EXCELLENT")
                    iqr < 50f  -> msg("✓ Καλή",     "✓ Good")
                    iqr < 150f -> msg("⚠ Μέτρια",   "⚠ Fair")
                    else       -> msg("✗ Κακή (επανέλαβε)", "✗ Poor (retry)")
                }
                _lastMessage.value = msg(
                    "✓ Έτοιμο — Background: ${bg.toInt()} (IQR=${iqr.toInt()}) $quality",
                    "✓ Ready — Background: ${bg.toInt()} (IQR=${iqr.toInt()}) $quality"
                )
            }
            _background.value
        }

        // Before calibration, liveAnomaly keeps the 0 set by resetCalibration.
        if (!bg.isNaN()) {
            _liveAnomaly.value = raw - bg
            if (_isRecording.value) {
                // Only readings after calibration enter the session. Timestamps are receipt times
                // from System.nanoTime, not sensor times.
                synchronized(sessionSamples) {
                    if (sessionSamples.size < MAX_SAMPLES) {
                        sessionSamples.add(raw)
                        _sampleCount.value = sessionSamples.size
                        val now = System.nanoTime()
                        // The 0L sentinel marks the first stored sample of a session.
                        if (firstSampleNs == 0L) firstSampleNs = now
                        lastSampleNs = now
                    }
                }
            }
        }
    }

    // ── Recording + Upload ─────────────────────────────────────────────────

    fun startRecording() {
        // Checks run in this order, so only the first unmet requirement is reported.
        if (_targetType.value == null) {
            _lastMessage.value = msg(
                "✗ Επίλεξε τύπο στόχου πρώτα",
                "✗ Select a target type first"
            ); return
        }
        if (!_isCalibrated.value) {
            _lastMessage.value = msg(
                "✗ Πάτησε «Βαθμονόμηση» πρώτα",
                "✗ Press «Calibrate» first"
            ); return
        }
        if (_connectionState.value != ConnectionState.CONNECTED) {
            _lastMessage.value = msg(
                "✗ Δεν υπάρχει σύνδεση",
                "✗ No connection"
            ); return
        }
        // hasLocation turns true after the first fix, and the location callback never sets it back
        // to false.
        if (!_gps.value.hasLocation && !_allowNoGps.value) {
            _lastMessage.value = msg(
                "⚠ Δεν υπάρχει GPS fix — ενεργοποίησε Location ή τσέκαρε «indoor test»",
                "⚠ No GPS fix — enable Location or check «indoor test»"
            ); return
        }
        // Clears the buffers and timestamps together under the sessionSamples lock, before
        // _isRecording lets new samples in.
        synchronized(sessionSamples) {
            sessionSamples.clear()
            sessionSamplesX.clear(); sessionSamplesY.clear(); sessionSamplesZ.clear()
            firstSampleNs = 0L; lastSampleNs = 0L
        }
        _sampleCount.value  = 0
        _uploadState.value  = UploadState.IDLE
        _isRecording.value  = true
        val gpsTag = if (_gps.value.hasLocation) "📍" else "⚠ no GPS"
        // The targetType null check above allows the !! here.
        val targetLabel = if (LangManager.INSTANCE.isGreek) _targetType.value!!.labelEl else _targetType.value!!.labelEn
        _lastMessage.value = msg(
            "● Εγγραφή… $targetLabel $gpsTag",
            "● Recording… $targetLabel $gpsTag"
        )
    }

    fun stopAndUpload() {
        // Recording stops first, so the snapshot below is not added to while it is taken.
        _isRecording.value = false
        val samples = synchronized(sessionSamples) { sessionSamples.toList() }
        if (samples.isEmpty()) {
            _lastMessage.value = msg(
                "✗ Κανένα δείγμα — ξεκίνα εγγραφή πρώτα",
                "✗ No samples — start recording first"
            ); return
        }
        // The buffer is kept and recording resumes, so new samples add to the ones already
        // collected.
        if (samples.size < MIN_SAMPLES) {
            _lastMessage.value = msg(
                "✗ Λίγα δείγματα (${samples.size}/$MIN_SAMPLES) — συνέχισε εγγραφή",
                "✗ Too few samples (${samples.size}/$MIN_SAMPLES) — continue recording"
            ); _isRecording.value = true; return
        }

        // Recording needed calibration, so this is a number unless a later reset cleared it.
        val bg         = _background.value
        val anomalies  = samples.map { it - bg }
        // Anomalies are truncated toward zero. For example, a peak of 87.6 becomes 87.
        val peak       = anomalies.maxOrNull()?.toInt() ?: 0
        val trough   = anomalies.minOrNull()?.toInt() ?: 0

        // ── QUALITY SCORING (informational only) ─────────────────────────────
        val iqr = _calibrationIqr.value
        // The four parts add up to at most 30+30+20+20=100. Example: IQR 30 gives 25, 350 samples
        // give 25, a GPS fix gives 20, and a peak-to-peak of 120 gives 10, for a total of 80.
        var qScore = 0
        qScore += when {
            iqr.isNaN() -> 0
            iqr < 20f  -> 30
            iqr < 50f  -> 25
            iqr < 150f -> 15
            else -> 5
        }
        qScore += when {
            samples.size >= 500 -> 30
            samples.size >= 300 -> 25
            samples.size >= 200 -> 20
            samples.size >= 100 -> 10
            else -> 0
        }
        qScore += if (_gps.value.hasLocation) 20 else 0
        qScore += when {
            (peak - trough) > 1000 -> 20
            (peak - trough) > 200  -> 15
            (peak - trough) > 50   -> 10
            else -> 5
        }

        // Example: 1000 samples over 20 s give 50 Hz. Equal timestamps fall back to 1 s. A
        // duration of 0.1 s or less gives a rate of 0, and the analyzer then receives 50 Hz.
        val durationSec  = if (lastSampleNs > firstSampleNs)
            (lastSampleNs - firstSampleNs) / 1_000_000_000f else 1f
        val sampleRateHz = if (durationSec > 0.1f) samples.size / durationSec else 0f
        // The analyzer gets every buffered sample, not the upload-capped list.
        val dna = MagDnaAnalyzer.INSTANCE.analyze(
            samples, bg, if (sampleRateHz > 0) sampleRateHz else 50f)

        // Cap raw-plot uploads to RAW_UPLOAD_CAP; X/Y/Z are written together under the X lock.
        val (xSamples, ySamples, zSamples) = if (_deviceType.value == DeviceType.TABLET_MAG) synchronized(sessionSamplesX) {
            Triple(
                sessionSamplesX.take(RAW_UPLOAD_CAP),
                sessionSamplesY.take(RAW_UPLOAD_CAP),
                sessionSamplesZ.take(RAW_UPLOAD_CAP)
            )
        } else Triple(null, null, null)

        // Device and target labels are always stored in Greek, whatever the UI language.
        // allowNoGps is true only when the override was on and no fix existed.
        val session = CalibrationSession(
            sessionId        = UUID.randomUUID().toString(),
            deviceType       = _deviceType.value.name,
            deviceTypeLabel  = _deviceType.value.labelEl,
            targetCode       = _targetType.value!!.code,
            targetLabel      = _targetType.value!!.labelEl,
            gpsLat           = _gps.value.lat,
            gpsLon           = _gps.value.lon,
            gpsAlt           = _gps.value.alt,
            gpsAccuracy      = _gps.value.accuracy,
            background       = bg,
            calibrationIqr   = if (iqr.isNaN()) 0f else iqr,
            sampleCount      = samples.size,
            peakAnomaly      = peak,
            minAnomaly       = trough,
            signalPP         = peak - trough,
            rawSamples       = samples.take(RAW_UPLOAD_CAP),
            rawSamplesX      = xSamples,
            rawSamplesY      = ySamples,
            rawSamplesZ      = zSamples,
            depthCm          = _depthCm.value,
            sensorHeightCm   = _sensorHeightCm.value,
            objectSizeCm     = _objectSizeCm.value,
            objectMaterial   = _objectMaterial.value,
            confidence       = _confidence.value,
            isCalibrationStandard = _isCalibrationStd.value,
            notes            = _notes.value,
            allowNoGps       = _allowNoGps.value && !_gps.value.hasLocation,
            qualityScore     = qScore,
            sampleRateHz     = sampleRateHz,
            dna              = dna,
            visualSignature  = _visualSignature.value
        )

        // The saved samples leave the buffer, so pressing Save again does not save them twice.
        synchronized(sessionSamples) { sessionSamples.clear() }

        // The session object is complete before launch, so later UI changes do not alter what is
        // saved.
        val ctx = getApplication<Application>()
        viewModelScope.launch {
            // Always save locally first — the file is the failsafe.
            _uploadState.value = UploadState.UPLOADING
            _lastMessage.value = msg(
                "Αποστολή ${samples.size} δειγμάτων… DNA=${dna.shape}",
                "Uploading ${samples.size} samples… DNA=${dna.shape}"
            )
            // Saving before any network step means a crash or failed upload leaves the session in
            // the queue. The count is read back from the store.
            PendingSessionStore.INSTANCE.save(ctx, session)
            _pendingCount.value = PendingSessionStore.INSTANCE.count(ctx)

            // Always enqueue a sync worker.
            SyncScheduler.INSTANCE.enqueueSyncOnce(ctx)

            // Offline sessions stay queued for the sync worker enqueued above, or for syncNow.
            if (!isNetworkOnline(ctx)) {
                _uploadState.value = UploadState.PENDING_OFFLINE
                _lastMessage.value = msg(
                    "📥 Αποθηκεύτηκε τοπικά — θα σταλεί αυτόματα μόλις υπάρξει σύνδεση",
                    "📥 Saved locally — will auto-upload when connection is restored"
                )
                return@launch
            }

            // Online — try immediate upload.
            try {
                FirestoreUploader.upload(session)
                // The upload has already worked at this point. A failure here leaves the local
                // copy, which a later sync uploads again.
                try {
                    // Confirmed in cloud — mark synced in local store.
                    PendingSessionStore.INSTANCE.delete(ctx, session.sessionId)
                    _pendingCount.value = PendingSessionStore.INSTANCE.count(ctx)
                    _uploadState.value = UploadState.SUCCESS
                    // Counts only sessions uploaded directly from this ViewModel. Sessions sent by
                    // syncNow or the worker do not raise it.
                    _totalSessions.value++
                    _lastMessage.value = "✓ DNA=${dna.shape}  Q=$qScore/100  bg=${bg.toInt()}  pp=${peak - trough}  (${samples.size} ${msg("δείγ.", "smp.")} @ ${sampleRateHz.toInt()}Hz)"
                } catch (_: Exception) {
                    // Cloud save succeeded but local bookkeeping failed.
                    _uploadState.value = UploadState.PENDING_OFFLINE
                    _lastMessage.value = msg(
                        "📥 Αποθηκεύτηκε τοπικά — θα σταλεί αυτόματα μόλις υπάρξει σύνδεση",
                        "📥 Saved locally — will auto-upload when connection is restored"
                    )
                }
            } catch (_: Exception) {
                // Firestore upload failed — the session stays queued locally.
                _uploadState.value = UploadState.PENDING_OFFLINE
                _lastMessage.value = msg(
                    "📥 Αποθηκεύτηκε τοπικά — θα σταλεί αυτόματα μόλις υπάρξει σύνδεση",
                    "📥 Saved locally — will auto-upload when connection is restored"
                )
            }
        }
    }

    // ── GPS ────────────────────────────────────────────────────────────────

    private fun startGps() {
        // Asks for high-accuracy updates every 3000 ms.
        if (gpsRunning) return
        try {
            val req = LocationRequest.Builder(
                Priority.PRIORITY_HIGH_ACCURACY, 3_000L
            ).build()
            fusedLocation.requestLocationUpdates(req, locationCallback, null)
            // Set only after the request call returns, so a SecurityException leaves it false for
            // a later retry.
            gpsRunning = true
        } catch (_: SecurityException) { /* permission denied, GPS stays off */ }
    }

    // ── Admin sync-request listener ─────────────────────────────────────────
    // Watches sync_requests/global. A recent request triggers a sync
    // when this device has sessions pending.

    private var syncRequestListener: ListenerRegistration? = null

    /**
     * Registers at most once. onCleared removes the registration.
     */
    fun startAdminSyncRequestListener() {
        if (syncRequestListener != null) return
        syncRequestListener = Firebase.firestore
            .collection("sync_requests").document("global")
            .addSnapshotListener { snap, _ ->
                val ts = snap?.getTimestamp("requestedAt") ?: return@addSnapshotListener
                // Age is measured on the device clock. Example: a request 3 minutes old is 180000
                // ms, below 300000, so a sync runs.
                val ageMs = System.currentTimeMillis() - ts.toDate().time
                // Trigger if a request exists within the last 5 minutes AND we have data waiting.
                val ctx = getApplication<Application>()
                // The queue check avoids an empty sync. syncNow also checks the network before
                // uploading.
                if (ageMs < 5 * 60 * 1000 && PendingSessionStore.INSTANCE.count(ctx) > 0) {
                    syncNow()
                }
            }
    }

    /**
     * Removes the Firestore listener, stops the reader and the sensor listener, and ends location
     * updates, all of which would otherwise keep calling into this ViewModel.
     */
    override fun onCleared() {
        super.onCleared()
        syncRequestListener?.remove()
        disconnectAll()
        fusedLocation.removeLocationUpdates(locationCallback)
    }

    /**
     * Requires both INTERNET and VALIDATED, so a network whose internet access the system has not
     * validated counts as offline.
     */
    private fun isNetworkOnline(ctx: Context): Boolean {
        val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
               caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private fun msg(el: String, en: String): String = LangManager.INSTANCE.t(el, en)
}
