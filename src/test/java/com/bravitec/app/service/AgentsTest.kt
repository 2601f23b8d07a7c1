package com.bravitec.app.service

import android.app.Application
import com.bravitec.app.service.ai.agents.ExpenseAgent
import com.bravitec.app.service.ai.agents.ExpenseExtract
import com.bravitec.app.service.ai.agents.TodoAgent
import com.bravitec.app.service.ai.agents.TodoExtract
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AgentsTest {
    private val env = AiTestEnv()

    @After
    fun tearDown() = env.stop()

    @Test
    fun agentsExtractItemsThroughTheAiClient() = runBlocking {
        // The item marked 紧急 is expected at priority 4 and the plain one at 2, both with an empty
        // third field.
        assertEquals(
            listOf(TodoExtract("买牛奶", 2, ""), TodoExtract("紧急交报告", 4, "")),
            TodoAgent(env.client).extractTodos("记得买牛奶，提醒我紧急交报告"),
        )
        assertEquals(
            listOf(ExpenseExtract("午饭", 35.0), ExpenseExtract("咖啡", 25.0)),
            ExpenseAgent(env.client).extractExpenses("午饭花了35元，咖啡 25"),
        )
        // A failed call yields no items.
        env.keychain["ios.aiBaseURL"] = "http://127.0.0.1:1/ai"
        // The base URL changes after the client was built, so this relies on the client reading
        // the keychain on each call.
        assertEquals(emptyList<TodoExtract>(), TodoAgent(env.client).extractTodos("记得买牛奶"))
    }
}
