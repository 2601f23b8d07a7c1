/*
 * Chooses the enter and exit animation for content keyed by an optional HoneySection. A non-null
 * target counts as moving forward into a section, and a null target counts as going back. Both
 * directions pair a full-width horizontal slide with a fade, and only the slide directions are
 * mirrored.
 */
package com.bravitec.app.ui.honey

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith

internal object HoneyContentTransform : (AnimatedContentTransitionScope<HoneySection?>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<HoneySection?>): ContentTransform {
        // Only the target is checked, so switching from one section to another also animates
        // forward.
        val shouldUseForwardTransition = scope.targetState != null
        return if (shouldUseForwardTransition) {
            scope.forwardContentTransition()
        } else {
            scope.backwardContentTransition()
        }
    }

    /**
     * The offset is the full width: at 1080 px the new content starts at x=1080 and the old
     * content ends at -1080.
     */
    private fun AnimatedContentTransitionScope<HoneySection?>.forwardContentTransition(): ContentTransform =
        slideInHorizontally { it } + fadeIn() togetherWith
            slideOutHorizontally { -it } + fadeOut()

    private fun AnimatedContentTransitionScope<HoneySection?>.backwardContentTransition(): ContentTransform =
        slideInHorizontally { -it } + fadeIn() togetherWith
            slideOutHorizontally { it } + fadeOut()
}
