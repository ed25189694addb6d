/*
 * Feeds the level bar server updates and checks its texts, its fill, how long a change stays
 * shown, and that disabling restores sizeBarY.
 */
package standard.ui

import example.loadMod
import example.sendLevelBar
import example.texts
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import ru.cristalix.uiengine.UIEngine
import ru.cristalix.uiengine.element.CarvedRectangle

class LevelBarTest {

    @Test
    fun `the bar shows the server's update and puts its sizes back when disabled`() {
        UIEngine.reset()
        val mod = loadMod().apply { onEnable() }
        val bar = UIEngine.overlayContext.children.single() as LevelBar
        val fill = bar.children[0].children[0] as CarvedRectangle

        sendLevelBar("7", 250, 1000, 123_456, 1_500)
        UIEngine.advance(0.13)
        assertEquals(listOf("\uE1A6", "250 из 1K", "123.4K", "\uE0FC", "+1.5K", "7"), bar.texts())
        // 250 of 1000 fills a quarter of the track; 1000 shows as 1K, and 123456 truncates to
        // 123.4K.
        assertEquals(bar.children[0].size.x / 4, fill.size.x, 1e-9)
        UIEngine.advance(1.3)
        assertFalse("+1.5K" in bar.texts())

        sendLevelBar("8", 0, 1200, 99_999, -250)
        // 99999 shows grouped, not shortened. A loss keeps its minus with no plus, and zero
        // progress disables the fill.
        assertTrue("99 999" in bar.texts() && "-250" in bar.texts())
        assertFalse(fill.enabled)
        UIEngine.advance(1.4)
        sendLevelBar("8", 0, 1200, 99_999, 0)
        // A change of 0 adds no change text, leaving five.
        assertEquals(5, bar.texts().size)

        bar.sizeBarY = 20.0
        mod.onDisable()
        assertEquals(12.0, bar.sizeBarY)
    }
}
