/*
 * Serializable tag for where a message came from: the Android client or the cloud API.
 */
package com.bravitec.app.model.enums

import kotlinx.serialization.Serializable

/** 消息来源 */
@Serializable
enum class MessageSource {
    ANDROID,     // Android端发送
    CLOUD_API    // 云端API发送
}
