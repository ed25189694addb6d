/*
 * Checks the three main-tab cards built from one packet carrying donate, delivery and battle pass
 * data. It covers their texts, the donate dialog's input and both outcomes, and what a card button
 * does.
 */
package profile.ui.data

import example.click
import example.loadMod
import example.screen
import example.sendProfile
import example.sentPackets
import example.shown
import example.texts
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import profile.data.BattlePassData
import profile.data.DeliveryData
import profile.data.DonateInfoData
import ru.cristalix.uiengine.UIEngine
import ru.cristalix.uiengine.element.InputElement
import unnamed.Main

class CardsTest {

    @BeforeEach
    fun start() {
        UIEngine.reset()
        loadMod().onEnable()
        sendProfile(donate = DonateInfoData(1500, 300, 1800), delivery = DeliveryData(3, true), battlePass = BattlePassData(false, 4, 50))
    }

    @Test
    fun `the donate dialog takes up to seven digits and tops up in the shop, or is cancelled`() {
        click("Пополнить \ue0e9")
        "12a3456789".forEach { UIEngine.openGui!!.keyTyped(it, 0) }
        // Letters are dropped and digits stop at seven, so "12a3456789" keeps 1234567.
        assertEquals("1234567", screen().shown().filterIsInstance<InputElement>().single().content)
        click("Пополнить \ue0e9")
        // Confirming opens the shop with the client player's name and the amount, then returns to
        // the main tab.
        assertEquals(listOf("https://shop.example/donate?nick=Player&amount=1234567"), UIEngine.clientApi.minecraft().openedUrls)
        assertTrue("Ваша статистика" in screen().texts())

        click("Пополнить \ue0e9")
        // Cancelling returns to the main tab without opening a URL.
        click("Отменить")
        assertTrue("Ваша статистика" in screen().texts())
        assertEquals(1, UIEngine.clientApi.minecraft().openedUrls.size)
    }

    @Test
    fun `a card click shows the loading screen, closes the menu and sends its code`() {
        assertTrue(screen().texts().containsAll(listOf("Баланс: 1 500 \ue0fb\nПополнено: 300\nВсего: 1 800",
            "Ежедневная награда\nДень 3: получена", "Боевой пропуск: не куплен\nУровень 4 из 50")))
        // The first shown Открыть belongs to the delivery card, so code 1 goes out. The menu then
        // shows only its loading text and closes its GUI while staying on the stack.
        click("Открыть \ue0e9")
        val gui = Main.menuStack.peek() as profile.ui.ProfileGui
        assertEquals(listOf("Загрузка\n\n\uf03a"), gui.texts())
        assertNull(UIEngine.openGui)
        assertEquals(1, sentPackets("profile:main:click").single().readInt())
    }
}
