package com.bravitec.app.model.enums

import kotlinx.serialization.Serializable

/** 眼睛类型 */
@Serializable
enum class EyeType {
    /**
     * Serialized by constant name, so renaming a value breaks stored data.
     */
    SAPPHIRE,      // 蓝宝石
    STARRY,        // 星空
    DIGITAL,       // 数字
    HOLOGRAPHIC    // 全息
}
