/*
 * Serializable two-value tier marking a model as running locally or in the cloud.
 */
package com.bravitec.app.model.enums

import kotlinx.serialization.Serializable

/** 模型层级 */
@Serializable
enum class ModelTier {
    LOCAL,    // 本地模型
    CLOUD     // 云端模型
}
