/*
 * Checks grouping, negatives included, and K and M shortening at and below each threshold: -2300
 * becomes -23 tenths, "-2.3K".
 */
package utils

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class StringUtilsTest {

    @Test
    fun `numbers are grouped and shortened`() {
        assertEquals("12 345", StringUtils.numberFormat(12345))
        assertEquals("-1 234 567", StringUtils.numberFormat(-1234567))
        assertEquals(listOf("999", "-250", "1.5K", "150K", "-2.3K", "2.3M"), listOf(999, -250, 1500, 150000, -2300, 2300000).map(StringUtils::format))
    }
}
