/*
 * Main-tab card showing whether the battle pass is bought and the level out of the maximum, for
 * example "Уровень 4 из 50". Its button calls openNewGui(2).
 */
package profile.ui.data

import profile.ui.ProfileGui
import ru.cristalix.uiengine.element.CarvedRectangle

class BattlePassCarved(gui: ProfileGui, buy: Boolean, level: Int, maxLevel: Int) : CarvedRectangle() {

    init {
        card(
            "Боевой пропуск: " + (if (buy) "куплен" else "не куплен") + "\nУровень $level из $maxLevel",
            "Открыть \ue0e9"
        ) { gui.openNewGui(2) }
    }
}
