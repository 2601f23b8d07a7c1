/*
 * A Hilt-injected view model that exposes HealthService publicly and, on refresh, calls its
 * fetchAll in viewModelScope, so clearing the model cancels the call.
 */
package com.bravitec.app.ui.health

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravitec.app.service.health.HealthService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class HealthViewModel @Inject constructor(
    val health: HealthService
) : ViewModel() {

    fun refresh() {
        viewModelScope.launch { health.fetchAll() }
    }
}
