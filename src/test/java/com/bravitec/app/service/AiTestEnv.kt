/*
 * Sets up, per test instance, the PocketBase and AI stub servers and the real PocketBaseApi and
 * OpenAICompatibleClient aimed at them. Fields initialize top to bottom, so each server is running
 * and its URL is stored before the objects that read it are built.
 */
package com.bravitec.app.service

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.data.remote.PocketBaseApi
import com.bravitec.app.service.ai.OpenAICompatibleClient
import com.bravitec.app.service.security.KeychainService
import com.bravitec.stubs.AiStub
import com.bravitec.stubs.PocketBaseStub
import okhttp3.OkHttpClient

/** Both stand-ins on loopback, with the app's settings pointing at them (AI base URL in the keychain). */
class AiTestEnv {
    val ctx: Context = ApplicationProvider.getApplicationContext()
    val prefs = ctx.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE)!!
    val pb = PocketBaseStub().apply { start() }
    val ai = AiStub(pocketBase = pb).apply { start() }
    val keychain = KeychainService(ctx).apply { this["ios.aiBaseURL"] = ai.baseUrl }
    val api = PocketBaseApi(OkHttpClient(), prefs.apply { edit().putString("pocketbase_url", pb.baseUrl).commit() })
    val client = OpenAICompatibleClient(OkHttpClient(), keychain, api)

    fun stop() { pb.stop(); ai.stop() }
}
