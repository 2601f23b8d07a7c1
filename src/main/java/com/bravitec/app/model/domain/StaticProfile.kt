/*
 * Serializable record of fixed profile details; every field has a default, so any field may be
 * absent when decoding.
 */
package com.bravitec.app.model.domain

import kotlinx.serialization.Serializable

@Serializable
data class StaticProfile(
    val name: String = "",
    val nickname: String = "",
    val biologicalSex: String? = null,
    val dietaryRestrictions: List<String> = emptyList(),
    val primaryRole: String = ""
)
