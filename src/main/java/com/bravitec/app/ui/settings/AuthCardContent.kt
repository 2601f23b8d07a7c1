/*
 * Renders the cloud-sync account card and sends every account action to the view model. The email,
 * password and register-mode values are held by the caller, and edits return to it through the
 * change callbacks. The loading flag and error text also come from the caller. A logged-in user
 * gets logout and refresh buttons, and everyone else gets the credential form.
 */
package com.bravitec.app.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bravitec.app.R
import com.bravitec.app.ui.theme.OBColors

/** Auth card: login/register form when logged out, account info when logged in. */
@Composable
internal fun AuthCardContent(
    vm: SettingsViewModel,
    isLoggedIn: Boolean,
    isAuthLoading: Boolean,
    authError: String?,
    isRegisterMode: Boolean,
    onRegisterModeChange: (Boolean) -> Unit,
    authEmail: String,
    onAuthEmailChange: (String) -> Unit,
    authPassword: String,
    onAuthPasswordChange: (String) -> Unit,
) {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp)) {
        Text("云同步账号", fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        if (isLoggedIn) {
            // The email shown here is read from the view model, not from the authEmail parameter,
            // so it can differ from what the form last held.
            Text(
                "已登录: ${vm.userEmail}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp
            )
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Logout and refresh are passed as method references bound to this vm, so each
                // click calls it directly with no arguments.
                Button(onClick = vm::logout, colors = ButtonDefaults.buttonColors(containerColor = OBColors.Gold)) {
                    Text(stringResource(R.string.logout))
                }
                OutlinedButton(onClick = vm::refreshAuth) {
                    Text(stringResource(R.string.refresh_state))
                }
            }
        } else {
            OutlinedTextField(value = authEmail, onValueChange = onAuthEmailChange, label = { Text(stringResource(R.string.email_label)) }, singleLine = true, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(6.dp))
            // PasswordVisualTransformation only masks what is drawn. The unmasked authPassword
            // still goes to login or register.
            OutlinedTextField(value = authPassword, onValueChange = onAuthPasswordChange, label = { Text(stringResource(R.string.password_label)) }, singleLine = true, visualTransformation = PasswordVisualTransformation(), modifier = Modifier.fillMaxWidth())
            // A null error hides this block. An empty, non-null string still adds the spacer and
            // an empty Text.
            if (authError != null) {
                Spacer(Modifier.height(4.dp))
                Text(authError, color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
            }
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Enabled only with non-blank email, a password of at least 8 characters, and no
                // request in progress. For example, a 7-character password or isAuthLoading = true
                // disables it, which blocks a second submit while one is pending.
                Button(
                    onClick = {
                        if (isRegisterMode) {
                            // The success callback of register returns the card to login mode and
                            // clears both fields. The user must then type the credentials again to
                            // log in.
                            vm.register(authEmail, authPassword) {
                                onRegisterModeChange(false)
                                onAuthEmailChange("")
                                onAuthPasswordChange("")
                            }
                        } else {
                            // Login passes no callback, so the fields are left as they are.
                            vm.login(authEmail, authPassword)
                        }
                    },
                    enabled = authEmail.isNotBlank() && authPassword.length >= 8 && !isAuthLoading,
                    colors = ButtonDefaults.buttonColors(containerColor = OBColors.Gold)
                ) {
                    Text(stringResource(if (isRegisterMode) R.string.register_account else R.string.login))
                }
                // Toggling the mode does not clear the fields or authError, so typed values carry
                // over between login and register.
                TextButton(onClick = { onRegisterModeChange(!isRegisterMode) }) {
                    Text(stringResource(if (isRegisterMode) R.string.already_have_account else R.string.no_account_register))
                }
            }
        }
    }
}
