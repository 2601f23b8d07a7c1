package com.bravitec.app.model.domain

import kotlinx.serialization.Serializable

/** 密码箱条目中的一个字段（如 账号 / 密码） */
@Serializable
data class VaultField(
    val label: String = "",
    val value: String = "",
)
