/*
 * Checks that RequestState.DisplayResult shows the slot that matches each state. The state is
 * changed through Compose snapshot state, and the test waits for recomposition before checking
 * each result.
 */
package com.belnebex.data.models

import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.assertCountEquals
import org.junit.Rule
import org.junit.Test

class RequestStateTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun displayResultShowsTheContentOfEachState() {
        // Snapshot state, so each assignment below recomposes the content.
        var state by mutableStateOf<RequestState<Int>>(RequestState.Loading)
        rule.setContent {
            state.DisplayResult(
                onLoading = { Text("loading") },
                onSuccess = { Text("data $it") },
                onError = { Text("error $it") }
            )
        }
        rule.onNodeWithText("loading").assertExists()

        state = RequestState.Success(42)
        // Recomposition has to finish before the tree shows the new state.
        rule.waitForIdle()
        rule.onNodeWithText("data 42").assertExists()
        rule.onNodeWithText("loading").assertDoesNotExist()

        state = RequestState.Error("boom")
        rule.waitForIdle()
        rule.onNodeWithText("error boom").assertExists()

        state = RequestState.Idle
        rule.waitForIdle()
        // An empty substring matches any text, so a count of zero means the Idle state shows no
        // text at all.
        rule.onAllNodesWithText("", substring = true).assertCountEquals(0)
    }
}
