/*
 * Holds one chat message as a serializable value; omitted fields get defaults, including a random
 * UUID id and the current time in milliseconds (createdAt) and seconds (timestamp).
 */
package com.bravitec.app.model.domain

import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class ChatMessage(
    val id: String = UUID.randomUUID().toString(),
    val isUser: Boolean = false,
    val text: String = "",
    val source: String = "android",
    val isHidden: Boolean = false,
    val createdAt: Long = System.currentTimeMillis(),
    val sequence: Int = 0,
    val timestamp: Double = System.currentTimeMillis() / 1000.0,
    val fileName: String? = null,
    val fileMimeType: String? = null,
    val fileSize: Int = 0,
    val fileReportID: String? = null,
    val fileLocalReady: Boolean = false
) {
    /**
     * Only fileName decides this; the other file fields are not checked.
     */
    val isFileMessage: Boolean get() = fileName != null

    // Alias for clientMsgID (same as id)
    val clientMsgID: String get() = id
}
