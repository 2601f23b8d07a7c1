package com.bravitec.app.model.enums

import kotlinx.serialization.Serializable

/** Todo 优先级（5 档） */
@Serializable
enum class TodoPriority(val value: Int) {
    SHELVED(0),      // 搁置
    DEFERRED(1),     // 延期
    NORMAL(2),       // 一般
    IMPORTANT(3),     // 重要
    URGENT(4);       // 紧急

    /**
     * Unknown values fall back to NORMAL, e.g. fromValue(9) returns NORMAL, not an error.
     */
    companion object {
        /** 根据数值查找优先级，未找到返回NORMAL */
        fun fromValue(value: Int): TodoPriority =
            entries.firstOrNull { it.value == value } ?: NORMAL
    }
}
