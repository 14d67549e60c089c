/*
 * Opens a desktop window that shows several controls working together. A wheel date range picker
 * writes its chosen range into a label. A tab row uses the animated indicator. Buttons switch a
 * RequestState that DisplayResult renders, and a search field uses the shared icon and text slots.
 * Each control keeps its own remembered state inside the column.
 */
package com.belnebex.example

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import androidx.compose.ui.window.rememberWindowState
import com.belnebex.data.models.RequestState
import com.belnebex.util.ComposableSingletonsComponents
import com.belnebex.util.WheelDateRangePickerComponent.WheelDateRangePicker
import com.belnebex.util.extensions.FancyAnimatedIndicatorWithModifier
import kotlinx.collections.immutable.persistentListOf

/** Example: one window with the library's controls; the library does the work, this holds the state. */
fun main() = application {
    // Closing the window ends the whole application; the size given is the window's starting size.
    Window(onCloseRequest = ::exitApplication, title = "belnebex compose parts",
        state = rememberWindowState(size = DpSize(520.dp, 720.dp))) {
        MaterialTheme {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                var range by remember { mutableStateOf("Range: none yet") }
                // The two values from onDoneClick are inserted by their string form.
                WheelDateRangePicker(onDoneClick = { from, to -> range = "Range: $from to $to" })
                Text(range)

                // The tab index drives both the row's selection and the indicator color: red,
                // green and blue for tabs 0 to 2.
                var tab by remember { mutableIntStateOf(0) }
                // The indicator slot supplies the TabIndicatorScope that
                // FancyAnimatedIndicatorWithModifier extends.
                PrimaryTabRow(selectedTabIndex = tab, indicator = {
                    FancyAnimatedIndicatorWithModifier(tab, persistentListOf(Color.Red, Color.Green, Color.Blue))
                }) {
                    listOf("One", "Two", "Three").forEachIndexed { i, title ->
                        Tab(selected = tab == i, onClick = { tab = i }, text = { Text(title) })
                    }
                }

                var request by remember { mutableStateOf<RequestState<String>>(RequestState.Idle) }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each button replaces the whole state, and DisplayResult picks the slot that
                    // matches it.
                    Button(onClick = { request = RequestState.Loading }) { Text("Loading") }
                    Button(onClick = { request = RequestState.Success("Data loaded") }) { Text("Success") }
                    Button(onClick = { request = RequestState.Error("Request failed") }) { Text("Error") }
                }
                request.DisplayResult(
                    onLoading = { CircularProgressIndicator() },
                    onSuccess = { Text(it) },
                    onError = {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The error icon is invoked directly and placed before the message.
                            ComposableSingletonsComponents.errorIconLambda()
                            Text(it)
                        }
                    }
                )

                var query by remember { mutableStateOf("") }
                // The leading icon and placeholder are passed as the lambdas themselves, while the
                // trailing slot wraps the close icon in a button that clears the query.
                OutlinedTextField(
                    value = query,
                    onValueChange = { query = it },
                    leadingIcon = ComposableSingletonsComponents.searchIconLambda,
                    trailingIcon = { IconButton(onClick = { query = "" }) { ComposableSingletonsComponents.closeIconLambda() } },
                    placeholder = ComposableSingletonsComponents.searchTextLambda
                )
            }
        }
    }
}
