/*
 * Main-tab card showing the daily reward's day and whether it was taken. Its button calls
 * openNewGui(1).
 */
package profile.ui.data

import profile.ui.ProfileGui
import ru.cristalix.uiengine.element.CarvedRectangle

class DeliveryCarved(gui: ProfileGui, day: Int, take: Boolean) : CarvedRectangle() {

    init {
        card(
            "Ежедневная награда\nДень $day: " + if (take) "получена" else "не получена",
            "Открыть \ue0e9"
        ) { gui.openNewGui(1) }
    }
}
