/*
 * Drives the wheel date-range picker through Compose semantics. The three wheels are found as the
 * nodes with a scroll-to-index action and are turned by index. The from and to boxes show -/-/-
 * until a date is set and the ISO date after that. The tests check which end the wheel edits, that
 * neither end can pass the other, how the pair is reported, and that the day is clamped to the
 * chosen month.
 */
package com.belnebex.util

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import com.belnebex.util.WheelDateRangePickerComponent.WheelDateRangePicker
import com.belnebex.util.extensions.now
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.plus
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test

class WheelDateRangePickerTest {
    @get:Rule
    val rule = createComposeRule()

    private val today = LocalDate.now()
    /**
     * Whole years from today, so turning only the year wheel gives the expected date.
     */
    private fun inYears(n: Int) = today.plus(n, DateTimeUnit.YEAR)

    // The wheels in order: day, month, year; the year wheel's rows start at 1922.
    private fun yearWheel(): SemanticsNodeInteraction =
        rule.onAllNodes(hasScrollToIndexAction())[2]

    private fun turnYearTo(date: LocalDate) {
        // The row index is the year's offset from 1922, so 2027 sits at index 105. waitForIdle
        // lets the picker apply the date before the next check.
        yearWheel().performScrollToIndex(date.year - 1922)
        rule.waitForIdle()
    }

    @Test
    fun fromAndToChosenOnTheWheelsThenDone() {
        var range: Pair<LocalDate, LocalDate>? = null
        rule.setContent { WheelDateRangePicker(onDoneClick = { from, to -> range = from to to }) }

        // The to box stays shut until a from date is chosen: the wheel still sets the from end.
        rule.onAllNodesWithText("-/-/-")[1].performClick()
        turnYearTo(inYears(2))
        rule.onNodeWithText(inYears(2).toString()).assertExists()
        rule.onAllNodesWithText("-/-/-").assertCountEquals(1)

        // The to wheel opens on today, which lies before the from date, so it stops at the from date.
        rule.onNodeWithText("-/-/-").performClick()
        rule.waitForIdle()
        // Both boxes now show the from date, because the to end was raised to it.
        rule.onAllNodesWithText(inYears(2).toString()).assertCountEquals(2)
        turnYearTo(inYears(1))
        rule.onAllNodesWithText(inYears(2).toString()).assertCountEquals(2)

        turnYearTo(inYears(5))
        rule.onNodeWithText("Done").performClick()
        assertEquals(inYears(2) to inYears(5), range)

        // Back on the from wheel, the from end stops at the chosen to date.
        rule.onNodeWithText(inYears(2).toString()).performClick()
        turnYearTo(inYears(7))
        rule.onNodeWithText("Done").performClick()
        // Seven years out lies past the to date, so the from end is held there.
        assertEquals(inYears(5) to inYears(5), range)
    }

    @Test
    fun hiddenHeaderReportsThroughTheListeners() {
        var from: LocalDate? = null
        var to: LocalDate? = null
        rule.setContent {
            WheelDateRangePicker(
                hideHeader = true,
                onFromDateChangeListener = { from = it },
                onToDateChangeListener = { to = it }
            )
        }
        // With the header hidden there is no Done button, and each end is reported only through
        // its listener.
        rule.onNodeWithText("Done").assertDoesNotExist()
        turnYearTo(inYears(1))
        rule.onNodeWithText("-/-/-").performClick()
        turnYearTo(inYears(3))
        assertEquals(inYears(1), from)
        assertEquals(inYears(3), to)
    }

    @Test
    fun theDayIsHeldToTheMonthsLength() {
        rule.setContent {
            WheelDateRangePicker(
                initialFromDate = LocalDate(2025, 1, 31),
                customMonthNames = (1..12).map { "month $it" }
            )
        }
        rule.onNodeWithText("month 1").assertExists()
        // The second wheel is the month, and index 1 is February, so 31 January 2025 becomes 28
        // February in that non-leap year.
        rule.onAllNodes(hasScrollToIndexAction())[1].performScrollToIndex(1)
        rule.waitForIdle()
        rule.onNodeWithText("2025-02-28").assertExists()
    }
}
