package com.bravitec.app.model.enums

import kotlinx.serialization.Serializable

/** 贴图类型 */
@Serializable
enum class TextureType {
    /**
     * Serialized by name, so renaming a texture breaks previously stored values.
     */
    AMBER,      // 琥珀
    FUR,        // 皮毛
    CARBON,     // 碳黑
    BIO,        // 生物组织
    GOLD,       // 烫金
    NEBULA      // 星云
}
