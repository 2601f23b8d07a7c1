package com.bravitec.app.ui.home

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import androidx.navigation.createGraph
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.bravitec.app.BraviTecApplication
import com.bravitec.app.data.local.AppDatabase
import com.bravitec.app.service.calendar.CalendarService
import com.bravitec.app.service.health.HealthService
import com.bravitec.app.service.insight.InsightEngine
import com.bravitec.app.service.security.KeychainService
import com.bravitec.app.service.report.MiBaoService
import com.bravitec.app.service.skin.SkinManager
import com.bravitec.app.service.todo.TodoService
import com.bravitec.app.testing.componentActivityRule
import com.bravitec.app.testing.withComponentActivity
import com.bravitec.app.ui.MainActivity
import com.bravitec.app.ui.finance.Services
import com.bravitec.stubs.AiStub
import com.bravitec.stubs.PocketBaseStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "w360dp-h800dp")
class HomeScreenTest {
    val compose = componentActivityRule()
    @get:Rule val rules = withComponentActivity(compose)
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val db = Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).allowMainThreadQueries().build()
    private val s = Services(ctx, db)
    private lateinit var nav: NavHostController
    /**
     * Every route the home screen can open must be in the graph, because navigating to an unknown
     * route throws IllegalArgumentException.
     */
    private val routes = listOf("home", "chat", "finance", "health", "mibao", "miyu", "todo")

    private fun show(insight: Boolean = false): HomeViewModel {
        // Another device reported overdue todos a moment ago: the top-priority insight.
        if (insight) s.prefs.edit().putLong("other_device_active", System.currentTimeMillis())
            .putString("other_device_pending", "Pay rent").putInt("other_device_overdue", 2).commit()
        val health = HealthService(ctx)
        val calendar = CalendarService(ctx)
        val todo = TodoService(db.todoDao(), calendar, s.sync, s.api)
        val miBao = MiBaoService(health, s.ai, s.finance, calendar, db.todoDao(), db.messageDao(), db.miBaoReportDao())
        val vm = HomeViewModel(SkinManager(s.prefs), health, s.ai, InsightEngine(health, s.finance, todo, miBao, s.prefs))
        compose.setContent {
            nav = rememberNavController()
            // remember makes the graph assignment run only on first composition, so recompositions
            // keep the same graph and back stack.
            remember { nav.graph = nav.createGraph("home") { routes.forEach { composable(it) {} } } }
            HomeScreen(nav, vm)
        }
        // The view model's init runs on the main looper, which the compose clock does not drive.
        if (insight) compose.waitUntil(5000) { ShadowLooper.idleMainLooper(); vm.currentInsight.value != null }
        return vm
    }

    @Test
    fun featureOpensItsRoute() {
        show()
        compose.onNodeWithText("Finance").performClick()
        // runOnIdle reads the route only after the click's navigation has settled.
        compose.runOnIdle { assertEquals("finance", nav.currentDestination?.route) }
    }

    /** In the real app, chat's ← leads home, where each of these entries opens its screen. */
    @Test
    @Config(application = BraviTecApplication::class)
    fun entriesOpenTheirScreensFromTheApp() {
        val pocketBase = PocketBaseStub().apply { start() }
        val ai = AiStub(pocketBase = pocketBase).apply { start() }
        // commit stores the URL and the onboarding flag synchronously before the activity starts,
        // so the app opens past onboarding on chat.
        s.prefs.edit().putString("pocketbase_url", pocketBase.baseUrl).putBoolean("hasCompletedOnboarding", true).commit()
        KeychainService(ctx)["ios.aiBaseURL"] = ai.baseUrl
        // use closes the scenario, and with it the activity, when the block ends.
        ActivityScenario.launch(MainActivity::class.java).use { app ->
            compose.onNodeWithText("←").performClick()
            listOf("To-do", "Scheduled tasks", "Honey", "Voice note").forEach { title ->
                compose.onNodeWithText(title).performScrollTo().performClick()
                // Each entry must open a screen of its own, and "Hello!" must not be showing while
                // it is up.
                compose.onNodeWithText("Hello!").assertDoesNotExist()
                compose.onNodeWithText(title).assertIsDisplayed()
                // Back returns to home before the next entry is tried.
                app.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            }
        }
        pocketBase.stop(); ai.stop()
    }

    @Test
    fun acceptedInsightOpensItsRoute() {
        val vm = show(insight = true)
        val insight = vm.currentInsight.value!!
        compose.onNodeWithText(insight.title).performClick()
        compose.runOnIdle {
            assertNull(vm.currentInsight.value)
            assertEquals("todo", nav.currentDestination?.route)
        }
    }

    @Test
    fun swipedInsightIsDismissed() {
        val vm = show(insight = true)
        // The swipe starts at the card's left edge and moves 200 px right.
        compose.onNodeWithText(vm.currentInsight.value!!.title).performTouchInput { swipeRight(left, left + 200f) }
        compose.runOnIdle {
            assertNull(vm.currentInsight.value)
            // Dismissing is counted under the cross-device overdue key, and the count goes from 0
            // to 1.
            assertEquals(1, s.prefs.getInt("insight_dismiss_cross_device_overdue", 0))
        }
    }

    @Test
    fun skinPickerSelectsASkin() {
        val vm = show()
        // The picker is opened through the view model, without the on-screen control.
        vm.toggleSkinPicker(true)
        compose.onNodeWithContentDescription("潮流蜜蜂").performClick()
        // Tapping a skin shows its longer label before it is confirmed.
        compose.onNodeWithText("毛绒潮流蜜蜂").assertExists()
        compose.onNodeWithText("Confirm").performClick()
        compose.runOnIdle {
            // Confirming applies the skin with id "groovy" and closes the picker.
            assertEquals("groovy", vm.skinManager.currentSkin.id)
            assertFalse(vm.showSkinPicker.value)
        }
        // Home's bee shows the chosen skin.
        compose.onNodeWithContentDescription("潮流蜜蜂").assertExists()
    }
}
