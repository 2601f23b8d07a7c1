/*
 * A second do-nothing callback, which behaves the same as ChatScreenNoOpFirst.
 */
package com.bravitec.app.ui.chat

internal object ChatScreenNoOpSecond : () -> Unit {
    override fun invoke() {}
}
