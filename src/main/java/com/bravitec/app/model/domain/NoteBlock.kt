/*
 * Holds one serializable note block, with every field defaulted so a block can be built or decoded
 * from any subset of them.
 */
package com.bravitec.app.model.domain

import com.bravitec.app.model.enums.NoteBlockKind
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * A block built without an id gets a fresh random UUID string, while copy() keeps the existing id.
 */
@Serializable
data class NoteBlock(
    val id: String = UUID.randomUUID().toString(),
    val kind: NoteBlockKind = NoteBlockKind.TEXT,
    val text: String = "",
    val language: String = "kotlin",
    val tableData: List<List<String>> = emptyList(),
    val checked: Boolean = false,
)
