/*
 * Closes the attachment menu and opens the content picker for any image type; the launcher's
 * callback gets the chosen Uri, or null if nothing is picked.
 */
package com.bravitec.app.ui.chat

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class ChatScreenPickPhotoAction(
    private val photoPickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val showAttachMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAttachMenu.value = false
        photoPickerLauncher.launch("image/*")
    }
}
