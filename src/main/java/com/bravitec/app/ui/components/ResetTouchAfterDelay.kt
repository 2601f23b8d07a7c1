/*
 * Waits 150 ms, then clears the touched flag; cancellation during the wait leaves it true.
 */
package com.bravitec.app.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

private suspend fun resetTouchAfterDelay(isTouched: MutableState<Boolean>) {
    delay(150L)
    isTouched.value = false
}
