package profile.ui.data

import ru.cristalix.uiengine.element.CarvedRectangle
import ru.cristalix.uiengine.element.buttons.DynamicButton
import ru.cristalix.uiengine.utility.BLUE_28
import ru.cristalix.uiengine.utility.ColorButton
import ru.cristalix.uiengine.utility.LEFT
import ru.cristalix.uiengine.utility.RIGHT
import ru.cristalix.uiengine.utility.V3
import ru.cristalix.uiengine.utility.text

// a main-tab card in the style of the "Ваша статистика" box: the text on the left, a button on the right
internal fun CarvedRectangle.card(info: String, button: String, click: () -> Unit) {
    carveSize = 3.0
    outLineSize = 1.0
    // Each text line adds 9 to a padding of 20. Three lines give 47, two give 38.
    size = V3(199.0, 9.0 * info.lines().size + 20.0)
    color = BLUE_28
    outLineColor = BLUE_28

    +text {
        content = info
        align = LEFT
        // The text sits 7 in from the left edge, and the button 7 in from the right.
        origin = LEFT
        offset = V3(7.0, 0.0)
    }

    +DynamicButton(button, ColorButton.BLUE).apply {
        align = RIGHT
        origin = RIGHT
        offset = V3(-7.0, 0.0)
        onLeftClick { click() }
    }
}
