/*
 * Renders a 300 dp tab row with three tabs and a red FancyAnimatedIndicatorWithModifier, selects
 * the last tab, and captures the row as pixels once the animation has settled. The leftmost and
 * rightmost columns that hold any red pixel are compared with the chosen tab's bounds, inset by 8
 * dp, within 2 units.
 */
package com.belnebex.util.extensions

import androidx.compose.foundation.layout.width
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.persistentListOf
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class FancyAnimatedIndicatorTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun indicatorSettlesUnderTheChosenTab() {
        rule.setContent {
            // Held in composition state, so a tab click moves the indicator to the new index.
            var selected by remember { mutableIntStateOf(0) }
            PrimaryTabRow(selectedTabIndex = selected, modifier = Modifier.width(300.dp).testTag("row"), indicator = {
                FancyAnimatedIndicatorWithModifier(selected, persistentListOf(Color.Red))
            }) {
                listOf("One", "Two", "Three").forEachIndexed { i, title ->
                    Tab(selected = selected == i, onClick = { selected = i }, text = { Text(title) })
                }
            }
        }
        rule.onNodeWithText("Three").performClick()
        // Waiting for idle lets the indicator's animation finish before the capture.
        rule.waitForIdle()

        // The indicator is the only red: its outline spans the tab less 8 dp of padding each side.
        val image = rule.onNodeWithTag("row").captureToImage().toPixelMap()
        val redColumns = (0 until image.width).filter { x ->
            (0 until image.height).any { y -> image[x, y].let { it.red > 0.8f && it.green < 0.3f && it.blue < 0.3f } }
        }
        val tab = rule.onNodeWithText("Three").getBoundsInRoot()
        assertEquals((tab.left + 8.dp).value, redColumns.first().toFloat(), 2f)
        // The last red column is an index, so its right edge lies one further on: columns ending
        // at 291 give an edge at 292.
        assertEquals((tab.right - 8.dp).value, redColumns.last() + 1f, 2f)
    }
}
