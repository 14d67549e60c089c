/*
 * Renders the shared icon and text slots in one column and checks each of them. The back and error
 * icons are found by description and the search text by its text. The two targetSearchIconLambda
 * variants are compared by captured pixels with the material icons drawn directly.
 */
package com.belnebex.util

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.ArrowDropDownCircle
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.graphics.toPixelMap
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test

class ComposableSingletonsComponentsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun slotsShowTheirIconsAndText() {
        // Pairs in order: the slot under test, then the icon it should look like; the tags icon0
        // to icon3 follow this order.
        val icons = listOf<@Composable () -> Unit>(
            { ComposableSingletonsComponents.targetSearchIconLambda(true) },
            { Icon(Icons.Rounded.ArrowDropDownCircle, null) },
            { ComposableSingletonsComponents.targetSearchIconLambda(false) },
            { Icon(Icons.Rounded.Search, null) }
        )
        rule.setContent {
            Column {
                ComposableSingletonsComponents.backArrowIconLambda()
                ComposableSingletonsComponents.searchTextLambda()
                ComposableSingletonsComponents.errorIconLambda()
                // Each icon gets its own tagged Box so it can be captured alone.
                icons.forEachIndexed { i, icon -> Box(Modifier.testTag("icon$i")) { icon() } }
            }
        }
        rule.onNodeWithContentDescription("Back").assertExists()
        rule.onNodeWithText("Search..").assertExists()
        rule.onNodeWithContentDescription("Error Icon").assertExists()
        // The icons carry no description, so each is matched against the icon drawn on its own.
        fun pixels(i: Int) = rule.onNodeWithTag("icon$i").captureToImage().toPixelMap().buffer
        // True should draw ArrowDropDownCircle and false should draw Search.
        assertArrayEquals(pixels(1), pixels(0))
        assertArrayEquals(pixels(3), pixels(2))
        // The two variants must differ, so a slot that ignores its argument fails here.
        assertFalse(pixels(0).contentEquals(pixels(2)))
    }
}
