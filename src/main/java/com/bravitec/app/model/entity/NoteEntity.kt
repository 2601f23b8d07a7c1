package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * 笔记实体类
 */
@Entity(tableName = "notes")
data class NoteEntity(
    /** 主键，UUID 格式的唯一标识符 */
    @PrimaryKey val id: String = UUID.randomUUID().toString(),

    /** 笔记标题 */
    val title: String = "",

    /** 笔记正文内容 */
    val content: String = "",

    /** 创建时间戳（毫秒） */
    val createdAt: Long = System.currentTimeMillis(),

    /** 最后修改时间戳（毫秒） */
    val updatedAt: Long = System.currentTimeMillis(),

    /** 是否已同步 */
    val isSynced: Boolean = false,

    /** 远程 ID，用于同步 */
    val remoteId: String? = null
)
