/*
 * Defines fixed string route keys for navigation destinations; each constant's value is the route
 * string itself, so changing one changes that route.
 */
package com.bravitec.app.ui.navigation

object Routes {
    const val ONBOARDING = "onboarding"
    const val HOME = "home"
    const val CHAT = "chat"
    const val MIBAO = "mibao"
    const val FINANCE = "finance"
    const val HEALTH = "health"
    const val TODO = "todo"
    const val HONEY = "honey"
    const val MEETING = "meeting"
    const val VOICE_NOTE = "voiceNote"
    const val TASKS = "tasks"
    const val SETTINGS = "settings"
    const val MIYU = "miyu"
}
