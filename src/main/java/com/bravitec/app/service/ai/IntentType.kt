/*
 * Intent categories used by IntentRouter; detectIntent never returns VOICE_GEN.
 */
package com.bravitec.app.service.ai

enum class IntentType {
    CHAT,
    IMAGE,
    OCR,
    VOICE_GEN
}
