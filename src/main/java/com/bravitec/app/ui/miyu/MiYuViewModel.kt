/*
 * Exposes vault items, mood entries and anniversaries to the UI as StateFlows and hands add,
 * update and delete actions to the matching service in coroutines. Each list shows an empty list
 * until its service flow first emits. Writes return at once, and the UI sees a change only when
 * the service's getAll flow emits again. Only the vault update builds an entity here, encoding its
 * fields to JSON first.
 */
package com.bravitec.app.ui.miyu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravitec.app.model.domain.VaultField
import com.bravitec.app.model.entity.AnniversaryEntity
import com.bravitec.app.model.entity.MoodEntryEntity
import com.bravitec.app.model.entity.VaultItemEntity
import com.bravitec.app.service.anniversary.AnniversaryService
import com.bravitec.app.service.mood.MoodService
import com.bravitec.app.service.vault.VaultService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

@HiltViewModel
class MiYuViewModel @Inject constructor(
    private val vaultService: VaultService,
    private val moodService: MoodService,
    private val anniversaryService: AnniversaryService
) : ViewModel() {

    /**
     * With SharingStarted.Lazily, collection of the service flow starts with the first subscriber
     * and then keeps running until viewModelScope is cancelled.
     */
    val vaultItems: StateFlow<List<VaultItemEntity>> = vaultService.getAll()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val moodEntries: StateFlow<List<MoodEntryEntity>> = moodService.getAll()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    val anniversaries: StateFlow<List<AnniversaryEntity>> = anniversaryService.getAll()
        .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    /**
     * Each write runs in viewModelScope, so clearing the ViewModel cancels any unfinished work,
     * and exceptions from a service are not caught here.
     */
    fun deleteVault(id: String) { viewModelScope.launch { vaultService.delete(id) } }
    fun deleteMood(id: String) { viewModelScope.launch { moodService.delete(id) } }
    fun deleteAnniversary(id: String) { viewModelScope.launch { anniversaryService.delete(id) } }

    /**
     * The fields go to the service as a list, so the service does the encoding, unlike in
     * updateVault.
     */
    fun addVault(category: String, title: String, fields: List<VaultField>) {
        viewModelScope.launch { vaultService.add(category, title, fields) }
    }

    fun updateVault(id: String, category: String, title: String, fields: List<VaultField>) {
        viewModelScope.launch {
            // Fields are stored on the entity as a JSON array
            val json = Json
                .encodeToString(ListSerializer(VaultField.serializer()), fields)
            // The stored item is not read back, so the caller must pass every value again.
            vaultService.update(VaultItemEntity(
                id = id,
                category = category,
                title = title,
                fieldsJson = json
            ))
        }
    }

    fun addMood(mood: String, intensity: Int, content: String) {
        viewModelScope.launch { moodService.add(mood, intensity, content) }
    }

    fun addAnniversary(title: String, date: Long, emoji: String, category: String) {
        viewModelScope.launch { anniversaryService.add(title, date, emoji, category) }
    }
}
