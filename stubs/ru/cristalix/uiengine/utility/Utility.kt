// Stand-in for UIEngine's utilities: vectors, colours, the positions and colours it names (each read is a
// fresh object, as the callers mutate them), the element builders, and the flex layout.
package ru.cristalix.uiengine.utility

import ru.cristalix.uiengine.element.CarvedRectangle
import ru.cristalix.uiengine.element.RectangleElement
import ru.cristalix.uiengine.element.TextElement
import kotlin.math.max

data class V3(var x: Double = 0.0, var y: Double = 0.0, var z: Double = 0.0)

data class Color(var red: Int, var green: Int, var blue: Int, var alpha: Double = 1.0)

val TOP_LEFT get() = V3(0.0, 0.0)
val TOP get() = V3(0.5, 0.0)
val LEFT get() = V3(0.0, 0.5)
val CENTER get() = V3(0.5, 0.5)
val RIGHT get() = V3(1.0, 0.5)
val BOTTOM get() = V3(0.5, 1.0)

val WHITE get() = Color(255, 255, 255)
val BLACK_62 get() = Color(0, 0, 0, 0.62)
val GRAY_28 get() = Color(128, 128, 128, 0.28)
val BLUE get() = Color(42, 102, 189)
val BLUE_28 get() = Color(42, 102, 189, 0.28)
val BLUE_LIGHT get() = Color(74, 140, 236)
val RED get() = Color(212, 59, 59)
val RED_LIGHT get() = Color(238, 96, 96)

enum class Easings { CIRC_OUT }

enum class ColorButton { BLUE, RED }

enum class FlexDirection { RIGHT, DOWN }

class Flex : RectangleElement() {
    var flexDirection = FlexDirection.RIGHT
    var flexSpacing = 0.0
    var autoUpdate = true
    var overflowWrap = false

    // lays the children out one after another and takes their extent as its size
    fun update() {
        var length = 0.0
        var across = 0.0
        children.forEachIndexed { index, child ->
            if (index > 0) length += flexSpacing
            if (flexDirection == FlexDirection.RIGHT) {
                child.offset.x = length
                length += child.size.x
                across = max(across, child.size.y)
            } else {
                child.offset.y = length
                length += child.size.y
                across = max(across, child.size.x)
            }
        }
        if (flexDirection == FlexDirection.RIGHT) size = V3(length, across) else size = V3(across, length)
    }
}

fun rectangle(init: RectangleElement.() -> Unit) = RectangleElement().apply(init)
fun carved(init: CarvedRectangle.() -> Unit) = CarvedRectangle().apply(init)
fun text(init: TextElement.() -> Unit) = TextElement().apply(init)
fun flex(init: Flex.() -> Unit) = Flex().apply(init)

fun hex(rgb: String, alpha: Double = 1.0) = rgb.toInt(16).let { Color(it shr 16 and 255, it shr 8 and 255, it and 255, alpha) }

private val minecraftColors = intArrayOf(
    0x000000, 0x0000AA, 0x00AA00, 0x00AAAA, 0xAA0000, 0xAA00AA, 0xFFAA00, 0xAAAAAA,
    0x555555, 0x5555FF, 0x55FF55, 0x55FFFF, 0xFF5555, 0xFF55FF, 0xFFFF55, 0xFFFFFF
)

// "§c" → Minecraft's red; a code that is not one of the 16 colours gives white
fun minecraftColor(code: String): Color {
    val index = "0123456789abcdef".indexOf(code.getOrElse(1) { 'f' }.lowercaseChar())
    return hex("%06x".format(minecraftColors.getOrElse(index) { 0xFFFFFF }))
}

fun hsbToRGB(hue: Float, saturation: Float, brightness: Float) = java.awt.Color.HSBtoRGB(hue, saturation, brightness)
