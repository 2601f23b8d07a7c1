/*
 * A callback that pops the top destination off the navigation back stack.
 */
package com.bravitec.app.ui.todo

import androidx.navigation.NavController

class TodoScreenBackAction(
    private val navController: NavController
) : () -> Unit {
    override fun invoke() { navController.popBackStack() }
}
