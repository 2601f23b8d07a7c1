/*
 * Separate singleton empty callback, distinct from MessageBubbleClickNoOp yet equally inert.
 */
package com.bravitec.app.ui.chat

internal object MessageBubbleInnerClickNoOp : () -> Unit {
    override fun invoke() {}
}
