package com.bravitec.app.ui.honey

/** Honey 页面的分区 */
enum class HoneySection { MEETING, NOTES }
