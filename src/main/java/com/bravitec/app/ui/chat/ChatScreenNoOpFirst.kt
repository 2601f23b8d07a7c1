/*
 * A callback that does nothing, for places that require an action.
 */
package com.bravitec.app.ui.chat

internal object ChatScreenNoOpFirst : () -> Unit {
    override fun invoke() {}
}
