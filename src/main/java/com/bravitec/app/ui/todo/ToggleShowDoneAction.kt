/*
 * Handler flipping a caller-owned Compose boolean, so two calls restore the original value.
 */
package com.bravitec.app.ui.todo

import androidx.compose.runtime.MutableState

/** 切换已完成事项的显示。 */
internal class ToggleShowDoneAction(private val showDone: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showDone.value = !showDone.value
    }
}
