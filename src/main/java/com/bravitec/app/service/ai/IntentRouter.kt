/*
 * Classifies a chat message as image generation, OCR or plain chat by substring keyword matching,
 * and checks whether any synced model declares a matching capability. detectIntent tries its rules
 * in priority order: direct image phrases, image verb plus noun, then OCR verb plus noun, falling
 * back to chat. hasCapability reads the current model list held by ModelConfigSync at call time.
 */
package com.bravitec.app.service.ai

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class IntentRouter @Inject constructor(
    private val modelSync: ModelConfigSync
) {

    companion object {
        private val IMAGE_VERBS = listOf(
            "画", "生成", "设计", "创作", "做一张", "做一个", "来一张", "帮我画", "给我画"
        )
        private val IMAGE_NOUNS = listOf(
            "图", "画", "照片", "海报", "头像", "壁纸", "插画", "图片", "logo"
        )
        private val IMAGE_DIRECT = listOf(
            "画一", "生成一", "做一张图", "来一张图", "帮我生成"
        )

        private val OCR_VERBS = listOf(
            "看看", "识别", "读", "扫", "分析这张", "看一下这"
        )
        private val OCR_NOUNS = listOf(
            "图", "照片", "图片", "文字", "发票", "截图", "文档"
        )
    }

    fun detectIntent(message: String): IntentType {
        // Lowercasing lets "LOGO" match the "logo" noun.
        val text = message.lowercase().trim()

        // Direct image generation patterns
        if (IMAGE_DIRECT.any { text.contains(it) }) return IntentType.IMAGE

        // Image gen: verb + noun combo
        val hasImageVerb = IMAGE_VERBS.any { text.contains(it) }
        val hasImageNoun = IMAGE_NOUNS.any { text.contains(it) }
        // Image rules run before OCR, and 图 is in both noun lists, so a message with an image verb
        // and an OCR verb is classified IMAGE.
        if (hasImageVerb && hasImageNoun) return IntentType.IMAGE

        // OCR: verb + noun combo (reading images)
        val hasOCRVerb = OCR_VERBS.any { text.contains(it) }
        val hasOCRNoun = OCR_NOUNS.any { text.contains(it) }
        if (hasOCRVerb && hasOCRNoun) return IntentType.OCR

        // Default: chat
        return IntentType.CHAT
    }

    fun hasCapability(type: IntentType): Boolean {
        val cap = when (type) {
            IntentType.IMAGE -> "image"
            IntentType.OCR -> "ocr"
            IntentType.VOICE_GEN -> "voice"
            IntentType.CHAT -> "chat"
        }
        // An empty model list yields false.
        return modelSync.availableModels.value.any { it.capabilities.contains(cap) }
    }
}
