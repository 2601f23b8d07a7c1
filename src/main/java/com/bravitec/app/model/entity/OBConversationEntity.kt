package com.bravitec.app.model.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * 对话实体类
 *
 * 存储对话的会话信息，包括所使用的代理类型
 */
@Entity(tableName = "ob_conversations")
data class OBConversationEntity(
    /** 主键，UUID 格式的唯一标识符 */
    @PrimaryKey val id: String = UUID.randomUUID().toString(),

    /** 对话标题 */
    val title: String = "",

    /** 使用的代理类型，默认为 "jike" */
    val agentType: String = "jike",

    /** 最后更新时间戳（毫秒） */
    val updatedAt: Long = System.currentTimeMillis(),

    /** 是否已同步 */
    val isSynced: Boolean = false,

    /** 远程 ID */
    val remoteId: String? = null
)
