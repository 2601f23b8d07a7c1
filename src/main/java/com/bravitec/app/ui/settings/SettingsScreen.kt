/*
 * Builds the settings screen as a scrolling column of cards, each filled by a section composable
 * and fed by flows from SettingsViewModel that are collected as Compose state. Local UI state
 * (wipe dialog visibility, the typed confirmation, the auth form fields) lives in remember and is
 * passed down with setter lambdas. The wipe path goes through DangerSection, which sets showWipe
 * through its callback. The dialog at the end then gates vm.wipeAllData() on the typed text.
 * formatTokens shortens token counts for display.
 */
package com.bravitec.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import com.bravitec.app.R
import com.bravitec.app.ui.theme.OBColors
import androidx.compose.runtime.collectAsState

@Composable
fun SettingsScreen(
    navController: NavController,
    vm: SettingsViewModel = hiltViewModel()
) {
    // showWipe is set to true only through the callback given to DangerSection. wipeInput is
    // cleared on every way out of the dialog, so reopening it always starts with an empty field.
    var showWipe by remember { mutableStateOf(false) }
    var wipeInput by remember { mutableStateOf("") }

    // Each collectAsState reads the flow's current value and recomposes this screen whenever the
    // flow emits a new one.
    val notificationsEnabled by vm.notificationsEnabled.collectAsState()
    val isWiping by vm.isWiping.collectAsState()
    val currentLanguage by vm.language.collectAsState()
    val currentTheme by vm.theme.collectAsState()
    val authError by vm.authError.collectAsState()
    val isAuthLoading by vm.isAuthLoading.collectAsState()
    val isLoggedIn by vm.isLoggedInFlow.collectAsState()
    // Auth form fields are hoisted here and passed down with setters, so AuthCardContent holds no
    // state of its own.
    var authEmail by remember { mutableStateOf("") }
    var authPassword by remember { mutableStateOf("") }
    var isRegisterMode by remember { mutableStateOf(false) }
    // These three are kept as State objects rather than delegated with by, so their values are
    // read wherever SettingsCardContent reads them, not here.
    val quota = vm.quotaManager.quota.collectAsState()
    val todayTokens = vm.usageTracker.todayTokens.collectAsState()
    val monthTokens = vm.usageTracker.monthTokens.collectAsState()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { com.bravitec.app.ui.settings.AppBarTitle() },
                navigationIcon = { com.bravitec.app.ui.settings.BackNavigationIcon(navController) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.background)
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                com.bravitec.app.ui.settings.SettingsHeader()
            }

            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                // remainingTokens is passed as a function reference, so it is not evaluated here
                // and SettingsCardContent decides when to call it.
                SettingsCardContent(quota, monthTokens, todayTokens, vm.quotaManager::remainingTokens)
            }

            // Account
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                // The arguments are in positional order: login state, loading flag and error from
                // the view model, then each hoisted field followed by its setter.
                com.bravitec.app.ui.settings.AuthCardContent(vm, isLoggedIn, isAuthLoading, authError, isRegisterMode, { isRegisterMode = it }, authEmail, { authEmail = it }, authPassword, { authPassword = it })
            }

            // AI settings and resync
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                com.bravitec.app.ui.settings.AiSettingsSection(vm)
            }

            // Notifications
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                com.bravitec.app.ui.settings.NotificationsSection(notificationsEnabled, vm)
            }

            // Language
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                com.bravitec.app.ui.settings.LanguageSection(currentLanguage, vm)
            }

            // Theme
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                com.bravitec.app.ui.settings.ThemeSection(currentTheme, vm)
            }

            // Danger Zone
            Card(colors = CardDefaults.cardColors(containerColor = OBColors.Red.copy(alpha = 0.05f))) {
                // Passing showWipe with its setter lets the section open the dialog, and isWiping
                // lets it reflect a wipe already in progress.
                com.bravitec.app.ui.settings.DangerSection(showWipe, { showWipe = it }, isWiping)
            }

            Text(
                stringResource(R.string.settings_version),
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    // The dialog is declared outside the Scaffold, so it shows over the whole screen whenever
    // showWipe is true.
    if (showWipe) {
        // Confirm stays disabled until wipeInput exactly equals DELETE, and the match is
        // case-sensitive, so "delete" or "DELETE " keeps it off. Confirming calls vm.wipeAllData()
        // before closing. Dismissing or cancelling only closes the dialog and clears the input,
        // with no call to the view model.
        AlertDialog(
            onDismissRequest = { showWipe = false; wipeInput = "" },
            confirmButton = {
                TextButton(
                    onClick = { vm.wipeAllData(); showWipe = false; wipeInput = "" },
                    enabled = wipeInput == "DELETE"
                ) { 
                    // The label receives the current input, so it can change as the user types.
                    com.bravitec.app.ui.settings.DeleteButtonLabel(wipeInput)
                }
            },
            dismissButton = {
                TextButton(onClick = { showWipe = false; wipeInput = "" }) { com.bravitec.app.ui.settings.CancelButtonLabel() }
            },
            title = { com.bravitec.app.ui.settings.WipeDialogTitle() },
            text = {
                Column {
                    Text(stringResource(R.string.settings_wipe_warning), fontSize = 13.sp)
                    Spacer(modifier = Modifier.height(8.dp))
                    // Each keystroke updates wipeInput, which recomposes the dialog and
                    // re-evaluates whether the confirm button is enabled.
                    OutlinedTextField(
                        value = wipeInput,
                        onValueChange = { wipeInput = it },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true
                    )
                }
            }
        )
    }
}

/**
 * The branches are checked from largest to smallest. For example, 1_500_000 gives "1.5M", 1_234
 * gives "1.2k", and 999 gives "999". Negative values fall through to toString. format uses the
 * default locale, so the decimal separator can be a comma.
 */
internal fun formatTokens(n: Int): String = when {
    n >= 1_000_000 -> "%.1fM".format(n / 1_000_000.0)
    // Rounding to one decimal can reach the next unit without switching suffix. For example,
    // 999_999 becomes 999.999 and prints as "1000.0k".
    n >= 1_000     -> "%.1fk".format(n / 1_000.0)
    else           -> n.toString()
}
