/*
 * Lets a user pick a date range with one wheel selector shown at a time, switched by tapping the
 * from box or the to box above it. Each end is kept twice: as box text, where "-/-/-" marks an end
 * not yet chosen, and as a LocalDate that places the wheel and bounds the other end. A wheel snap
 * updates both forms for the active end. The from date then becomes the to wheel's minimum, and a
 * chosen to date becomes the from wheel's maximum. Results leave through the Done button or, when
 * the header is hidden, through the per-end change listeners as soon as each text changes.
 */
package com.belnebex.util

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belnebex.util.extensions.SelectorProperties
import com.belnebex.util.extensions.WheelPickerDefaults
import com.belnebex.util.extensions.defaultMaxDate
import com.belnebex.util.extensions.defaultMinDate
import com.belnebex.util.extensions.formatDate
import com.belnebex.util.extensions.now
import com.belnebex.util.extensions.parseToLocalDate
import kotlinx.datetime.LocalDate

object WheelDateRangePickerComponent {
    /**
     * All selection state lives inside this composable through remember, so initialFromDate and
     * initialToDate seed the box text only on first composition; passing new initial dates later
     * does not replace text that is already remembered.
     */
    @Composable
    fun WheelDateRangePicker(
        modifier: Modifier = Modifier,
        title: String = "Due Date",
        doneLabel: String = "Done",
        centerText: String = "to",
        titleStyle: TextStyle = LocalTextStyle.current,
        doneLabelStyle: TextStyle = LocalTextStyle.current,
        initialFromDate: LocalDate? = null,
        initialToDate: LocalDate? = null,
        selectFutureDate: Boolean = true,
        selectPastDate: Boolean = true,
        minDate: LocalDate = LocalDate.defaultMinDate(),
        maxDate: LocalDate = LocalDate.defaultMaxDate(),
        yearsRange: IntRange = IntRange(1922, 2122),
        height: Dp = 128.dp,
        rowCount: Int = 3,
        showShortMonths: Boolean = true,
        showMonthAsNumber: Boolean = false,
        selectedDateTextStyle: TextStyle = MaterialTheme.typography.titleMedium.copy(
            color = LocalContentColor.current,
            fontSize = 20.sp
        ),
        defaultDateTextStyle: TextStyle = MaterialTheme.typography.titleSmall.copy(
            color = Color.Black, fontSize = 18.sp
        ),
        hideHeader: Boolean = false,
        customMonthNames: List<String>? = null,
        selectorProperties: SelectorProperties = WheelPickerDefaults.Selector(),
        dateRangeBoxColor: Color = Color.LightGray,
        dateRangeSelectedBoxColor: Color = Color(0xFFE9F2FE),
        dateRangeBoxBorderColor: Color = Color.Gray,
        dateRangeSelectedBoxBorderColor: Color = Color(0xFF99BDFB),
        dateRangeSelectedTextColor: Color = Color(0xFF5288F9),
        dateRangeBoxShape: Shape = RoundedCornerShape(8.dp),
        dateRangeTextStyle: TextStyle = TextStyle(
            color = Color(0xFF333333),
            fontWeight = FontWeight.W300
        ),
        dateTextFormat: String = "yyyy-MM-dd",
        onDoneClick: (LocalDate, LocalDate) -> Unit = { _, _ -> },
        onFromDateChangeListener: (LocalDate) -> Unit = { _ -> },
        onToDateChangeListener: (LocalDate) -> Unit = { _ -> }
    ) {
        // State for the from/to range selection
        var shouldFromDateSelect by remember { mutableStateOf(true) }
        // Each flag clears only once its own wheel reports a date other than today, and nothing
        // sets it back to true while this composable stays composed.
        var shouldToDateSelect by remember { mutableStateOf(true) }
        // Both LocalDate values start at today. For example, with selectFutureDate false and no to
        // date chosen, the from wheel's maximum is toDate, which is still today, so future dates
        // can't be picked on the from end.
        var fromDate by remember { mutableStateOf(LocalDate.now()) }
        var toDate by remember { mutableStateOf(LocalDate.now()) }
        // An initial date is shown through toString, while later snaps are shown through
        // formatDate; without an initial date the box shows the "-/-/-" marker.
        var fromDateText by remember { mutableStateOf(initialFromDate?.toString() ?: "-/-/-") }
        var toDateText by remember { mutableStateOf(initialToDate?.toString() ?: "-/-/-") }
        // 0 shows the from wheel and highlights the from box, 1 does the same for the to end; it
        // starts at 0.
        var selectedWheel by remember { mutableIntStateOf(0) }

        // Start the wheels at the initial dates when they are given
        if (initialFromDate != null) {
            // This runs on every recomposition, so while an initial date is given, the LocalDate
            // is read again from the box text each time and follows whatever the wheel last wrote
            // into that text.
            fromDate = fromDateText.parseToLocalDate()
        }
        if (initialToDate != null) {
            toDate = toDateText.parseToLocalDate()
        }
        // Keyed on the text, the effect reruns each time the text changes and once on first
        // composition. With hideHeader true and initialFromDate given, the listener therefore
        // fires at once with that date; with no initial date, the marker check holds it back until
        // a real snap.
        LaunchedEffect(fromDateText) {
            if (hideHeader && fromDateText != "-/-/-") {
                // Without the header there is no Done button, so these listeners are the only way
                // a hidden-header caller learns the chosen dates.
                onFromDateChangeListener(fromDateText.parseToLocalDate())
            }
        }
        LaunchedEffect(toDateText) {
            if (hideHeader && toDateText != "-/-/-") {
                onToDateChangeListener(toDateText.parseToLocalDate())
            }
        }
        Column(
            modifier = modifier
        ) {
            // Date range boxes
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // From Date Box
                DateRangeBox(
                    text = fromDateText,
                    isSelected = selectedWheel == 0,
                    boxColor = dateRangeBoxColor,
                    selectedBoxColor = dateRangeSelectedBoxColor,
                    boxBorderColor = dateRangeBoxBorderColor,
                    selectedBoxBorderColor = dateRangeSelectedBoxBorderColor,
                    selectedTextColor = dateRangeSelectedTextColor,
                    shape = dateRangeBoxShape,
                    textStyle = dateRangeTextStyle,
                    dateTextFormat = dateTextFormat,
                    onClick = { selectedWheel = 0 }
                )
                // The separator between the boxes reuses titleStyle, not dateRangeTextStyle.
                Text(
                    modifier = Modifier.padding(horizontal = 8.dp),
                    text = centerText,
                    style = titleStyle
                )
                // To Date Box, only reachable once a from date is chosen
                DateRangeBox(
                    text = toDateText,
                    isSelected = selectedWheel == 1,
                    boxColor = dateRangeBoxColor,
                    selectedBoxColor = dateRangeSelectedBoxColor,
                    boxBorderColor = dateRangeBoxBorderColor,
                    selectedBoxBorderColor = dateRangeSelectedBoxBorderColor,
                    selectedTextColor = dateRangeSelectedTextColor,
                    shape = dateRangeBoxShape,
                    textStyle = dateRangeTextStyle,
                    dateTextFormat = dateTextFormat,
                    onClick = {
                        if (fromDateText != "-/-/-") {
                            // Ignoring this tap until a from date exists means the to wheel's
                            // minDate, fromDate, is always a date parsed from real from text.
                            selectedWheel = 1
                        }
                    }
                )
            }
            // Only one selector is composed at a time, so switching boxes removes one wheel and
            // composes the other, which opens at the stored date for its end.
            if (selectedWheel == 0) {
                // With selectPastDate false the from wheel's lower bound becomes today. Each
                // onDateSelected lambda ends with snappedDate.index, which becomes its return
                // value.
                DateRangeSelector(
                    modifier = Modifier.padding(top = 14.dp, bottom = 14.dp),
                    startDate = fromDate,
                    minDate = if (selectPastDate) minDate else LocalDate.now(),
                    // Once a to date is chosen, the from end can't pass it
                    maxDate = if (selectFutureDate && toDateText == "-/-/-") maxDate else toDate,
                    yearsRange = yearsRange,
                    height = height,
                    rowCount = rowCount,
                    customMonthNames = customMonthNames,
                    showShortMonths = showShortMonths,
                    showMonthAsNumber = showMonthAsNumber,
                    selectedDateTextStyle = selectedDateTextStyle,
                    defaultDateTextStyle = defaultDateTextStyle,
                    selectorProperties = selectorProperties,
                    onDateSelected = { snappedDate ->
                        // The first snap to today is the initial position, not a user choice
                        if (shouldFromDateSelect) {
                            // Example: a wheel opening on today reports today first, so the flag
                            // stays true and the box keeps "-/-/-". Scrolling to the next day
                            // clears the flag and records that date, and a later snap back to
                            // today goes through the else branch and is recorded.
                            if (snappedDate.localDate != LocalDate.now()) {
                                shouldFromDateSelect = false
                                fromDateText = snappedDate.localDate.formatDate()
                                // The LocalDate is parsed back from the formatted text so the
                                // wheel's stored position and the box agree; it falls back to
                                // today only if formatting produced the marker.
                                fromDate = if (fromDateText != "-/-/-") fromDateText.parseToLocalDate() else LocalDate.now()
                            }
                        } else {
                            // After the first real choice, every snap, including one onto today,
                            // overwrites the from end.
                            fromDateText = snappedDate.localDate.formatDate()
                            fromDate = if (fromDateText != "-/-/-") fromDateText.parseToLocalDate() else LocalDate.now()
                        }
                        snappedDate.index
                    }
                )
            }
            if (selectedWheel == 1) {
                // The to wheel's lower bound is fromDate, so the range can't end before it starts;
                // unlike the from wheel, this minimum ignores selectPastDate. Its upper bound is
                // maxDate, or today when selectFutureDate is false.
                DateRangeSelector(
                    modifier = Modifier.padding(top = 14.dp, bottom = 14.dp),
                    startDate = toDate,
                    minDate = fromDate,
                    maxDate = if (selectFutureDate) maxDate else LocalDate.now(),
                    yearsRange = yearsRange,
                    height = height,
                    rowCount = rowCount,
                    customMonthNames = customMonthNames,
                    showShortMonths = showShortMonths,
                    showMonthAsNumber = showMonthAsNumber,
                    selectedDateTextStyle = selectedDateTextStyle,
                    defaultDateTextStyle = defaultDateTextStyle,
                    selectorProperties = selectorProperties,
                    onDateSelected = { snappedDate ->
                        // The first snap to today is the initial position, not a user choice
                        if (shouldToDateSelect) {
                            // Same first-snap rule as the from wheel: a snap onto today is ignored
                            // until the user has moved the to wheel away from today once.
                            if (snappedDate.localDate != LocalDate.now()) {
                                shouldToDateSelect = false
                                toDateText = snappedDate.localDate.formatDate()
                                // As on the from side, the LocalDate comes from the formatted
                                // text, and today is used only if that text is the marker.
                                toDate = if (toDateText != "-/-/-") toDateText.parseToLocalDate() else LocalDate.now()
                            }
                        } else {
                            toDateText = snappedDate.localDate.formatDate()
                            toDate = if (toDateText != "-/-/-") toDateText.parseToLocalDate() else LocalDate.now()
                        }
                        snappedDate.index
                    }
                )
            }
            // Hiding the header removes both the title and the Done button, leaving the
            // LaunchedEffect listeners above as the only output.
            if (hideHeader.not()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The weight lets the title take the free width and pushes the Done button to
                    // the row's end.
                    Text(
                        modifier = Modifier.weight(1f),
                        text = title,
                        style = titleStyle
                    )
                    Button(
                        onClick = {
                            // Only report a range when both ends are chosen
                            if (fromDateText != "-/-/-" && toDateText != "-/-/-") {
                                // Both texts are parsed at tap time, so the reported range is
                                // whatever the boxes show. A tap while either end still shows
                                // "-/-/-" does nothing and gives no feedback.
                                onDoneClick(
                                    fromDateText.parseToLocalDate(),
                                    toDateText.parseToLocalDate()
                                )
                            }
                        }
                    ) {
                        Text(
                            text = doneLabel,
                            textAlign = TextAlign.Center,
                            style = doneLabelStyle
                        )
                    }
                }
            }
        }
    }
}
