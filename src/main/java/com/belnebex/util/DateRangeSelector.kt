/*
 * Draws one end of a date range as a clickable box, and a three-wheel picker for day, month and
 * year. DateRangeBox only renders the text and reports clicks. DateRangeSelector keeps one
 * LazyListState per wheel. Each wheel watches its own scroll position and, once it stops, calls
 * onSettled. onSettled reads all three wheels under a mutex, builds a date held to the month's
 * length and to minDate..maxDate, and reports each new date once. It then scrolls every wheel onto
 * that date's rows, so the wheels never show a date other than the one reported.
 */
package com.belnebex.util

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.SnapPosition
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.belnebex.util.extensions.SelectorProperties
import com.belnebex.util.extensions.SnappedDate
import com.belnebex.util.extensions.changeDateFormat
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.YearMonth
import kotlinx.datetime.format.MonthNames
import kotlinx.datetime.number

/** A clickable box that shows one end of the range; "-/-/-" stands for an end not chosen yet. */
@Composable
internal fun DateRangeBox(
    text: String,
    isSelected: Boolean,
    boxColor: Color,
    selectedBoxColor: Color,
    boxBorderColor: Color,
    selectedBoxBorderColor: Color,
    selectedTextColor: Color,
    shape: Shape,
    textStyle: TextStyle,
    dateTextFormat: String,
    onClick: () -> Unit
) {
    // The selected flag switches the background, the border and the text color together; the shape
    // clips the background and is reused for the border.
    Box(
        modifier = Modifier
            .clip(shape)
            .background(if (isSelected) selectedBoxColor else boxColor)
            .border(1.dp, if (isSelected) selectedBoxBorderColor else boxBorderColor, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // The placeholder skips reformatting, since it is not a yyyy-MM-dd date and
        // changeDateFormat would map its pieces to the wrong tokens.
        Text(
            text = if (text != "-/-/-") text.changeDateFormat(dateTextFormat) else text,
            style = if (isSelected) textStyle.copy(color = selectedTextColor) else textStyle
        )
    }
}

/**
 * Day, month and year wheels. When a wheel settles, the date they give (the day held to the
 * month's length, then kept within minDate..maxDate) goes to onDateSelected, and the wheels follow
 * that date; the row that onDateSelected returns is the row the settled wheel takes.
 */
@Composable
internal fun DateRangeSelector(
    modifier: Modifier,
    startDate: LocalDate,
    minDate: LocalDate,
    maxDate: LocalDate,
    yearsRange: IntRange,
    height: Dp,
    rowCount: Int,
    customMonthNames: List<String>?,
    showShortMonths: Boolean,
    showMonthAsNumber: Boolean,
    selectedDateTextStyle: TextStyle,
    defaultDateTextStyle: TextStyle,
    selectorProperties: SelectorProperties,
    onDateSelected: (SnappedDate) -> Int?
) {
    // Every wheel shows rowCount rows in the given height, e.g. 150.dp with rowCount 5 gives 30.dp
    // rows.
    val rowHeight = height / rowCount
    // The pixel height is what row() compares the scroll offset against.
    val rowHeightPx = with(LocalDensity.current) { rowHeight.toPx() }
    val years = yearsRange.toList()
    // Numbers win over custom names, which win over the English short or full names; the list is
    // indexed by month number minus one.
    val monthNames = when {
        showMonthAsNumber -> (1..12).map { it.toString() }
        customMonthNames != null -> customMonthNames
        showShortMonths -> MonthNames.ENGLISH_ABBREVIATED.names
        else -> MonthNames.ENGLISH_FULL.names
    }
    // Zero-based rows in wheel order day, month, year, e.g. 2024-03-05 with years 2020..2030 gives
    // [4, 2, 4]; a year outside yearsRange has indexOf -1 and falls to row 0.
    fun rowsOf(date: LocalDate) =
        listOf(date.day - 1, date.month.number - 1, years.indexOf(date.year).coerceAtLeast(0))

    // Remembered once, so a later startDate does not move the wheels.
    val startRows = remember { rowsOf(startDate) }
    // Index 0 is day, 1 month, 2 year; onSettled, rowsOf and labels all rely on this order.
    val states = startRows.map { rememberLazyListState(it) }
    // Settles from different wheels run one at a time, so one wheel's realigning scrolls cannot
    // interleave with another wheel's reading of positions.
    val mutex = remember { Mutex() }
    // Last date passed to onDateSelected; it starts null so the first settle always reports, and a
    // repeat of the same date only realigns the wheels.
    var reported by remember { mutableStateOf<LocalDate?>(null) }
    // The effects below run for a long time; this lets them call the newest callback without
    // restarting.
    val currentOnDateSelected by rememberUpdatedState(onDateSelected)

    // With rowCount / 2 blank rows before the items and snapping to the start, the top visible
    // list index equals the index of the centred item. A row scrolled more than half its height
    // away counts as the next one, e.g. offset 20px with 30px rows adds 1. The clamp keeps the
    // trailing blanks from counting.
    fun LazyListState.row(size: Int) =
        (firstVisibleItemIndex + if (firstVisibleItemScrollOffset > rowHeightPx / 2) 1 else 0)
            .coerceIn(0, size - 1)

    // All three wheels are read, not only the one that moved, so the date always matches every
    // wheel's current position.
    suspend fun onSettled(wheel: Int) = mutex.withLock {
        val year = years[states[2].row(years.size)]
        val month = states[1].row(12) + 1
        // The day is held to the month's length, e.g. day row 30 (31) with February 2023 gives 28.
        val day = (states[0].row(31) + 1).coerceAtMost(YearMonth(year, month).numberOfDays)
        // Clamping can move the month and year as well, e.g. a date past maxDate becomes maxDate
        // itself.
        val date = LocalDate(year, month, day).coerceIn(minDate, maxDate)
        // Mutable so the callback's answer can replace the row of the wheel that settled.
        val rows = rowsOf(date).toMutableList()
        if (date != reported) {
            reported = date
            // The callback receives the settled wheel's row and may return a different one for
            // that wheel only; null keeps the computed row.
            currentOnDateSelected(SnappedDate(date, rows[wheel]))?.let { rows[wheel] = it }
        }
        // Every wheel is realigned, so a clamp that changes month or year moves those wheels too.
        // A wheel already exactly on its row is left alone. A scroll made here changes the watched
        // position and runs onSettled again; that pass finds the same date and aligned wheels, so
        // it reports nothing and scrolls nothing.
        states.forEachIndexed { i, state ->
            if (state.firstVisibleItemIndex != rows[i] || state.firstVisibleItemScrollOffset != 0) {
                state.scrollToItem(rows[i])
            }
        }
    }

    // The band is drawn first so it lies behind the wheels.
    Box(modifier = modifier.fillMaxWidth().height(height)) {
        if (selectorProperties.enabled) {
            // Offset by rowCount / 2 rows so it covers the centre row, e.g. two rows down for
            // rowCount 5.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(rowHeight)
                    .offset(y = rowHeight * (rowCount / 2))
                    .clip(selectorProperties.shape)
                    .background(selectorProperties.color)
                    .then(
                        selectorProperties.border?.let { Modifier.border(it, selectorProperties.shape) }
                            ?: Modifier
                    )
            )
        }
        Row(modifier = Modifier.fillMaxWidth()) {
            // Label lists follow the same day, month, year order as states.
            val labels = listOf((1..31).map { it.toString() }, monthNames, years.map { it.toString() })
            labels.forEachIndexed { wheel, items ->
                val state = states[wheel]
                // snapshotFlow emits the current pair when collecting starts. So each wheel runs
                // onSettled once at first composition, reporting the start date, and again
                // whenever minDate or maxDate change, re-clamping to the new range.
                LaunchedEffect(state, minDate, maxDate) {
                    // A wheel has settled when it stands still at a new place (null while it moves).
                    snapshotFlow {
                        if (state.isScrollInProgress) null
                        else state.firstVisibleItemIndex to state.firstVisibleItemScrollOffset
                    }.collect { if (it != null) onSettled(wheel) }
                }
                // derivedStateOf recomposes the rows only when the centred index changes, not on
                // every scrolled pixel; it is keyed on items so a new list length gets a new
                // clamp.
                val centre by remember(items) { derivedStateOf { state.row(items.size) } }
                // Snapping to the start matches row(), which counts from the top visible item.
                LazyColumn(
                    modifier = Modifier.weight(1f).height(height),
                    state = state,
                    flingBehavior = rememberSnapFlingBehavior(state, SnapPosition.Start),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Blank rows above and below let the first and last items reach the centre.
                    items(rowCount / 2) { Box(Modifier.height(rowHeight)) }
                    // Only the centred item gets the selected style.
                    items(items.size) { i ->
                        Box(modifier = Modifier.height(rowHeight), contentAlignment = Alignment.Center) {
                            Text(
                                text = items[i],
                                textAlign = TextAlign.Center,
                                style = if (i == centre) selectedDateTextStyle else defaultDateTextStyle
                            )
                        }
                    }
                    // Fills the rest of the visible rows below the last item, e.g. two for
                    // rowCount 5 and one for rowCount 4.
                    items(rowCount - 1 - rowCount / 2) { Box(Modifier.height(rowHeight)) }
                }
            }
        }
    }
}
