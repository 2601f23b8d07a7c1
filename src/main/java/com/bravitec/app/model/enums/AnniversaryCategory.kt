/*
 * Serializable anniversary categories; getEmoji's exhaustive when returns one fixed emoji string
 * per category, so any added constant needs its own branch there.
 */
package com.bravitec.app.model.enums

import kotlinx.serialization.Serializable

/** 纪念日分类 */
@Serializable
enum class AnniversaryCategory {
    LOVE,      // ❤️ 恋爱
    BIRTHDAY,  // 🎂 生日
    HOLIDAY,   // 🎉 节日
    OTHER;     // 📌 其它

    /** 获取分类对应的emoji图标 */
    fun getEmoji(): String = when (this) {
        LOVE -> "\u2764\ufe0f"
        BIRTHDAY -> "🎂"
        HOLIDAY -> "🎉"
        OTHER -> "📌"
    }
}
