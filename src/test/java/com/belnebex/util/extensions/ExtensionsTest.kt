/*
 * Checks the string, number and density extension helpers with fixed inputs. It covers date
 * parsing and reformatting, comma grouping and scaling by thousands, and Double formatting with
 * limits on decimals and integer digits. It also covers the px-to-dp conversion, which runs inside
 * a composition so that it can read LocalDensity.
 */
package com.belnebex.util.extensions

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Rule
import org.junit.Test

class ExtensionsTest {
    @get:Rule
    val rule = createComposeRule()

    @Test
    fun dateFormatHelpers() {
        assertEquals(LocalDate(2024, 3, 5), "2024-03-05".parseToLocalDate())
        assertEquals(LocalDate(2024, 3, 5), "05/03/2024".parseToLocalDate("dd/MM/yyyy"))
        // 30 February is not a real date, so parsing throws instead of rolling over into March.
        assertThrows(IllegalArgumentException::class.java) { "2024-02-30".parseToLocalDate() }
        assertEquals("05/03/2024", "2024-03-05".changeDateFormat("dd/MM/yyyy"))
    }

    @Test
    fun commaAndThousandsHelpers() {
        // Grouping puts a comma before the last three digits and then one every two digits.
        assertEquals("12,34,567", formatWithCommas(1234567))
        assertEquals("-1,234", formatWithCommas(-1234L))
        // The fraction is dropped, not rounded: 999.9 gives 999.
        assertEquals("999", formatWithCommas(999.9))
        assertEquals("1234567", "1,234,567 ".removeCommas())
        assertEquals("1.5", "1.500".trimTrailingZeros())
        assertEquals("100", "100".trimTrailingZeros())
        // The value is divided by 1000 and kept to two decimals: 1234567 becomes 1234.567, which
        // prints as 1234.57.
        assertEquals("1234.57", "1,234,567".toThousandsString())
        assertEquals("12500.0", "12.5".scaleUpThousands())
    }

    @Test
    fun doubleToStringRoundsAndPads() {
        assertEquals("3.00", 2.995.toString(minDecimals = 2))
        // Half a unit rounds away from zero, so -2.5 becomes -3.
        assertEquals("-3", (-2.5).toString(minDecimals = 0))
        assertEquals("1.25", 1.25.toString(minDecimals = 0, maxDecimals = 3))
        // minIntegrals pads the integer part with zeros to three digits, and showPlus adds the
        // sign.
        assertEquals("+007.5", 7.5.toString(minDecimals = 1, minIntegrals = 3, showPlus = true))
        assertEquals("3000000000.5", 3_000_000_000.5.toString(minDecimals = 1))
        assertThrows(IllegalArgumentException::class.java) { 1.0.toString(minDecimals = 2, maxDecimals = 1) }
        assertThrows(IllegalArgumentException::class.java) { 1.0.toString(minDecimals = -1) }
        assertThrows(IllegalArgumentException::class.java) { 1.0.toString(minDecimals = 0, minIntegrals = 0) }
    }

    @Test
    fun floatToDpDividesByTheDensity() {
        var dp: Dp? = null
        rule.setContent {
            // With a density of 2, 100 px is 50 dp.
            CompositionLocalProvider(LocalDensity provides Density(2f)) { dp = 100f.toDp() }
        }
        assertEquals(50.dp, dp)
    }
}
