// The device part of the start command (stubs/start): runs the real BraviTecApplication and
// MainActivity under Robolectric with the app's settings pointed at the stand-in servers, taps the
// given texts in order as a finger would, prints the texts on screen and writes a screenshot.
// Not a test: surefire only runs it when named (-Dtest=AppRunner).
package com.bravitec.stubs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.service.security.KeychainService
import com.bravitec.app.ui.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp", shadows = [ShadowPdfDocument::class])
class AppRunner {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val pocketBase = PocketBaseStub().apply { start() }
        val ai = AiStub(pocketBase = pocketBase).apply { start() }
        val context = ApplicationProvider.getApplicationContext<Context>()
        context.getSharedPreferences("bravitec_prefs", Context.MODE_PRIVATE).edit()
            .putString("pocketbase_url", pocketBase.baseUrl).commit()
        KeychainService(context)["ios.aiBaseURL"] = ai.baseUrl
        HealthConnectStub().install(context)
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForIdle()
            for (text in System.getProperty("taps", "").split('|').filter { it.isNotBlank() }) {
                println("tap: $text")
                val node = compose.onNodeWithText(text, substring = true, useUnmergedTree = true)
                // A finger scrolls a list to a text below its fold before tapping it.
                if (hasAnyAncestor(hasScrollAction()).matches(node.fetchSemanticsNode())) node.performScrollTo()
                node.performClick()
                // The work the tap started off the main thread (network, database) lands before the next tap.
                repeat(40) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
                compose.waitForIdle()
            }
            println("on screen:")
            texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
            val png = File(System.getProperty("screenshot", "target/screen.png"))
            png.parentFile?.mkdirs()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("screenshot: ${png.absolutePath}")
        }
        pocketBase.stop()
        ai.stop()
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            (node.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf(it.text) } ?: emptyList()) +
            node.children.flatMap { texts(it) }
}
