package com.bravitec.app.model.enums

import kotlinx.serialization.Serializable

/** 翻译模式 */
@Serializable
enum class TranslateMode {
    /**
     * Stored by constant name; keep names stable when editing this list.
     */
    SAME_AS_MAIN,  // 使用与主对话同一模型
    LOCAL,         // 本地翻译模型
    API            // 云端翻译 API
}
