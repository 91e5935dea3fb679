/*
 * Starts the collector: it loads the saved language, then signs in and starts the profile listener
 * in a coroutine. It also asks for location and, on Android 12 and later, Bluetooth-connect
 * permission. Finally it shows CollectorScreen with a camera capture wired to the view model, and
 * the profile listener is stopped in onDestroy.
 */
package com.galnolio.collector

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

private val PERMISSIONS = buildList {
    add(Manifest.permission.ACCESS_FINE_LOCATION)
    add(Manifest.permission.ACCESS_COARSE_LOCATION)
    // BLUETOOTH_CONNECT is a runtime permission only from API 31, so older versions leave it out.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) add(Manifest.permission.BLUETOOTH_CONNECT)
}.toTypedArray()

class MainActivity : ComponentActivity() {

    private val vm: CollectorViewModel by viewModels()

    // Registered as a property so it happens before the activity starts, as the result API
    // requires. A single grant, such as coarse location alone, is enough to call
    // onPermissionsGranted.
    private val permissionRequest =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
            if (granted.values.any { it }) vm.onPermissionsGranted()
        }

    // The camera app hands back a small picture; the Bluetooth link may have dropped meanwhile.
    private val shapeCapture =
        registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { picture ->
            picture?.let { VisualSignatureExtractor.extract(it) }?.let { vm.setCapturedVisualSignature(it) }
            // Runs even when the capture was cancelled and picture is null.
            vm.reconnectIfNeeded()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LangManager.INSTANCE.init(this)
        lifecycleScope.launch {
            // The profile listener starts only after ensureSignedIn returns, whatever Result it
            // gave.
            CollectorAuth.ensureSignedIn(applicationContext)
            CollectorProfileManager.start(applicationContext)
        }
        vm.startAdminSyncRequestListener()
        permissionRequest.launch(PERMISSIONS)
        setContent { CollectorScreen(vm, onCapture = { shapeCapture.launch(null) }) }
    }

    override fun onDestroy() {
        CollectorProfileManager.stop()
        super.onDestroy()
    }
}
