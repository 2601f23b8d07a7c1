/*
 * Room row for table ob_reports: a report with title, type, creation time in epoch milliseconds,
 * optional binary payload, optional message and conversation links, and sync state; id defaults to
 * a random UUID string.
 */
package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "ob_reports")
data class OBReportEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val title: String = "",
    val reportType: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val blobData: ByteArray? = null,
    val linkedMessageID: String? = null,
    val linkedConversationID: String? = null,
    // 同步状态
    val isSynced: Boolean = false,
    val remoteId: String? = null
) {
    /**
     * Equality and hashCode use only id, so copies that differ in title or blobData are still
     * equal; blobData is never compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OBReportEntity) return false
        return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()
}
