/*
 * Closes the attachment menu and opens the document picker, limited to a fixed set of MIME types.
 */
package com.bravitec.app.ui.chat

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState

internal class ChatScreenPickDocumentAction(
    private val docPickerLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val showAttachMenu: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAttachMenu.value = false
        // The array allows PDF, XLSX, DOCX and any text type; the launcher's result callback gets
        // the picked Uri, or null if the user cancels.
        docPickerLauncher.launch(
            arrayOf(
                "application/pdf",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "text/*"
            )
        )
    }
}
