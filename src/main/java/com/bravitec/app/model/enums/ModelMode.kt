package com.bravitec.app.model.enums

import kotlinx.serialization.Serializable

/** 模型模式 */
@Serializable
enum class ModelMode {
    /**
     * Encoded by name, so renamed constants fail to decode old data.
     */
    LOCAL,    // 本地引擎
    LAN,      // 局域网
    API       // 云端 API
}
