/*
 * Stateless click callback that does nothing; one shared instance serves every caller.
 */
package com.bravitec.app.ui.chat

internal object MessageBubbleClickNoOp : () -> Unit {
    override fun invoke() {}
}
