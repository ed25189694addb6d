/*
 * Formats counts for display. numberFormat groups thousands with spaces, and format shortens
 * values past a thousand to tenths of K or M, truncating: 123456 becomes 1234 tenths, which prints
 * as "123.4K".
 */
package utils

import java.util.Locale
import kotlin.math.abs

object StringUtils {

    // 12345 -> "12 345"
    fun numberFormat(number: Int) = String.format(Locale.ROOT, "%,d", number).replace(',', ' ')

    // 1500 -> "1.5K", 2300000 -> "2.3M"
    fun format(number: Int) = when {
        abs(number) < 1_000 -> number.toString()
        abs(number) < 1_000_000 -> tenths(number / 100) + "K"
        else -> tenths(number / 100_000) + "M"
    }

    private fun tenths(number: Int) = (number / 10.0).toString().removeSuffix(".0")
}
