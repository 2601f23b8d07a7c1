/*
 * Serializable repeat modes; the exhaustive when in getLabel needs a Chinese display label for
 * each added constant.
 */
package com.bravitec.app.model.enums

import kotlinx.serialization.Serializable

/** 重复模式 */
@Serializable
enum class RepeatMode {
    ONCE,    // 单次
    DAILY,   // 每天
    WEEKLY;  // 每周

    /** 重复模式的中文显示文本 */
    fun getLabel(): String = when (this) {
        ONCE -> "单次"
        DAILY -> "每天"
        WEEKLY -> "每周"
    }
}
