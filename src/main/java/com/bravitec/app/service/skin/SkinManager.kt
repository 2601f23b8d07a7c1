/*
 * Keeps the chosen bee skin and a day count in SharedPreferences and publishes both through
 * StateFlows. seedFirstLaunchIfNeeded stores a first-launch date once, and refreshUsageDays turns
 * that date into a stored day count. refreshUnlockedSkins then filters the fixed catalog with
 * isUnlocked, so calling the three in that order gives current values. unlockedSkins stays empty
 * until refreshUnlockedSkins runs. selectSkin writes an id and then re-reads it, so
 * currentSkinFlow always holds an entry from ALL_SKINS.
 */
package com.bravitec.app.service.skin

import android.content.SharedPreferences
import com.bravitec.app.model.domain.BeeSkin
import com.bravitec.app.model.enums.EyeType
import com.bravitec.app.model.enums.TextureType
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Singleton
class SkinManager @Inject constructor(
    private val prefs: SharedPreferences,
) {
    companion object {
        private const val KEY_FIRST_LAUNCH = "ios.firstLaunchDate"
        private const val KEY_USAGE_DAYS = "ios.usageDays"
        private const val KEY_CURRENT_SKIN = "ios.currentSkinID"

        val ALL_SKINS: List<BeeSkin> = listOf(
            BeeSkin("basic", "基础蜜蜂", "🐝", "经典琥珀蜜蜂", "#FFB300", "#FF8F00", EyeType.SAPPHIRE, TextureType.AMBER, "免费", true, "openbeskin.glb", "basicskin.png"),
            BeeSkin("groovy", "潮流蜜蜂", "🎵", "毛绒潮流蜜蜂", "#E91E63", "#9C27B0", EyeType.STARRY, TextureType.FUR, "免费", true, "cutebe.glb", "cutebe.png"),
            BeeSkin("itBee", "IT蜜蜂", "💻", "科技碳纤维蜜蜂", "#00BCD4", "#009688", EyeType.DIGITAL, TextureType.CARBON, "免费", true, "IT_Bee.glb", "IT_Bee.png"),
            BeeSkin("robo", "机械蜜蜂", "🤖", "全息机械蜜蜂", "#607D8B", "#455A64", EyeType.HOLOGRAPHIC, TextureType.BIO, "免费", true, "RoboBee.glb", "RoboBee.png"),
            BeeSkin("buzz", "Buzz机器人", "⚡", "未来派Buzz战斗蜜蜂", "#FF5722", "#BF360C", EyeType.DIGITAL, TextureType.CARBON, "免费", true, "Buzz_Bot.glb", "Buzz_Bot.png"),
            BeeSkin("hzw", "花之舞蜜蜂", "🌸", "花丛中翩翩起舞的蜜蜂", "#E040FB", "#AA00FF", EyeType.STARRY, TextureType.GOLD, "免费", true, "hzwbee.glb", "hzwbee.png"),
        )
    }

    private val _unlockedSkins = MutableStateFlow<List<BeeSkin>>(emptyList())
    val unlockedSkins: StateFlow<List<BeeSkin>> = _unlockedSkins

    /**
     * Filled during construction; prefs and the companion's ALL_SKINS are already set by then, so
     * readCurrentSkin can run here.
     */
    private val _currentSkinFlow = MutableStateFlow<BeeSkin>(readCurrentSkin())
    val currentSkinFlow: StateFlow<BeeSkin> = _currentSkinFlow

    private fun readCurrentSkin(): BeeSkin {
        val skinId = prefs.getString(KEY_CURRENT_SKIN, "basic") ?: "basic"
        // An id not found in the catalog falls back to the first entry; for example, a stored
        // "gold" yields the "basic" skin.
        return ALL_SKINS.firstOrNull { it.id == skinId } ?: ALL_SKINS.first()
    }

    val currentSkin: BeeSkin get() = _currentSkinFlow.value

    /**
     * Holds the value from the last refreshUsageDays call, and 0 until it first runs.
     */
    val usageDays: Int get() = prefs.getInt(KEY_USAGE_DAYS, 0)

    val currentModelFileName: String get() = currentSkin.modelName

    fun seedFirstLaunchIfNeeded() {
        // Writes only when the key is absent, so later launches keep the original date.
        if (prefs.getString(KEY_FIRST_LAUNCH, null) == null) {
            val dateStr = LocalDate.now().format(DateTimeFormatter.ISO_DATE)
            prefs.edit().putString(KEY_FIRST_LAUNCH, dateStr).apply()
        }
    }

    fun refreshUsageDays() {
        // Returns without writing anything if the first-launch date was never seeded.
        val firstLaunchStr = prefs.getString(KEY_FIRST_LAUNCH, null) ?: return
        val firstLaunch = LocalDate.parse(firstLaunchStr, DateTimeFormatter.ISO_DATE)
        // A first launch ten days before today gives 10, and a first launch today gives 0.
        val days = ChronoUnit.DAYS.between(firstLaunch, LocalDate.now()).toInt()
        prefs.edit().putInt(KEY_USAGE_DAYS, days).apply()
    }

    fun refreshUnlockedSkins() {
        val days = usageDays
        _unlockedSkins.value = ALL_SKINS.filter { isUnlocked(it, days) }
    }

    fun selectSkin(id: String) {
        // apply updates the in-memory prefs at once, so the re-read on the next line already sees
        // the new id. An unknown id is stored, but the flow falls back to the first skin.
        prefs.edit().putString(KEY_CURRENT_SKIN, id).apply()
        _currentSkinFlow.value = readCurrentSkin()
    }

    // Every skin is currently unlocked regardless of usage days.
    fun isUnlocked(skin: BeeSkin, days: Int = usageDays): Boolean = true

    /**
     * Counts down from a fixed threshold per id and never goes below zero. With usageDays 10,
     * "itBee" gives 4 and "groovy" gives 0. Any id not listed gives 0.
     */
    fun daysUntilUnlock(skin: BeeSkin): Int {
        return when (skin.id) {
            "itBee" -> (14 - usageDays).coerceAtLeast(0)
            "robo" -> (30 - usageDays).coerceAtLeast(0)
            "buzz" -> (60 - usageDays).coerceAtLeast(0)
            "hzw" -> (90 - usageDays).coerceAtLeast(0)
            "groovy" -> (7 - usageDays).coerceAtLeast(0)
            else -> 0
        }
    }
}
