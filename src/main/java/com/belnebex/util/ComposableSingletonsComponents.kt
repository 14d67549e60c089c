/*
 * Holds fixed Compose content as lambdas stored in properties of a singleton object: empty
 * row-scoped slots, back, search, close and error icons, a divider and a search placeholder text.
 * Each property is built once, when the object is first used, and the same instance is handed out
 * on every read. Because the argument is the same instance each time, Compose can treat it as
 * unchanged between recompositions. Several properties have identical bodies. None of them holds
 * state, so they can be read in any order.
 */
package com.belnebex.util

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.rounded.ArrowBackIosNew
import androidx.compose.material.icons.rounded.ArrowDropDownCircle
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object ComposableSingletonsComponents {

    /**
     * Runs in a RowScope receiver but emits nothing, so a slot typed as a row-scoped lambda can be
     * filled with empty content.
     */
    val emptyRowLambda: @Composable RowScope.() -> Unit = {
    }

    val emptyRowLambda2: @Composable RowScope.() -> Unit = {
    }

    /**
     * The "Back" content description gives screen readers a label, while the search and close
     * icons below pass null and are skipped by accessibility services.
     */
    val backArrowIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ArrowBackIosNew,
            contentDescription = "Back"
        )
    }

    val emptyRowLambda3: @Composable RowScope.() -> Unit = {
    }

    val backArrowIconLambda2: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.ArrowBackIosNew,
            contentDescription = "Back"
        )
    }

    /**
     * Uses the surface colour of the enclosing MaterialTheme, so the divider's colour changes with
     * the active colour scheme.
     */
    val dividerLambda: @Composable () -> Unit = {
        HorizontalDivider(
            color = MaterialTheme.colorScheme.surface
        )
    }

    val searchIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = null
        )
    }

    val closeIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = null
        )
    }

    /**
     * The placeholder uses a fixed DarkGray instead of a theme colour, and maxLines = 1 keeps it
     * on a single line.
     */
    val searchTextLambda: @Composable () -> Unit = {
        Text(
            text = "Search..",
            color = Color.DarkGray,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    val searchIconLambda2: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = null
        )
    }

    val closeIconLambda2: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = null
        )
    }

    val searchTextLambda2: @Composable () -> Unit = {
        Text(
            text = "Search..",
            color = Color.DarkGray,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    val searchIconLambda3: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Search,
            contentDescription = null
        )
    }

    val searchTextLambda3: @Composable () -> Unit = {
        Text(
            text = "Search..",
            color = Color.DarkGray,
            maxLines = 1,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    val closeIconLambda3: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Rounded.Close,
            contentDescription = null
        )
    }

    /**
     * The flag picks the icon: true shows ArrowDropDownCircle and false shows Search, and neither
     * gets a content description.
     */
    val targetSearchIconLambda: @Composable (Boolean) -> Unit = { targetIsSearch ->
        when (targetIsSearch) {
            true -> Icon(Icons.Rounded.ArrowDropDownCircle, null)
            else -> Icon(Icons.Rounded.Search, null)
        }
    }

    /**
     * Drawn at a fixed 26.dp and tinted with the theme's error colour.
     */
    val errorIconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Error,
            contentDescription = "Error Icon",
            modifier = Modifier.size(26.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }
}
