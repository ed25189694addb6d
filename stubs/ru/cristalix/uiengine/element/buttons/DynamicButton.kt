// Stand-in for UIEngine's button: a coloured box holding its label, as wide as the label or `dynamicSizeX`.
package ru.cristalix.uiengine.element.buttons

import ru.cristalix.uiengine.element.CarvedRectangle
import ru.cristalix.uiengine.element.TextElement
import ru.cristalix.uiengine.utility.BLUE
import ru.cristalix.uiengine.utility.CENTER
import ru.cristalix.uiengine.utility.ColorButton
import ru.cristalix.uiengine.utility.RED
import ru.cristalix.uiengine.utility.V3

class DynamicButton(text: String, colorButton: ColorButton) : CarvedRectangle() {
    var dynamicSizeX = 0.0
        set(value) {
            field = value
            size.x = value
        }

    init {
        val label = +TextElement().apply {
            content = text
            align = CENTER
            origin = CENTER
        }
        size = V3(label.size.x + 16.0, 17.0)
        color = if (colorButton == ColorButton.RED) RED else BLUE
    }
}
