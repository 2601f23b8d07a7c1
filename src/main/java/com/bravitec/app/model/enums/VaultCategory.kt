/*
 * Four serializable vault categories, each mapped by getLabel to a fixed Chinese display label
 * through an exhaustive when.
 */
package com.bravitec.app.model.enums

import kotlinx.serialization.Serializable

@Serializable
enum class VaultCategory {
    ACCOUNT,    // 账号密码
    PERSONAL,   // 个人信息
    ADDRESS,    // 地址信息
    HEALTH;     // 健康信息

    fun getLabel(): String {
        return when (this) {
            ACCOUNT -> "账号"
            PERSONAL -> "个人"
            ADDRESS -> "地址"
            HEALTH -> "健康"
        }
    }
}
