/*
 * Holds one bee skin's display text, two hex colours, eye and texture choices, model name and
 * unlock state as an immutable serializable record.
 */
package com.bravitec.app.model.domain

import com.bravitec.app.model.enums.EyeType
import com.bravitec.app.model.enums.TextureType
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding input that lacks a key falls back to that default, and
 * a no-argument BeeSkin() is valid.
 */
@Serializable
data class BeeSkin(
    val id: String = "",
    val name: String = "",
    val icon: String = "",
    val description: String = "",
    val primaryColorHex: String = "#FFB300",
    val secondaryColorHex: String = "#FF8F00",
    val eyeType: EyeType = EyeType.SAPPHIRE,
    val textureType: TextureType = TextureType.AMBER,
    val unlockRequirement: String = "",
    val isUnlocked: Boolean = false,
    val modelName: String = "basicskin",
    val previewImage: String = ""
)
