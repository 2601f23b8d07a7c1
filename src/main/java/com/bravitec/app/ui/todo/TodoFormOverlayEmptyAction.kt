/*
 * A callback that does nothing, for slots that need an action.
 */
package com.bravitec.app.ui.todo

object TodoFormOverlayEmptyAction : () -> Unit {
    override fun invoke() { }
}
