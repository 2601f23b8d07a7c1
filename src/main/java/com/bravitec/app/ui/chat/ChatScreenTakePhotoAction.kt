/*
 * Closes the attachment menu and starts photo capture: with camera permission already granted it
 * calls launchCamera with the camera launcher and the shared Uri state, and otherwise it requests
 * the CAMERA permission.
 */
package com.bravitec.app.ui.chat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat

internal class ChatScreenTakePhotoAction(
    private val context: Context,
    private val cameraPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val showAttachMenu: MutableState<Boolean>,
    private val cameraLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    private val cameraUri: MutableState<Uri?>
) : () -> Unit {
    override fun invoke() {
        showAttachMenu.value = false
        val hasCamera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        // Without permission, only the request runs here, and nothing in this action opens the
        // camera after a grant.
        if (hasCamera) launchCamera(context, cameraLauncher, cameraUri)
        else cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
    }
}
