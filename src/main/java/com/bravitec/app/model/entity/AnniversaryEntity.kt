/*
 * Room row for table anniversary_dates: a dated, categorised entry with optional note, photo bytes
 * and reminder settings, plus sync state; each new instance gets a random UUID id.
 */
package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "anniversary_dates")
data class AnniversaryEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    
    val title: String = "",
    
    val date: Long = System.currentTimeMillis(),
    
    val emoji: String = "",
    
    val category: String = "OTHER",
    
    val note: String? = null,
    
    val photoData: ByteArray? = null,
    
    val reminderEnabled: Boolean = false,
    
    val reminderDaysBefore: Int = 1,
    
    val isSynced: Boolean = false,
    
    val remoteId: String? = null
) {
    // Identity is determined by id alone.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnniversaryEntity) return false
        // Copies with the same id but a different title or photoData compare equal; the generated
        // equals would compare the photoData array by reference.
        return id == other.id
    }

    override fun hashCode(): Int = id.hashCode()
}
