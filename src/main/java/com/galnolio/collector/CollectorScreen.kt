/*
 * Draws the collector's single screen in Compose: one scrolling column of sections over a dark
 * Material scheme, with warning and token dialogs on top. Every section reads CollectorViewModel
 * StateFlows through collectAsState, so a new value recomposes the parts that read it, and every
 * control calls straight back into a view-model method. The screen keeps no state of its own
 * beyond the scroll position. All visible text goes through t, and small private composables keep
 * the radio rows, switches and number fields uniform.
 */
package com.galnolio.collector

import android.bluetooth.BluetoothDevice
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Colours shared by the screen and its dark scheme; they are public top-level values, so other
 * files can use them too.
 */
val X6Bg      = Color(0xFF0E1A1C)
val X6Teal    = Color(0xFF26A69A)
val X6Green   = Color(0xFF66BB6A)
val X6Red     = Color(0xFFEF5350)
val X6TextSec = Color(0xFFB0BEC5)
val X6TextTer = Color(0xFF78909C)

// Greek or English, as LangManager says; a State read, so the screen recomposes on toggle.
fun t(el: String, en: String): String = LangManager.INSTANCE.t(el, en)

@Composable
fun CollectorScreen(vm: CollectorViewModel, onCapture: () -> Unit) {
    MaterialTheme(colorScheme = darkColorScheme(primary = X6Teal, background = X6Bg, surface = X6Bg)) {
        Surface(Modifier.fillMaxSize(), color = X6Bg) {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                HeaderSection(vm)
                Spacer(Modifier.height(16.dp))
                DeviceSection(vm)
                Spacer(Modifier.height(16.dp))
                CalibrationSection(vm)
                Spacer(Modifier.height(16.dp))
                TargetSection(vm)
                Spacer(Modifier.height(16.dp))
                SurveySection(vm, onCapture)
                Spacer(Modifier.height(16.dp))
                RecordSection(vm)
            }
        }
        ProfileDialogs(vm)
    }
}

@Composable
private fun HeaderSection(vm: CollectorViewModel) {
    val ctx = LocalContext.current
    val pending by vm.pendingCount.collectAsState()
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(R.string.app_name), fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // t takes the Greek text first, so the button reads EN while the screen is Greek and ΕΛ
        // while it is English: it names the language a press switches to. The context goes to
        // toggle, and MainActivityTest shows the choice surviving a restart.
        TextButton(onClick = { LangManager.INSTANCE.toggle(ctx) }) { Text(t("EN", "ΕΛ"), color = X6Teal) }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(t("Σε αναμονή: $pending", "Pending: $pending"), color = X6TextSec, modifier = Modifier.weight(1f))
        Button(onClick = vm::syncNow) {
            Text(t("↑ Sync τώρα", "↑ Sync now"), fontSize = 11.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun DeviceSection(vm: CollectorViewModel) {
    val type by vm.deviceType.collectAsState()
    val bonded by vm.bondedDevices.collectAsState()
    val selected by vm.selectedDevice.collectAsState()
    val conn by vm.connectionState.collectAsState()
    Text(t("Τύπος συσκευής", "Device type"), color = X6TextTer)
    DeviceType.values().forEach { d -> Choice(t(d.labelEl, d.labelEn), d == type) { vm.setDeviceType(d) } }
    // The tablet magnetometer needs no paired device, so the device list and its refresh button
    // are left out for TABLET_MAG. MainActivityTest checks that the bonded address vanishes once
    // that type is picked.
    if (type != DeviceType.TABLET_MAG) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(t("BT Συσκευή", "BT Device"), color = X6TextTer, modifier = Modifier.weight(1f))
            IconButton(onClick = vm::refreshBondedDevices) {
                Icon(Icons.Filled.Refresh, t("Ανανέωση", "Refresh"), tint = X6Teal)
            }
        }
        if (bonded.isEmpty()) Text(t("Καμία συζευγμένη συσκευή", "No paired devices"), color = X6TextTer)
        bonded.forEach { dev -> Choice(deviceName(dev), dev == selected) { vm.selectDevice(dev) } }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        // CONNECTING also gets the disconnect button, so an attempt still under way can be
        // cancelled. That includes a reconnect backoff, which reports CONNECTING.
        if (conn == ConnectionState.CONNECTED || conn == ConnectionState.CONNECTING) {
            OutlinedButton(onClick = vm::disconnect) { Text(t("ΑΠΟΣΥΝΔΕΣΗ", "DISCONNECT"), color = X6TextSec) }
        } else {
            Button(onClick = vm::connect) { Text(t("ΣΥΝΔΕΣΗ", "CONNECT"), color = X6Bg, fontWeight = FontWeight.Bold) }
        }
        Spacer(Modifier.width(12.dp))
        // The when below has no else and is used as a value, so it must name every
        // ConnectionState; a new state needs its own label here.
        Text(
            when (conn) {
                ConnectionState.IDLE       -> t("Αποσυνδεδεμένο", "Disconnected")
                ConnectionState.CONNECTING -> t("Σύνδεση…", "Connecting…")
                ConnectionState.CONNECTED  -> t("Συνδεδεμένο", "Connected")
                ConnectionState.ERROR      -> t("Σφάλμα σύνδεσης", "Connection error")
            },
            color = if (conn == ConnectionState.CONNECTED) X6Green else if (conn == ConnectionState.ERROR) X6Red else X6TextSec
        )
    }
}

// The name needs the Bluetooth permission; the address doesn't.
private fun deviceName(dev: BluetoothDevice): String =
    (try { dev.name } catch (_: SecurityException) { null }) ?: dev.address

@Composable
private fun CalibrationSection(vm: CollectorViewModel) {
    val calibrating by vm.calibrationStarted.collectAsState()
    val progress by vm.calibrationProgress.collectAsState()
    val raw by vm.liveRaw.collectAsState()
    val anomaly by vm.liveAnomaly.collectAsState()
    val background by vm.background.collectAsState()
    val iqr by vm.calibrationIqr.collectAsState()
    if (calibrating) {
        // calibrationProgress counts up to 100, as the cancel label shows. Dividing by 100f gives
        // the 0 to 1 fraction the indicator expects, so 37 draws as 0.37.
        LinearProgressIndicator(progress = { progress / 100f }, modifier = Modifier.fillMaxWidth())
        TextButton(onClick = vm::cancelCalibration) { Text(t("✗ Ακύρωση ($progress/100)", "✗ Cancel ($progress/100)"), color = X6Red) }
    } else {
        OutlinedButton(onClick = vm::startCalibration) { Text(t("Βαθμονόμηση", "Calibrate"), color = X6Teal) }
    }
    // NaN prints as a dash; other values are cut toward zero, so 12.9 shows 12 and -3.7 shows -3.
    fun shown(v: Float) = if (v.isNaN()) "—" else v.toInt().toString()
    Text("Raw $raw   Δ ${anomaly.toInt()}   BG ${shown(background)}   IQR ${shown(iqr)}", color = X6TextSec)
}

@Composable
private fun TargetSection(vm: CollectorViewModel) {
    val target by vm.targetType.collectAsState()
    Text(t("Τύπος στόχου", "Target type"), color = X6TextTer)
    // Each TargetGroup gets a bold heading, followed by the target types in that group in
    // declaration order. All types share one selection, so picking any one deselects the rest.
    TargetGroup.values().forEach { group ->
        Text(t(group.titleEl, group.titleEn), color = X6TextSec, fontWeight = FontWeight.Bold)
        TargetType.values().filter { it.group == group }.forEach { tt ->
            Choice(t(tt.labelEl, tt.labelEn), tt == target) { vm.setTargetType(tt) }
        }
    }
}

/**
 * Edits the survey fields held in the view model. Each change calls its setter straight away, so
 * the view model always holds what the screen shows.
 */
@Composable
private fun SurveySection(vm: CollectorViewModel, onCapture: () -> Unit) {
    val depth by vm.depthCm.collectAsState()
    val height by vm.sensorHeightCm.collectAsState()
    val size by vm.objectSizeCm.collectAsState()
    val material by vm.objectMaterial.collectAsState()
    val notes by vm.notes.collectAsState()
    val confidence by vm.confidence.collectAsState()
    val isStandard by vm.isCalibrationStd.collectAsState()
    val allowNoGps by vm.allowNoGps.collectAsState()
    val signature by vm.visualSignature.collectAsState()
    Row {
        // The last argument is only a placeholder; an empty field stays null and the hint is not
        // passed to the setter.
        NumberField(depth, vm::setDepthCm, t("Βάθος (cm)", "Depth (cm)"), "30")
        NumberField(height, vm::setSensorHeightCm, t("Ύψος αισθ. (cm)", "Sensor ht (cm)"), "15")
        NumberField(size, vm::setObjectSizeCm, t("Απόσταση (cm)", "Spacing (cm)"), "5")
    }
    OutlinedTextField(
        material, vm::setObjectMaterial, Modifier.fillMaxWidth(), singleLine = true,
        label = { Text(t("Υλικό στόχου", "Target material")) },
        placeholder = { Text(t("π.χ. ορείχαλκος, σίδερο", "e.g. brass, iron, gold")) }
    )
    OutlinedTextField(
        notes, vm::setNotes, Modifier.fillMaxWidth(),
        label = { Text(t("Σημειώσεις (έδαφος, υγρασία, καιρός)", "Notes (soil, moisture, weather)")) },
        placeholder = { Text(t("π.χ. στεγνό χώμα, ηλιόλουστο", "e.g. dry soil, sunny")) }
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(t("Βεβαιότητα", "Confidence"), color = X6TextTer)
        // The stored value is always the English key low, medium or high, whatever the language;
        // only the chip label is translated. A chip is selected when confidence equals its key, so
        // any other value selects none.
        listOf("low" to t("χαμηλή", "low"), "medium" to t("μέτρια", "medium"), "high" to t("υψηλή", "high"))
            .forEach { (value, label) ->
                FilterChip(confidence == value, { vm.setConfidence(value) }, { Text(label) }, Modifier.padding(start = 6.dp))
            }
    }
    Toggle(t("Πρότυπο βαθμονόμησης", "Calibration standard"), isStandard, vm::setIsCalibrationStd)
    Toggle(t("Δοκιμή εσωτερικού χώρου (χωρίς GPS)", "Indoor test (no GPS)"), allowNoGps, vm::setAllowNoGps)
    // Copied into a local so the null check below smart-casts it; a property read through a
    // delegate cannot be smart-cast.
    val vs = signature
    if (vs == null) {
        OutlinedButton(onClick = onCapture) { Text("📷 Capture Shape", color = X6Teal) }
    } else {
        Text("🖼 ${vs.semanticDescription}", color = X6TextSec)
        Row {
            OutlinedButton(onClick = onCapture) { Text(t("📷 Νέα λήψη", "📷 New capture"), color = X6TextSec) }
            TextButton(onClick = vm::clearVisualSignature) { Text(t("✗ Διαγραφή", "✗ Clear"), color = X6Red) }
        }
    }
}

/**
 * Shows the GPS fix, then either the record and save buttons when recording is allowed or the
 * reason it is not. Below that come the sample count, the upload state and the last message.
 */
@Composable
private fun RecordSection(vm: CollectorViewModel) {
    val lock by vm.lockState.collectAsState()
    val recording by vm.isRecording.collectAsState()
    val count by vm.sampleCount.collectAsState()
    val upload by vm.uploadState.collectAsState()
    val gps by vm.gps.collectAsState()
    val message by vm.lastMessage.collectAsState()
    // Latitude and longitude get five decimals and accuracy whole metres, so 37.9753412,
    // 23.7349221 ±8.4 shows as 37.97534, 23.73492 ±8 m. format uses the default locale, so the
    // decimal mark follows the device.
    Text(
        if (gps.hasLocation) "📍 %.5f, %.5f ±%.0f m".format(gps.lat, gps.lon, gps.accuracy) else t("GPS: χωρίς σήμα", "GPS: no fix"),
        color = if (gps.hasLocation) X6Green else X6TextTer
    )
    // CollectorLockState: only ACTIVE may record.
    if (lock == CollectorLockState.ACTIVE) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Button(onClick = vm::startRecording, enabled = !recording, colors = ButtonDefaults.buttonColors(containerColor = X6Red)) {
                Text(t("● Εγγραφή", "● Record"))
            }
            Spacer(Modifier.width(8.dp))
            // Save is enabled while recording, or once recording is off with a nonzero count and
            // an IDLE upload. For example, off with 40 samples and IDLE enables it, while off with
            // 0 samples does not.
            Button(
                onClick = vm::stopAndUpload, enabled = recording || (count > 0 && upload == UploadState.IDLE),
                colors = ButtonDefaults.buttonColors(containerColor = X6Green)
            ) { Text(t("■ Αποθήκευση", "■ Save"), color = X6Bg) }
        }
    } else {
        // Any lock state other than the two named ones, such as BLOCKED_BY_DEVICE, falls to the
        // device-binding text.
        Text(
            when (lock) {
                CollectorLockState.BLOCKED_BY_WARNINGS -> t("⛔ Αποκλεισμός λόγω προειδοποιήσεων", "⛔ Blocked: too many warnings")
                CollectorLockState.BLOCKED_BY_LOCKOUT  -> t("⛔ Κλείδωμα από τον διαχειριστή", "⛔ Locked out by the administrator")
                else                                   -> t("⛔ Ο λογαριασμός ανήκει σε άλλη συσκευή", "⛔ Account is bound to another device")
            },
            color = X6Red, fontWeight = FontWeight.Bold
        )
    }
    Text("$count ${t("δείγματα", "samples")} · ${upload.name}", color = X6TextSec)
    // lastMessage carries view-model status texts, such as Bluetooth errors and reconnect counts;
    // an empty string shows nothing.
    if (message.isNotEmpty()) Text(message)
}

/**
 * Shows at most one dialog: the warning dialog while any new warnings exist, and the token dialog
 * only once the warnings are marked shown. Pressing the button or dismissing both mark the count
 * as seen. That brings the count to zero and closes the dialog, as CollectorProfileTest shows.
 */
@Composable
private fun ProfileDialogs(vm: CollectorViewModel) {
    val warnings by vm.newWarningCount.collectAsState()
    val tokens by vm.newTokenCount.collectAsState()
    val profile by vm.collectorProfile.collectAsState()
    if (warnings > 0) {
        AlertDialog(
            onDismissRequest = vm::markWarningsShown,
            confirmButton = { TextButton(onClick = vm::markWarningsShown) { Text(t("Κατάλαβα", "Understood"), color = X6Red) } },
            title = { Text(t("⚠ Προειδοποίηση", "⚠ Warning"), color = X6Red, fontWeight = FontWeight.Bold) },
            text = { Text(t("Νέες προειδοποιήσεις: $warnings (σύνολο ${profile.totalWarnings})", "New warnings: $warnings (total ${profile.totalWarnings})")) }
        )
    } else if (tokens > 0) {
        AlertDialog(
            onDismissRequest = vm::markTokensShown,
            confirmButton = { TextButton(onClick = vm::markTokensShown) { Text(t("Τέλεια!", "Awesome!"), color = X6Green) } },
            title = { Text(t("🎉 Επιβράβευση Token!", "🎉 Token Reward!"), color = X6Green, fontWeight = FontWeight.Bold) },
            text = { Text(t("+$tokens tokens (σύνολο ${profile.tokensEarned})", "+$tokens tokens (total ${profile.tokensEarned})")) }
        )
    }
}

/**
 * A radio row where the whole row takes the click. The RadioButton gets a null onClick, so it only
 * draws the state while the row's selectable handles input.
 */
@Composable
private fun Choice(label: String, selected: Boolean, onSelect: () -> Unit) {
    Row(Modifier.fillMaxWidth().selectable(selected, onClick = onSelect), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selected, onClick = null)
        Text(label, Modifier.padding(start = 8.dp))
    }
}

@Composable
private fun Toggle(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked, onChange)
    }
}

/**
 * Shows an Int? as text and parses every edit back with toIntOrNull. 42 gives 42, -5 gives -5 and
 * 007 gives 7, while empty text, 12x or a number beyond Int range give null. If the view model
 * keeps that null, the field then shows empty. RowScope is the receiver so weight can split the
 * row among the three fields.
 */
@Composable
private fun RowScope.NumberField(value: Int?, onChange: (Int?) -> Unit, label: String, hint: String) {
    OutlinedTextField(
        value?.toString() ?: "", { onChange(it.toIntOrNull()) }, Modifier.weight(1f).padding(end = 4.dp),
        singleLine = true, label = { Text(label) }, placeholder = { Text(hint) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}
