/*
 * Builds a heads-up bar anchored to the bottom of the overlay, made of three outlined boxes side
 * by side: a coin box, a progress box with a green fill, and a level box. After the layout is
 * built, a handler on the "levelbar:update" channel reads a level string, progress values and coin
 * numbers. It rewrites the texts, shows a floating label when the coin change is nonzero, and
 * animates the new layout. The width fields are shared between the initial layout and the handler,
 * which recomputes them from text widths on every update; disable puts them back to their starting
 * values.
 */
package standard.ui

import ru.cristalix.clientapi.readUtf8
import ru.cristalix.uiengine.UIEngine
import ru.cristalix.uiengine.element.CarvedRectangle
import ru.cristalix.uiengine.element.TextElement
import ru.cristalix.uiengine.eventloop.animate
import ru.cristalix.uiengine.eventloop.thenAnimate
import ru.cristalix.uiengine.utility.BLACK_62
import ru.cristalix.uiengine.utility.BOTTOM
import ru.cristalix.uiengine.utility.CENTER
import ru.cristalix.uiengine.utility.Color
import ru.cristalix.uiengine.utility.Easings
import ru.cristalix.uiengine.utility.GRAY_28
import ru.cristalix.uiengine.utility.LEFT
import ru.cristalix.uiengine.utility.RIGHT
import ru.cristalix.uiengine.utility.V3
import ru.cristalix.uiengine.utility.WHITE
import unnamed.Module
import utils.StringUtils

class LevelBar : CarvedRectangle(), Module {

    override fun enable() {
        // The whole bar is 182 by 12 units and sits 25 units above the bottom edge.
        size = V3(sizeBarX,sizeBarY)
        origin = BOTTOM
        align = BOTTOM
        offset = V3(y=-25.0)

        val orbBar = CarvedRectangle()
        orbBar.size = V3(sizeOrbBarX,sizeBarY)
        orbBar.origin = LEFT
        orbBar.align = LEFT
        // The progress box starts 2.5 units after the coin box; at first it is 182 - 39 - 39 - 5 =
        // 99 units wide.
        orbBar.offset = V3(sizeCoinBarX+2.5)
        orbBar.outLineSize = 1.0
        orbBar.color = BLACK_62
        orbBar.outLineColor = GRAY_28
        +orbBar

        val orbBarFill = CarvedRectangle()
        // The fill is two units shorter than the box so it stays inside the 1.0-unit outline.
        orbBarFill.size = V3(y= sizeBarY-2)
        orbBarFill.origin = CENTER
        orbBarFill.align = CENTER
        orbBarFill.color = Color(34,174,73)
        orbBar + orbBarFill

        val orbContent = "0 из 0"
        val iconOrb = orbBar + TextElement().apply {
            content = "\uE1A6"
            origin = CENTER
            align = CENTER
            // Shifts the icon left by half the width of the placeholder count text so that it sits
            // beside the centred count.
            offset = V3(-(UIEngine.clientApi.fontRenderer().getStringWidth(orbContent) / 2.0))
            color = WHITE
            shadow = true
        }

        val textOrb = orbBar + TextElement().apply {
            content = orbContent
            origin = CENTER
            align = CENTER
            offset = V3(8.0)
            shadow = true
        }

        val coinBar = +CarvedRectangle().apply {
            size = V3(sizeCoinBarX,sizeBarY)
            origin = LEFT
            align = LEFT
            outLineSize = 1.0
            color = BLACK_62
            outLineColor = GRAY_28
        }

        val textCoin = coinBar + TextElement().apply {
            content = "0"
            origin = RIGHT
            align = RIGHT
            offset = V3(-4.0)
            shadow = true
        }
        coinBar + TextElement().apply {
            content = "\uE0FC"
            origin = LEFT
            align = LEFT
            offset = V3(4.0)
            color = WHITE
        }

        val levelBar = +CarvedRectangle().apply {
            size = V3(sizeLevelBarX,sizeBarY)
            origin = LEFT
            align = LEFT
            // The level box starts at 39 + 99 + 5 = 143 and ends at 182, the full bar width, which
            // leaves a 2.5-unit gap after the progress box ends at 140.5.
            offset = V3(sizeCoinBarX + sizeOrbBarX + 5)
            outLineSize = 1.0
            color = BLACK_62
            outLineColor = GRAY_28
        }

        val textLevel = levelBar + TextElement().apply {
            content = ""
            origin = RIGHT
            align = RIGHT
            offset = V3(-4.0)
            shadow = true
        }

        UIEngine.overlayContext.addChild(this)

        UIEngine.registerChannel("levelbar:update") {
            // payload: "level;current;max", then total coins and coin change
            val value = readUtf8().split(";")
            val level = value[0]
            val current = value[1].toInt()
            val max = value[2].toInt()
            val total = readInt()
            val add = readInt()
            textLevel.content = level
            // Adds 4 units of padding on each side of the level text, matching its -4 offset.
            sizeLevelBarX = 8.0 + UIEngine.clientApi.fontRenderer().getStringWidth(level)

            textCoin.content = if (total >= 100000){
                StringUtils.format(total)
            }else{
                StringUtils.numberFormat(total)
            }

            // A zero change shows no floating label.
            if (add != 0){
                val animatedCoin = TextElement().apply {
                    content = if (add > 0) "+" + StringUtils.format(add) else StringUtils.format(add)
                    origin = RIGHT
                    align = RIGHT
                    offset = V3(-4.0,-sizeBarY/2)
                    // The colour starts at alpha 0 so the label can fade in.
                    color =  if (add > 0) Color(145,255,0,0.0) else Color(255,90,90,0.0)
                    shadow = true
                }

                coinBar.addChild(animatedCoin)

                // The label fades in over 0.45 s, then rises 2.5 bar heights while fading out over
                // 0.5 s, then returns to its offset. Removal at 1.4 s matches the 0.45 + 0.5 +
                // 0.45 total.
                animate(0.45, Easings.CIRC_OUT) {
                    animatedCoin.color.alpha = 1.0
                }.thenAnimate(0.5, Easings.CIRC_OUT) {
                    animatedCoin.offset.y=-sizeBarY*2.5
                    animatedCoin.color.alpha = 0.0
                }.thenAnimate(0.45, Easings.CIRC_OUT) {
                    animatedCoin.offset.y = -sizeBarY/2
                }
                UIEngine.schedule(1.4) {
                    coinBar.removeChild(animatedCoin)
                }
            }

            // The extra 20 units leave room for the icon at the left edge and the right-aligned
            // total.
            sizeCoinBarX = 20.0 + UIEngine.clientApi.fontRenderer().getStringWidth(textCoin.content)

            // The fill is hidden when progress is zero or negative.
            orbBarFill.enabled = current > 0
            // The progress box takes whatever width is left; with a level width of 30 and a coin
            // width of 50 it gets 182 - 30 - 50 - 5 = 97.
            sizeOrbBarX = sizeBarX - sizeLevelBarX - sizeCoinBarX - 5

            // For example, current 30 and max 120 give 25%, so the fill is 97 × 0.25 = 24.25
            // units.
            val percent = current*100.0/max
            val sizeX = sizeOrbBarX/100.0*percent

            val contentOrb = "${StringUtils.format(current)} из ${StringUtils.format(max)}"
            textOrb.content = contentOrb

            // Every box's offset is recomputed from the new widths, so the boxes stay contiguous
            // as they tween over 0.13 s.
            animate(0.13, Easings.CIRC_OUT) {
                levelBar.size.x = sizeLevelBarX
                levelBar.offset.x = sizeCoinBarX + sizeOrbBarX + 5
                coinBar.size.x = sizeCoinBarX
                orbBar.size.x = sizeOrbBarX
                orbBar.offset.x = sizeCoinBarX+2.5
                // Uses the real count text to place the icon, plus 2 more units to the left.
                iconOrb.offset = V3(-(UIEngine.clientApi.fontRenderer().getStringWidth(contentOrb) / 2.0) - 2)
                textOrb.offset = V3(6.0)
                orbBarFill.size.x = sizeX
            }
        }
    }

    override fun disable() {
        // Only the size fields are reset; the elements that were built stay as they are.
        sizeBarX = 182.0
        sizeBarY = 12.0
        sizeLevelBarX = 39.0
        sizeCoinBarX = 39.0
        sizeOrbBarX = sizeBarX - sizeLevelBarX - sizeCoinBarX - 5
    }

    private var sizeBarX = 182.0
    /**
     * This height is also used for the floating label's start and rise offsets.
     */
    var sizeBarY = 12.0

    private var sizeLevelBarX = 39.0
    private var sizeCoinBarX = 39.0
    private var sizeOrbBarX = sizeBarX - sizeLevelBarX - sizeCoinBarX - 5
}
