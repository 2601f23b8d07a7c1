/*
 * Checks for and runs a strong-biometric prompt on a FragmentActivity, and reports the result
 * through plain callbacks. Callers can check canAuthenticate first; authenticate builds the prompt
 * and delivers every callback on the activity's main executor.
 */
package com.bravitec.app.service.security

import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BiometricService @Inject constructor() {

    fun canAuthenticate(activity: FragmentActivity): Boolean {
        val bm = BiometricManager.from(activity)
        // This is true only when strong biometrics are usable, so a device with no such hardware
        // or nothing enrolled gives false.
        return bm.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG
        ) == BiometricManager.BIOMETRIC_SUCCESS
    }

    fun authenticate(
        activity: FragmentActivity,
        title: String = "身份验证",
        subtitle: String = "请验证身份以继续",
        onSuccess: () -> Unit,
        onError: (String) -> Unit,
    ) {
        val executor = ContextCompat.getMainExecutor(activity)
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                onSuccess()
            }
            // This is also reached when the Cancel button is pressed.
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                onError(errString.toString())
            }
            // This runs for each rejected attempt while the prompt stays open, so onError can fire
            // several times before a later success.
            override fun onAuthenticationFailed() {
                onError("认证失败")
            }
        }

        val prompt = BiometricPrompt(activity, executor, callback)
        val info = BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setSubtitle(subtitle)
            .setNegativeButtonText("取消")
            .build()
        prompt.authenticate(info)
    }
}
