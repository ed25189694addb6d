/*
 * Main-tab card listing crystals, the amount topped up and the total, each grouped by numberFormat
 * (1500 gives "1 500"). Its button opens the donate dialog.
 */
package profile.ui.data

import profile.ui.ProfileGui
import ru.cristalix.uiengine.element.CarvedRectangle
import utils.StringUtils

class DonateCarved(gui: ProfileGui, crystals: Int, donate: Int, total: Int) : CarvedRectangle() {

    init {
        card(
            "Баланс: ${StringUtils.numberFormat(crystals)} \ue0fb\n" +
                "Пополнено: ${StringUtils.numberFormat(donate)}\n" +
                "Всего: ${StringUtils.numberFormat(total)}",
            "Пополнить \ue0e9"
        ) { gui.openDonateMenu() }
    }
}
