/*
 * Supplies the building blocks of the settings screen: app bar parts, a header, the AI connection
 * form, a notification switch, language and theme pickers, and the danger zone with the wipe
 * dialog's labels. Most sections hold no state; they show values passed in and forward each change
 * straight to a SettingsViewModel method. The AI form is the exception: it copies the stored
 * values into local state and writes them back only on Save. The wipe flow is split: DangerSection
 * only asks, through onShowWipe, for the dialog to open. The caller holds showWipe, isWiping and
 * the typed confirmation text.
 */
package com.bravitec.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.bravitec.app.R
import com.bravitec.app.ui.theme.OBColors

@Composable
internal fun AppBarTitle() {
    Text(stringResource(R.string.settings_title), fontWeight = FontWeight.Bold)
}

@Composable
internal fun BackNavigationIcon(navController: NavController) {
    IconButton(onClick = { navController.popBackStack() }) {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
    }
}

@Composable
internal fun SettingsHeader() {
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Text("🐝", fontSize = 32.sp)
        Spacer(Modifier.width(12.dp))
        Text("BraviTec", fontWeight = FontWeight.Bold, fontSize = 18.sp)
    }
}

/** API key, base URL and model name as the keychain holds them; Save writes all three. */
@Composable
internal fun AiSettingsSection(vm: SettingsViewModel) {
    // remember has no keys, so the view model is read only when the section enters composition.
    // Later changes to the stored values, for example after a resync, do not refill these fields
    // until the section is composed again.
    var apiKey by remember { mutableStateOf(vm.getApiKey()) }
    var baseUrl by remember { mutableStateOf(vm.getBaseURL()) }
    var model by remember { mutableStateOf(vm.getModelName()) }
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(stringResource(R.string.settings_ai_config), fontWeight = FontWeight.SemiBold)
        OutlinedTextField(apiKey, { apiKey = it }, Modifier.fillMaxWidth(), label = { Text("API Key") }, singleLine = true)
        OutlinedTextField(baseUrl, { baseUrl = it }, Modifier.fillMaxWidth(), label = { Text("Base URL") }, singleLine = true)
        OutlinedTextField(model, { model = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.settings_model_name)) }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Save passes the three fields as typed and writes them together. Editing a field
            // alone changes nothing stored.
            Button(onClick = { vm.saveSettings(apiKey, baseUrl, model) }, colors = ButtonDefaults.buttonColors(containerColor = OBColors.Gold)) {
                Text(stringResource(R.string.save))
            }
            // Resync calls forceResync directly and ignores the fields, so unsaved edits are not
            // saved first.
            OutlinedButton(onClick = vm::forceResync) { Text("Resync") }
        }
    }
}

@Composable
internal fun NotificationsSection(enabled: Boolean, vm: SettingsViewModel) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.settings_notification), fontWeight = FontWeight.SemiBold)
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.settings_enable_notifications), Modifier.weight(1f), fontSize = 14.sp)
            // The switch never flips by itself. It only reports the new value to
            // setNotificationsEnabled and moves once the caller passes the updated enabled value
            // back in.
            Switch(checked = enabled, onCheckedChange = vm::setNotificationsEnabled)
        }
    }
}

/** A title and one chip per value; the chip of [current] is selected. */
@Composable
private fun ChoiceSection(title: String, current: String, options: List<Pair<String, String>>, onSelect: (String) -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(title, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each pair is (stored value, label), and selection is plain string equality. If
            // current matches none of the values, for example "fr", no chip is shown selected.
            options.forEach { (value, label) ->
                FilterChip(selected = current == value, onClick = { onSelect(value) }, label = { Text(label) })
            }
        }
    }
}

@Composable
internal fun LanguageSection(current: String, vm: SettingsViewModel) {
    // setLanguage receives exactly "system", "en" or "zh", and current must hold one of these
    // strings for its chip to be selected.
    ChoiceSection(
        stringResource(R.string.settings_language), current,
        listOf("system" to stringResource(R.string.settings_lang_system), "en" to "English", "zh" to "中文"),
        vm::setLanguage
    )
}

@Composable
internal fun ThemeSection(current: String, vm: SettingsViewModel) {
    // As with language, setTheme receives "system", "light" or "dark", and current must hold one
    // of them to select a chip.
    ChoiceSection(
        stringResource(R.string.settings_theme), current,
        listOf(
            "system" to stringResource(R.string.settings_theme_system),
            "light" to stringResource(R.string.settings_theme_light),
            "dark" to stringResource(R.string.settings_theme_dark)
        ),
        vm::setTheme
    )
}

@Composable
internal fun DangerSection(showWipe: Boolean, onShowWipe: (Boolean) -> Unit, isWiping: Boolean) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(stringResource(R.string.settings_danger_zone), fontWeight = FontWeight.SemiBold, color = OBColors.Red)
        Spacer(Modifier.height(8.dp))
        // The button is disabled while a wipe is running or while the confirmation dialog is
        // already open, so repeated taps cannot stack requests.
        Button(
            onClick = { onShowWipe(true) },
            enabled = !isWiping && !showWipe,
            colors = ButtonDefaults.buttonColors(containerColor = OBColors.Red)
        ) {
            Text(stringResource(if (isWiping) R.string.settings_wiping else R.string.settings_wipe_all))
        }
    }
}

@Composable
internal fun DeleteButtonLabel(wipeInput: String) {
    // The label turns red only when the input is exactly "DELETE", matched case-sensitively and
    // untrimmed. "delete" or "DELETE " keeps the default color. Whether the confirm button is
    // enabled is decided by the caller.
    Text(stringResource(R.string.settings_confirm_wipe_btn), color = if (wipeInput == "DELETE") OBColors.Red else Color.Unspecified)
}

@Composable
internal fun CancelButtonLabel() {
    Text(stringResource(R.string.cancel))
}

@Composable
internal fun WipeDialogTitle() {
    Text(stringResource(R.string.settings_confirm_wipe))
}
