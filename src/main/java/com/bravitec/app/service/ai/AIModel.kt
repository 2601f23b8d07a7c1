package com.bravitec.app.service.ai

/**
 * IntentRouter looks for "image", "ocr", "voice" or "chat" inside capabilities.
 */
data class AIModel(
    val id: String,
    val name: String,
    val provider: String,
    val modelId: String,
    val capabilities: String // capability tags, matched by substring
)
