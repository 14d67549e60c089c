/*
 * Helpers for dates, numbers and a tab indicator. The date helpers split numeric date strings on a
 * separator and match the parts to format tokens by position. The number helpers group digits with
 * commas, scale values by a thousand, and format Doubles within decimal bounds using a rounding
 * routine that works on decimal digits; toThousandsString builds on that routine. The indicator
 * animates its left and right edges on their own toward the selected tab, and draws a rounded
 * outline whose color follows the tab.
 */
package com.belnebex.util.extensions

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TabIndicatorScope
import androidx.compose.material3.TabPosition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.ImmutableList
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate
import java.math.BigDecimal
import java.math.BigInteger
import kotlin.math.abs

/**
 * LocalDate.toString gives the ISO form yyyy-MM-dd, the same as the default format of
 * parseToLocalDate and changeDateFormat.
 */
fun LocalDate.formatDate(): String{
    return this.toString()
}

/**
 * Splits the text and the format on the same separator and reads each number at its token's
 * position, e.g. "05/03/2024" with "dd/MM/yyyy" gives 2024-03-05. Every failure comes out as an
 * IllegalArgumentException naming the format and the input.
 */
fun String.parseToLocalDate(format: String = "yyyy-MM-dd"): LocalDate {
    try {
        // Only '/' and '-' are recognised here; changeDateFormat also accepts '.'.
        val separator = if (format.contains("/")) "/" else "-"
        val dateParts = this.split(separator)
        val formatParts = format.split(separator)

        // A token missing from the format makes indexOf return -1. The lookup then throws and is
        // reported as the IllegalArgumentException below, as are non-numeric parts and impossible
        // dates.
        val day = dateParts[formatParts.indexOf("dd")].toInt()
        val month = dateParts[formatParts.indexOf("MM")].toInt()
        val year = dateParts[formatParts.indexOf("yyyy")].toInt()

        return LocalDate(year, month, day)
    } catch (e: Exception) {
        throw IllegalArgumentException("Invalid date or format. Expected format: $format, but got: $this")
    }
}


/**
 * Maps each source token to its date part, then walks the target format and replaces the known
 * tokens with their parts.
 */
fun String.changeDateFormat(targetFormat: String, sourceFormat: String = "yyyy-MM-dd"): String {
    return try {
        // Pick the separator used by the source format
        val delimiter = detectDateSeparator(sourceFormat)
        val dateParts = this.split(delimiter)
        val formatParts = sourceFormat.split(delimiter)

        // zip pairs each format token with the date part at the same position. Any extra parts are
        // dropped.
        val dateMap = formatParts.zip(dateParts).toMap()

        val targetBuilder = StringBuilder()
        var i = 0
        // Each pass reads a run of letters as one token, then copies at most one non-letter
        // character.
        while (i < targetFormat.length) {
            val tokenBuilder = StringBuilder()
            while (i < targetFormat.length && targetFormat[i].isLetter()) {
                tokenBuilder.append(targetFormat[i])
                i++
            }
            // Only the six listed tokens are replaced; other letter runs such as "MMM" are copied
            // as the letters themselves. padStart adds leading zeros when a part is shorter than
            // its token.
            val part = tokenBuilder.toString()
            // A target token that the source format lacks becomes empty. For example, "2024-03-05"
            // with "dd/MM/yyyy" gives "05/03/2024".
            val mappedPart = when(part) {
                "M", "d", "MM", "dd", "yy", "yyyy" -> dateMap[part]?.padStart(part.length, '0') ?: ""
                else -> part
            }
            targetBuilder.append(mappedPart)
            // Only one separator is copied per pass. A run of separators is handled over later
            // passes with empty letter tokens.
            if (i < targetFormat.length && !targetFormat[i].isLetter()) {
                targetBuilder.append(targetFormat[i])
                i++
            }
        }

        targetBuilder.toString()
    } catch (e: Exception) {
        // Any failure, including a source format with no supported separator, is rethrown with
        // both formats and the input.
        throw IllegalArgumentException("Invalid date or format. Source format: $sourceFormat, " +
                "Target format: $targetFormat, Given date: $this"
        )
    }
}

// Helper function to detect date separator
private fun detectDateSeparator(sourceFormat: String): String {
    // Checked in this order, so a format with both '/' and '-' uses '/'.
    if (sourceFormat.contains("/")) return "/"
    else if (sourceFormat.contains("-")) return "-"
    else if (sourceFormat.contains(".")) return "."
    else throw IllegalArgumentException("Unsupported date format separator in: $sourceFormat")
}

// Groups the digits with commas: the last three digits, then pairs of digits
// before them (e.g. 1234567 -> 12,34,567). Not locale aware.
fun formatWithCommas(value: Long): String {
    if (value == 0L) {
        return "0"
    }

    // The sign is set aside, so grouping works on the digits alone and the '-' is added at the
    // end.
    val isNegative = value < 0L
    val valStr = abs(value).toString()
    val sizeInDigits = valStr.length

    // A magnitude below 1000 needs no comma.
    if (sizeInDigits <= 3)
        return if (isNegative) "-$valStr" else valStr

    val tempStrBuilder = StringBuilder()
    // the last 3 digits
    val lastThreeDigits = valStr.substring(sizeInDigits - 3 , sizeInDigits)
    // they go in first
    tempStrBuilder.append(lastThreeDigits)

    // Walk backwards two digits at a time and prepend each pair
    // (or the single leading digit) followed by a comma
    for (i in (sizeInDigits - 3) downTo 1 step 2) {
        tempStrBuilder.insert(0, ',')
        // This takes two digits while two remain, and the single leading digit when i is 1. For
        // example, 1234567 gives "567", then "34", then "12", which makes "12,34,567".
        val str = if (i - 2 in 0..sizeInDigits) {
            valStr.substring(i - 2, i)
        } else {
            valStr.substring(0, i)
        }
        tempStrBuilder.insert(0, str)
    }
    if (isNegative)
        tempStrBuilder.insert(0, '-')

    return tempStrBuilder.toString()

}

/**
 * An Int is widened to Long and grouped the same way.
 */
fun formatWithCommas(value: Int) = formatWithCommas(value.toLong())

/**
 * The fraction is truncated toward zero, so 1999.9 gives "1,999".
 */
fun formatWithCommas(value: Double) = formatWithCommas(value.toLong())

// Strips the commas and surrounding whitespace
fun String.removeCommas(): String {
    return this.replace(",","").trim()
}

/**
 * For example, "12.500" gives "12.5".
 */
fun String.trimTrailingZeros(): String {
    // Zeros are trimmed only when there is a '.', otherwise "100" would become "1".
    return if (this.contains(".")) {
        // Zeros go first and then a bare point, so "12.000" gives "12".
        this.trimEnd('0').trimEnd('.')
    } else {
        this
    }
}

fun String.toThousandsString() : String {
    // Unparseable text counts as 0 and gives "0". For example, "1,234,567" gives 1234.567, which
    // prints as "1234.57".
    val beforeDecimals = this.replace(",", "").toDoubleOrNull()?:0.0
    // The result keeps at most two decimals with half-up rounding. Small amounts can round to
    // zero, e.g. "4" gives 0.004, which prints "0", while "5" gives "0.01".
    val finalVal = beforeDecimals / 1000
    return finalVal.toString(
        minDecimals = 0,
        maxDecimals = 2,
    ).trimTrailingZeros()
}

fun String.scaleUpThousands(): String {
    val beforeScaling = this.toDoubleOrNull() ?: 0.0
    // Commas are not stripped, so "1,000" gives "0.0". The plain Double.toString is used, so large
    // results come out in exponent form, e.g. "12345" gives "1.2345E7".
    return (beforeScaling * 1000.0).toString()
}

// Formats the number with at least minDecimals and at most maxDecimals fraction digits,
// rounding half up on the first dropped digit, and pads the integer part to minIntegrals digits.
fun Double.toString(
    minDecimals: Int,
    maxDecimals: Int = minDecimals,
    minIntegrals: Int = 1,
    showPlus: Boolean = false,
): String {
    // Each require throws IllegalArgumentException when its bound is broken.
    require(minDecimals <= maxDecimals) { "minDecimals > maxDecimals" }
    require(minDecimals >= 0) { "minDecimals < 0" }
    require(minIntegrals > 0) { "minIntegrals < 1" }

    // The sign is taken off first, so rounding acts on the magnitude. With 0 decimals, -2.5 prints
    // "-3". -0.0 is not below zero and prints with no sign; nor does a value that rounds to zero.
    val sign = if (this < 0) -1 else 1
    val positive = this * sign
    // plain notation keeps very large and very small values out of exponent form
    val plain = if (positive.isFinite()) BigDecimal.valueOf(positive).toPlainString() else positive.toString()

    // The integer part is read from the plain string, so values past Int.MAX_VALUE keep their
    // digits. NaN and infinity have no digits, so their toInt() is printed; NaN prints "0".
    return ((plain.substringBefore('.').toBigIntegerOrNull() ?: positive.toInt().toBigInteger()) to plain.split('.'))
        .let { (int, parts) ->

            if (parts.size != 2)
                // There is no fraction when the plain form has no point, as for 1e20, whose plain
                // form is "100000000000000000000", or for NaN and infinity.
                int to ""

            // keep at most maxDecimals fraction digits; when the first dropped digit is 5..9,
            // add one to the last kept digit, carrying through nines into the integer part
            else {
                val rawDec = parts[1]
                // Digits past maxDecimals are cut here; rounding below looks only at the first
                // digit cut.
                val keptDec = if (rawDec.length > maxDecimals)
                    rawDec.substring(
                        startIndex = 0,
                        endIndex = maxDecimals,
                    )
                else rawDec

                // Rounding works on the decimal digits of the shortest string for the value, not
                // on its binary value. For example, 2.995 with maxDecimals 2 keeps "99" and drops
                // '5', and the nines carry into the integer part, giving "3" (or "3.00" when
                // minDecimals is 2).
                if (rawDec.length > maxDecimals && rawDec[maxDecimals] in '5'..'9') {
                    val decIntArr = keptDec.toCharArray()


                    // With maxDecimals 0 the kept fraction is empty, so the loop never runs and
                    // the carry always goes to the integer part. For example, 2.5 gives "3".
                    var carry = 1

                    for (i in decIntArr.indices.reversed()) {
                        if (carry == 0) break

                        // Adding one turns 9 into 0 and keeps the carry. For example, 0.196 with
                        // maxDecimals 2 keeps "19": the 9 becomes 0, then the 1 becomes 2, giving
                        // "0.2".
                        decIntArr[i] = ((decIntArr[i].toString().toInt() + 1) % 10).toString()[0]

                        // The loop stops at the first digit that did not wrap to 0.
                        carry = if (decIntArr[i] == '0') 1 else 0
                    }

                    (if (carry == 1) int + BigInteger.ONE else int) to decIntArr.concatToString()
                }
                // return the integer part and the kept fraction digits
                else int to keptDec
            }

        }.let { (int, rawDecimals) ->

            val trimmedRawDecimals = rawDecimals.trimEnd('0')

            buildString {

                if (sign == -1 && (int.signum() != 0 || trimmedRawDecimals.isNotEmpty()))
                    append('-')
                else if (sign == 1 && showPlus)
                    append('+')

                // For example, minIntegrals 2 turns 5.0 into "05".
                append(int.toString().padStart(minIntegrals, '0'))
                // A decimal point is written only when fraction digits are left after trimming, or
                // when minDecimals asks for them.
                if (trimmedRawDecimals.isNotEmpty() || minDecimals > 0) {
                    append('.')
                    // Trailing zeros are added back only up to minDecimals, e.g. 1.5 with
                    // minDecimals 2 gives "1.50".
                    append(trimmedRawDecimals.padEnd(minDecimals, '0'))
                }
            }

        }

}


/**
 * Pixels to dp, dividing by the current density, e.g. 60f at density 2 gives 30.dp; it is
 * composable because it reads LocalDensity.
 */
@Composable
fun Float.toDp() = (this / LocalDensity.current.density).dp

@Composable
fun TabIndicatorScope.FancyAnimatedIndicatorWithModifier(
    index: Int,
    colors: ImmutableList<Color>,
    modifier: Modifier = Modifier
) {

    // An index past the list falls back to the first color. An empty list falls back to the theme
    // color.
    val color =
        colors.getOrElse(index = index) { colors.firstOrNull() ?: MaterialTheme.colorScheme.primary }

    // Animates from the old color to the new one when the selected index changes.
    val acColor = animateColorAsState(
        color,
        label = "indicator color"
    )

    // Both edges start at 0.dp, so the first placement slides in from the left.
    val leftAnimatable = remember {
        Animatable(0.dp, Dp.VectorConverter)
    }

    val rightAnimatable = remember {
        Animatable(0.dp, Dp.VectorConverter)
    }

    // Tied to the composition, so running animations are cancelled when the indicator leaves.
    val scope = rememberCoroutineScope()

    val baseModifier = modifier.tabIndicatorLayout { measurable: Measurable, constraints: Constraints, tabPositions: List<TabPosition> ->
        if (index >= 0 && index < tabPositions.size) {
            val leftDp = tabPositions[index].left
            val rightDp = tabPositions[index].right

            // This runs on every measure pass. A new animateTo on the same Animatable cancels the
            // one already running, so the indicator retargets instead of queueing.
            scope.launch {
                launch {
                    // The stiffness depends on direction. Moving right, the right edge springs
                    // fast and the left edge slowly; moving left, the left edge is fast and the
                    // right edge slow. The leading edge therefore moves ahead and the indicator
                    // stretches before it shrinks.
                    leftAnimatable.animateTo(
                        leftDp,
                        animationSpec = spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = if (leftAnimatable.value < leftDp)
                                Spring.StiffnessVeryLow
                            else 1000f
                        )
                    )
                }

                launch {
                    rightAnimatable.animateTo(
                        rightDp,
                        animationSpec = spring(
                            dampingRatio = Spring.DampingRatioNoBouncy,
                            stiffness = if (rightAnimatable.value < rightDp) {
                                1000f
                            } else Spring.StiffnessVeryLow
                        )
                    )
                }
            }

            // Reading the animated values here makes each animation frame re-run this layout.
            val leftPx = leftAnimatable.value.roundToPx()
            val rightPx = rightAnimatable.value.roundToPx()

            // The two animated values can cross while they spring at different speeds. Clamping at
            // zero keeps the fixed-width constraint from going negative.
            val indicatorWidth = (rightPx - leftPx).coerceAtLeast(0)

            // Measured to exactly the animated width; the height keeps the incoming bounds, with
            // the maximum never below the minimum.
            val placeable = measurable.measure(
                constraints = constraints.copy(
                    minWidth = indicatorWidth,
                    maxWidth = indicatorWidth,
                    minHeight = constraints.minHeight,
                    maxHeight = constraints.maxHeight.coerceAtLeast(
                        constraints.minHeight
                    )
                )
            )

            // The layout takes the full incoming size, and the indicator sits at the animated left
            // edge.
            layout(
                width = constraints.maxWidth,
                height = constraints.maxHeight
            ) {
                placeable.place(leftPx, 0)
            }

        } else {
            // An out-of-range index, including -1, gives an empty layout and leaves the animations
            // where they were.
            layout(width = 0, height = 0) { }
        }
    }

    // The padding and fillMaxSize apply inside the measured width, so the outline sits 8.dp inside
    // the indicator's edges.
    val finalModifier = baseModifier
        .padding(8.dp)
        .fillMaxSize()
        .drawWithContent {
            // The color is read in the draw phase, so a color change only redraws.
            val cornerRadius = 5.dp.toPx()
            // Only a 2.dp outline is drawn, with 5.dp corners; the inside stays unfilled.
            drawRoundRect(
                color = acColor.value,
                cornerRadius = CornerRadius(cornerRadius, cornerRadius),
                style = Stroke(
                    width = 2.dp.toPx()
                )
            )
        }

    // The Box has no content; everything it shows comes from the modifier chain.
    Box(
        modifier = finalModifier
    )

}
