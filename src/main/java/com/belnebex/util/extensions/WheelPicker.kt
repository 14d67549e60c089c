/*
 * Holds default dates and small value types for the wheel date picker: today's date, a fixed
 * minimum and maximum date, the SnappedDate given to the selection callback, and the look of the
 * centre selector band. Theme-based defaults for the band come from WheelPickerDefaults.
 */
package com.belnebex.util.extensions

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.belnebex.util.DateConverters
import kotlinx.datetime.LocalDate
import kotlin.time.ExperimentalTime

/** Today in the system time zone. */
@OptIn(ExperimentalTime::class)
fun LocalDate.Companion.now(): LocalDate = DateConverters.currentDateTime().date

/** 1 January of the first year of the picker's default years range. */
fun LocalDate.Companion.defaultMinDate(): LocalDate = LocalDate(1922, 1, 1)

/** 31 December of the last year of the picker's default years range. */
fun LocalDate.Companion.defaultMaxDate(): LocalDate = LocalDate(2122, 12, 31)

/** The date that a wheel settled on, and that wheel's row. */
data class SnappedDate(val localDate: LocalDate, val index: Int)

/** How the band that marks the centre row looks. */
@Immutable
data class SelectorProperties(
    val enabled: Boolean,
    val shape: Shape,
    val color: Color,
    val border: BorderStroke?
)

/**
 * Selector is composable because its defaults read MaterialTheme colors. By default the band is
 * the primary color at 15% alpha with a 1.dp primary border. Passing a null border draws none, and
 * enabled false hides the band in DateRangeSelector.
 */
object WheelPickerDefaults {
    @Composable
    fun Selector(
        enabled: Boolean = true,
        shape: Shape = RoundedCornerShape(16.dp),
        color: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f),
        border: BorderStroke? = BorderStroke(1.dp, MaterialTheme.colorScheme.primary)
    ) = SelectorProperties(enabled, shape, color, border)
}
